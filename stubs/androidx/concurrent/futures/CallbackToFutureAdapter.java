// Stand-in for androidx.concurrent.futures.CallbackToFutureAdapter: a Completer resolves the SafeFuture handed out
// for it. The caller links the two (as in Booster.startWork): completer.future and completer.tag.
package androidx.concurrent.futures;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * No getFuture(Resolver) here: the library builds and links the Completer and SafeFuture itself
 * and stores the Resolver's return value as the tag.
 */
public final class CallbackToFutureAdapter {
    private CallbackToFutureAdapter() {
    }

    /** Resolves its future: set, setException, setCancelled. */
    public static final class Completer {
        public Object tag;
        public SafeFuture future;

        /**
         * A completer left unset never fails its future here; the library's completer fails it
         * when garbage collected unresolved.
         */
        public boolean set(Object value) {
            return future != null && future.delegate.set(value);
        }

        public boolean setException(Throwable error) {
            return future != null && future.delegate.setException(error);
        }

        public boolean setCancelled() {
            return future != null && future.delegate.cancel(true);
        }

        /** Runs listener on executor if the future gets cancelled. */
        public void addCancellationListener(Runnable listener, Executor executor) {
            if (future != null) {
                future.delegate.whenCompleteAsync((value, error) -> {
                    if (future.delegate.isCancelled()) {
                        listener.run();
                    }
                }, executor);
            }
        }
    }

    /** The future handed out for a completer; cancelling it cancels its delegate. */
    public static final class SafeFuture implements ListenableFuture<Object> {
        /** The resolvable delegate: set = complete, setException = completeExceptionally. */
        public static final class Delegate extends CompletableFuture<Object> {
            public boolean set(Object value) {
                return complete(value);
            }

            public boolean setException(Throwable error) {
                return completeExceptionally(error);
            }
        }

        public final Delegate delegate = new Delegate();
        final Completer completer;

        public SafeFuture(Completer completer) {
            this.completer = completer;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return delegate.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return delegate.isCancelled();
        }

        @Override
        public boolean isDone() {
            return delegate.isDone();
        }

        @Override
        public Object get() throws InterruptedException, ExecutionException {
            return delegate.get();
        }

        @Override
        public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return delegate.get(timeout, unit);
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            delegate.whenCompleteAsync((value, error) -> listener.run(), executor);
        }

        @Override
        public String toString() {
            return "SafeFuture@" + Integer.toHexString(hashCode()) + "[tag=" + (completer != null ? completer.tag : null) + "]";
        }
    }
}
