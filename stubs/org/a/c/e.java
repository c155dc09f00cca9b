// Stand-in for jsoup's ParseErrorList (obfuscated name); only noTracking is used, and the real
// parser does not track errors by default, so nothing is kept here.
package org.a.c;

public final class e {
    private e() {
    }

    /** noTracking. */
    public static e b() {
        return new e();
    }
}
