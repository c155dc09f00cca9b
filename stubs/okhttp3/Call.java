// Stand-in for OkHttp's Call: one request, run once by execute or enqueue.
package okhttp3;

import java.io.IOException;

public interface Call {
    Response execute() throws IOException;

    void enqueue(Callback callback);

    void cancel();
}
