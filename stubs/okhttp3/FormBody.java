// Stand-in for OkHttp's FormBody (real name); same thing as the short-named p.
package okhttp3;

public final class FormBody extends p {
    FormBody(final String encoded) {
        super(encoded);
    }

    public static final class Builder extends p.a_2 {
        public Builder() {
        }

        public Builder add(final String name, final String value) {
            a(name, value);
            return this;
        }

        public FormBody build() {
            return new FormBody(encoded.toString());
        }
    }
}
