// Stand-in for androidx.work.ListenableWorker: a unit of background work started by WorkManagerImpl (startWork)
// and told when it is stopped (onStopped). Its future completes with a Result.
package androidx.work;

import android.content.Context;
import android.os.Bundle;

import com.google.common.util.concurrent.ListenableFuture;

public abstract class ListenableWorker {
    private final Context context;
    private final WorkerParameters params;
    private volatile boolean stopped;

    public ListenableWorker(Context context, WorkerParameters params) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.params = params;
    }

    public final Context getApplicationContext() {
        return context;
    }

    public final Bundle getInputData() {
        // Input comes as a copied Bundle in this stub, where androidx's worker hands out a Data
        // object.
        return params.getInputData();
    }

    public final boolean isStopped() {
        return stopped;
    }

    /** Starts the work; the future completes with a Result (or fails). */
    public abstract ListenableFuture startWork();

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

        /**
         * No output data can go with a result here, unlike androidx's Result.success(Data) and
         * Result.failure(Data).
         */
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
