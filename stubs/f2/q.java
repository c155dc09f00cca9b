// Stand-in for androidx.work.ListenableWorker under its R8 name: a unit of background work started by g2.z_2
// (startWork) and told when it is stopped (onStopped). Its future completes with a Result.
package f2;

import android.content.Context;
import android.os.Bundle;

import androidx.work.WorkerParameters;

import h7.a_2;

public abstract class q {
    private final Context context;
    private final WorkerParameters params;
    private volatile boolean stopped;

    public q(Context context, WorkerParameters params) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.params = params;
    }

    public final Context getApplicationContext() {
        return context;
    }

    public final Bundle getInputData() {
        return params.getInputData();
    }

    public final boolean isStopped() {
        return stopped;
    }

    /** Starts the work; the future completes with a Result (or fails). */
    public abstract a_2 startWork();

    /** Called once when the work is cancelled while it runs. */
    public void onStopped() {
    }

    /** Used by the work manager: marks the worker stopped and calls onStopped. */
    public final void stop() {
        if (!stopped) {
            stopped = true;
            onStopped();
        }
    }

    /** The outcome of a run: success, failure, or retry (periodic work runs again at its next interval either way). */
    public static final class Result {
        private static final Result SUCCESS = new Result("success"), FAILURE = new Result("failure"), RETRY = new Result("retry");
        private final String kind;

        private Result(String kind) {
            this.kind = kind;
        }

        public static Result success() {
            return SUCCESS;
        }

        public static Result failure() {
            return FAILURE;
        }

        public static Result retry() {
            return RETRY;
        }

        @Override
        public String toString() {
            return "Result." + kind;
        }
    }
}
