// Stand-in for jsoup's Validate (obfuscated name); hands on to the real jsoup.
package org.a.a;

import org.jsoup.helper.Validate;

public final class c_2 {
    private c_2() {
    }

    /** notEmpty. */
    public static void a(final String string) {
        Validate.notEmpty(string);
    }
}
