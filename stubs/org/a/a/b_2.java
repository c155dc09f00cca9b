// Stand-in for jsoup's StringUtil (obfuscated name); hands on to the real jsoup.
package org.a.a;

import org.jsoup.internal.StringUtil;

public final class b_2 {
    private b_2() {
    }

    /** normaliseWhitespace. */
    public static String b(final String string) {
        return StringUtil.normaliseWhitespace(string);
    }
}
