// Stand-in for OkHttp's Request, with its Builder.
package okhttp3;

public final class Request {
    final String url;
    final String method;
    final RequestBody body;

    Request(final String url, final String method, final RequestBody body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }

    @Override
    public String toString() {
        return "Request{method=" + method + ", url=" + url + "}";
    }

    public static final class Builder {
        String url;
        String method = "GET";
        RequestBody body;

        public Builder() {
        }

        /**
         * Stored unparsed; OkHttp's Builder rejects a malformed URL here with
         * IllegalArgumentException, while this one fails only when the call runs.
         */
        public Builder url(final String url) {
            this.url = url;
            return this;
        }

        /** body is null for GET. */
        public Builder method(final String method, final RequestBody body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public Request build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(url, method, body);
        }
    }
}
