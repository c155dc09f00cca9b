// Stand-in for LeakCanary's RefWatcher (short name); a = DISABLED, which watches nothing.
package com.c.a;

/**
 * Unlike LeakCanary's RefWatcher, this has no watch methods at all.
 */
public final class a_2 {
    public static final a_2 a = new a_2();

    private a_2() {
    }
}
