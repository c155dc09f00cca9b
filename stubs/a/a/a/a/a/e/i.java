// Stand-in for a library's text escaper under short names: UTF-8 URL encoding, so a value holds no "/" or ",".
package a.a.a.a.a.e;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class i {
    public static String a(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
