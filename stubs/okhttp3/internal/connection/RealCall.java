// Stand-in for OkHttp 4's okhttp3.internal.connection.RealCall (real name): the okhttp3.x call for a request;
// cancel() comes from okhttp3.Call.
package okhttp3.internal.connection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.x;

public final class RealCall extends x {
    public RealCall(OkHttpClient client, Request request, boolean forWebSocket) {
        super(client, request);
    }
}
