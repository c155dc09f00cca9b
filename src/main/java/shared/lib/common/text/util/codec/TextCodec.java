/*
 * Decodes URL-encoded text as UTF-8, turning %XX escapes back into characters and "+" into spaces.
 */
package shared.lib.common.text.util.codec;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Reads back the parts of a stored key, which are written URL-encoded (UTF-8) so that they hold
 * no "/" or ",".
 */
public final class TextCodec {
    private TextCodec() {
    }

    public static String decode(String text) {
        // Malformed escapes make URLDecoder throw IllegalArgumentException.
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
