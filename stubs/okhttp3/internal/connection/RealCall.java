// Stand-in for OkHttp 4's okhttp3.internal.connection.RealCall: OkHttp 3's okhttp3.RealCall under its
// OkHttp 4 name.
package okhttp3.internal.connection;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class RealCall extends okhttp3.RealCall {
    public RealCall(OkHttpClient client, Request request, boolean forWebSocket) {
        // forWebSocket is dropped, unlike OkHttp 4.
        super(client, request);
    }
}
