// Stand-in for Picasso's RequestHandler (short name): a source of bitmaps for the URIs it accepts.
package com.c.b;

import android.graphics.Bitmap;

import java.io.IOException;

public abstract class z {
    /** canHandleRequest. */
    public abstract boolean a(x request);

    /** load; a null result means the load failed. */
    public abstract a_2 b(x request) throws IOException;

    /** Stand-in for RequestHandler.Result; where it came from does not matter to this loader. */
    public static final class a_2 {
        final Bitmap bitmap;

        public a_2(final Bitmap bitmap, final u.d loadedFrom) {
            // Picasso's Result rejects a null loadedFrom; here it is ignored.
            this.bitmap = bitmap;
        }
    }
}
