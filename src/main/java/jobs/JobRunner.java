/*
 * Creates a RunningJob from the start delay and timeout and hands it, with the work and callback,
 * to AppUtils.executeAsync. It then returns the handle that call gives back; startDelay goes both
 * to the handle and to executeAsync.
 */
package jobs;

import com.zenvetra.AppUtils;

import job.RunningJob;

/**
 * The direct input screen's name for the async runner (async.AsyncRunner), giving its handle as a
 * RunningJob.
 */
public final class JobRunner {

    private JobRunner() {
    }

    public static RunningJob run(AppUtils.Work<Object> work, AppUtils.ResultCallback<Object> callback,
                                 int threadPriority, long minimumWorkDuration, long timeoutPeriod,
                                 long startDelay) {
        return AppUtils.executeAsync(new RunningJob(startDelay, timeoutPeriod), work, callback,
                threadPriority, minimumWorkDuration, startDelay);
    }
}
