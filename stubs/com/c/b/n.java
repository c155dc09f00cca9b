// Stand-in for Picasso's LruCache (short name): a memory cache of bitmaps limited by their byte size.
package com.c.b;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Filled with put, where Picasso's LruCache uses set.
 */
public class n extends LruCache<String, Bitmap> {
    /** maxBytes must be positive (IllegalArgumentException otherwise, as with Picasso). */
    public n(final int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(final String key, final Bitmap value) {
        return value.getAllocationByteCount();
    }

    /** clear(). */
    public void c() {
        evictAll();
    }
}
