// Stand-in for OkHttp 3's RealCall.newRealCall (= client.newCall(request)); the call itself is x.
package okhttp3;

public final class RealCall {
    private RealCall() {
    }

    public static Call newRealCall(final v client, final y request, final boolean forWebSocket) {
        return new x(client, request);
    }
}
