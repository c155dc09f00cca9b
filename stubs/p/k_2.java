// Stand-in for androidx.concurrent.futures.CallbackToFutureAdapter.SafeFuture under its R8 name: the future handed out
// for a completer (p.i_2). k is the delegate the completer resolves; j(Throwable) = setException.
package p;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import h7.a_2;

public final class k_2 implements a_2<Object> {
    /** The resolvable delegate: set = complete, j = setException. */
    public static final class Delegate extends CompletableFuture<Object> {
        public boolean set(Object value) {
            return complete(value);
        }

        public boolean j(Throwable error) {
            return completeExceptionally(error);
        }
    }

    public final Delegate k = new Delegate();
    final i_2 completer;

    public k_2(i_2 completer) {
        this.completer = completer;
    }

    /** Cancelling the future runs the completer's cancellation listeners. */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return k.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return k.isCancelled();
    }

    @Override
    public boolean isDone() {
        return k.isDone();
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return k.get();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return k.get(timeout, unit);
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        k.whenCompleteAsync((value, error) -> listener.run(), executor);
    }

    @Override
    public String toString() {
        return "SafeFuture@" + Integer.toHexString(hashCode()) + "[tag=" + (completer != null ? completer.a : null) + "]";
    }
}
