// Stand-in for OkHttp 4's okhttp3.internal.connection.RealCall under its R8 name: the okhttp3.x call (real HTTP on
// HttpURLConnection, okhttp.hosts mapping) for a wrapped request; d = cancel().
package yb;

import i8.b_2;
import okhttp3.OkHttpClient;
import okhttp3.x;

public final class h_2 extends x {
    public h_2(OkHttpClient client, b_2 request, boolean forWebSocket) {
        super(client, request.request);
    }

    public void d() {
        c();
    }
}
