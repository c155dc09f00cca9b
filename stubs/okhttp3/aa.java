// Stand-in for OkHttp's Response under its short name; field c = code, g = body (read fully before any callback).
package okhttp3;

public class aa {
    final String url;
    public final int c;
    final String message;
    public ab g;

    aa(final String url, final int code, final String message, final ab body) {
        this.url = url;
        this.c = code;
        this.message = message;
        this.g = body;
    }

    @Override
    public String toString() {
        return "Response{code=" + c + ", message=" + message + ", url=" + url + "}";
    }
}
