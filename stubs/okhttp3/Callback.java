// Stand-in for OkHttp's Callback: the outcome of an enqueued Call.
package okhttp3;

import java.io.IOException;

public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
