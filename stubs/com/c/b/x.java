// Stand-in for Picasso's Request (short name): what a request handler sees (uri, target size).
package com.c.b;

import android.net.Uri;

public final class x {
    public final Uri d;
    /** Target width and height from resize(), 0 when not resized. */
    public final int h, i;

    x(final Uri uri, final int width, final int height) {
        d = uri;
        h = width;
        i = height;
    }

    /** Stand-in for Request.Builder: the request data a RequestCreator fills. */
    public static final class a_2 {
        /** centerCrop and centerInside (the latter is never set by this stand-in). */
        public boolean a, b;
        final Uri uri;
        int width, height;

        a_2(final Uri uri) {
            this.uri = uri;
        }
    }
}
