// Stand-in for OkHttp's Response: status code and body (read fully before any callback).
package okhttp3;

public final class Response {
    final String url;
    final int code;
    final String message;
    final ResponseBody body;

    Response(final String url, final int code, final String message, final ResponseBody body) {
        this.url = url;
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public ResponseBody body() {
        return body;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", message=" + message + ", url=" + url + "}";
    }
}
