// Stand-in for Guava's ListenableFuture under its R8 name: a Future that runs listeners when it completes.
package h7;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface a_2<V> extends Future<V> {
    void addListener(Runnable listener, Executor executor);
}
