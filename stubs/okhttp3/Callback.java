// Stand-in for OkHttp's Callback (real name); every Callback is also the short-named f.
package okhttp3;

import java.io.IOException;

public interface Callback extends f {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;

    @Override
    default void a(final e call, final IOException error) {
        onFailure((Call) call, error);
    }

    @Override
    default void a(final e call, final aa response) throws IOException {
        onResponse((Call) call, (Response) response);
    }
}
