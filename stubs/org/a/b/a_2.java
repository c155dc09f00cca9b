// Stand-in for jsoup's Normalizer (obfuscated name); hands on to the real jsoup.
package org.a.b;

import org.jsoup.internal.Normalizer;

public final class a_2 {
    private a_2() {
    }

    /** lowerCase. */
    public static String a(final String string) {
        return Normalizer.lowerCase(string);
    }
}
