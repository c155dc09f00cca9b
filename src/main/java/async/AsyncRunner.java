/*
 * Wraps AppUtils.executeAsync: it creates a new TaskHandle from the start delay and the timeout,
 * starts the work on it and returns the handle, so callers can later check isFinished or cancel
 * it.
 */
package async;

import com.zenvetra.AppUtils;

import tasks.TaskHandle;

/**
 * Runs work on a worker thread and posts the outcome to the callback on the main thread (the first
 * version's AppUtils.executeAsync).
 */
public final class AsyncRunner {

    private AsyncRunner() {
    }

    public static TaskHandle start(AppUtils.Work<Object> work, AppUtils.ResultCallback<Object> callback,
                                   int threadPriority, long minimumWorkDuration, long timeoutPeriod,
                                   long startDelay) {
        // startDelay goes both into the handle and to executeAsync, while timeoutPeriod goes only
        // into the handle.
        return AppUtils.executeAsync(new TaskHandle(startDelay, timeoutPeriod), work, callback,
                threadPriority, minimumWorkDuration, startDelay);
    }
}
