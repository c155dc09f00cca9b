/*
 * When run, calls onError(null) on the callback if the job was cancelled, and otherwise onSuccess
 * with null rather than job.result.
 */
package com.zenvetra;

import android.support.annotation.NonNull;

final class ResultRunnable implements Runnable {
    @NonNull
    final AppUtils.Job job;
    @NonNull
    final AppUtils.ResultCallback callback;

    ResultRunnable(@NonNull AppUtils.Job job, @NonNull AppUtils.ResultCallback callback) {
        this.job = job;
        this.callback = callback;
    }

    @Override
    public final void run() {
        AppUtils.logCaller();
        if (job.cancelled) {
            callback.onError(null);
        } else {
            callback.onSuccess(null);
        }
    }
}
