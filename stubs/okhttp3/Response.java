// Stand-in for OkHttp's Response (real name); every Response is also the short-named aa.
package okhttp3;

public final class Response extends aa {
    Response(final String url, final int code, final String message, final ab body) {
        super(url, code, message, body);
    }

    public int code() {
        return c;
    }

    public ResponseBody body() {
        return g;
    }
}
