// Stand-in for OkHttp's Callback under its short name: a(call, IOException) = onFailure, a(call, response) = onResponse.
package okhttp3;

import java.io.IOException;

public interface f {
    void a(e call, IOException error);

    void a(e call, aa response) throws IOException;
}
