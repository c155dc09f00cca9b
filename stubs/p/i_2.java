// Stand-in for androidx.concurrent.futures.CallbackToFutureAdapter.Completer under its R8 name: a = the tag,
// b = the future it completes (set up by the caller, as in Booster.startWork).
package p;

import java.util.concurrent.Executor;

public final class i_2 {
    public Object a;
    public k_2 b;

    public i_2() {
    }

    public boolean set(Object value) {
        return b != null && b.k.set(value);
    }

    public boolean setException(Throwable error) {
        return b != null && b.k.j(error);
    }

    public boolean setCancelled() {
        return b != null && b.k.cancel(true);
    }

    /** Runs listener on executor if the future gets cancelled. */
    public void addCancellationListener(Runnable listener, Executor executor) {
        if (b != null) {
            b.k.whenCompleteAsync((value, error) -> {
                if (b.k.isCancelled()) {
                    listener.run();
                }
            }, executor);
        }
    }
}
