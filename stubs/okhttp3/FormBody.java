// Stand-in for OkHttp's FormBody: URL-encoded name=value pairs.
package okhttp3;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class FormBody extends RequestBody {
    FormBody(final String encoded) {
        super("application/x-www-form-urlencoded", encoded.getBytes(StandardCharsets.UTF_8));
    }

    public static final class Builder {
        final StringBuilder encoded = new StringBuilder();

        public Builder() {
        }

        public Builder add(final String name, final String value) {
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            // URLEncoder turns a space into +, whereas OkHttp's FormBody writes %20 and escapes
            // some other characters differently.
            encoded.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            return this;
        }

        public FormBody build() {
            return new FormBody(encoded.toString());
        }
    }
}
