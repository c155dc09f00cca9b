// Stand-in for OkHttp's ResponseBody: the whole body, already read.
package okhttp3;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ResponseBody {
    private static final Pattern CHARSET = Pattern.compile("(?i);\\s*charset=\"?([^\";\\s]+)");
    final String contentType;
    final byte[] bytes;

    ResponseBody(final String contentType, final byte[] bytes) {
        this.contentType = contentType;
        this.bytes = bytes;
    }

    /** Decoded with the Content-Type charset, UTF-8 by default. */
    public String string() {
        // Unlike OkHttp, no byte order mark is detected or stripped, and the body can be read
        // repeatedly rather than once.
        Charset charset = StandardCharsets.UTF_8;
        final Matcher m = contentType == null ? null : CHARSET.matcher(contentType);
        if (m != null && m.find()) {
            try {
                charset = Charset.forName(m.group(1));
            } catch (IllegalArgumentException ignored) {
                // unknown charset: keep UTF-8
            }
        }
        return new String(bytes, charset);
    }

    public byte[] bytes() {
        return bytes;
    }

    public InputStream byteStream() {
        return new ByteArrayInputStream(bytes);
    }
}
