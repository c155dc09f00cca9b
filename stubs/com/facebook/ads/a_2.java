// Stand-in for Audience Network's AdError (short names).
package com.facebook.ads;

public class a_2 {
    /** Code. */
    public final int i;
    /** Message. */
    public final String j;

    public a_2(int code, String message) {
        i = code;
        j = message;
    }
}
