// Stand-in for OkHttp's FormBody under its short name (Builder a_2: a(name, value) = add, a() = build).
package okhttp3;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class p extends z {
    p(final String encoded) {
        super("application/x-www-form-urlencoded", encoded.getBytes(StandardCharsets.UTF_8));
    }

    public static class a_2 {
        final StringBuilder encoded = new StringBuilder();

        public a_2 a(final String name, final String value) {
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            encoded.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            return this;
        }

        public p a() {
            return new p(encoded.toString());
        }
    }
}
