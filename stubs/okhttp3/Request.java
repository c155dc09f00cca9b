// Stand-in for OkHttp's Request (real name); same class as the short-named y, Builder offers both name sets.
package okhttp3;

public final class Request extends y {
    Request(final String url, final String method, final z body) {
        super(url, method, body);
    }

    public static final class Builder extends y.a_2 {
        public Builder() {
        }

        public Builder url(final String url) {
            return a(url);
        }

        @Override
        public Builder a(final String url) {
            super.a(url);
            return this;
        }

        public Builder method(final String method, final z body) {
            return a(method, body);
        }

        @Override
        public Builder a(final String method, final z body) {
            super.a(method, body);
            return this;
        }

        public Request build() {
            return a();
        }

        @Override
        public Request a() {
            return (Request) super.a();
        }
    }
}
