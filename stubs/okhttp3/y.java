// Stand-in for OkHttp's Request under its short name, with its Builder (a_2, also named a).
package okhttp3;

public class y {
    final String url;
    final String method;
    final z body;

    y(final String url, final String method, final z body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }

    @Override
    public String toString() {
        return "Request{method=" + method + ", url=" + url + "}";
    }

    public static class a_2 {
        String url;
        String method = "GET";
        z body;

        /** url */
        public a_2 a(final String url) {
            this.url = url;
            return this;
        }

        /** method; body is null for GET */
        public a_2 a(final String method, final z body) {
            this.method = method;
            this.body = body;
            return this;
        }

        /** build */
        public y a() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(url, method, body);
        }
    }

    public static class a extends a_2 {
    }
}
