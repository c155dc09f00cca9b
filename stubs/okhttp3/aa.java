// Stand-in for OkHttp's Response under its obfuscated name; field g = body (read fully before any callback).
package okhttp3;

public class aa {
    final String url;
    final int code;
    final String message;
    public ab g;

    aa(final String url, final int code, final String message, final ab body) {
        this.url = url;
        this.code = code;
        this.message = message;
        this.g = body;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", message=" + message + ", url=" + url + "}";
    }
}
