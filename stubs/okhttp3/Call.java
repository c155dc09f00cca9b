// Stand-in for OkHttp's Call (real name); every Call is also the short-named e.
package okhttp3;

import java.io.IOException;

public interface Call extends e {
    Response execute() throws IOException;

    default void enqueue(final Callback callback) {
        a(callback);
    }

    default void cancel() {
        c();
    }
}
