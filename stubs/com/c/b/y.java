// Stand-in for Picasso's RequestCreator (short name): one image request, built fluently, then
// loaded synchronously (get) or into an ImageView.
package com.c.b;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;

public class y {
    /** The request data; callers set a.a (centerCrop) directly. */
    public final x.a_2 a;
    /** noFade. */
    public boolean b;
    final u picasso;
    int errorRes;
    Object tag;
    u.e priority = u.e.b;
    boolean noCache, noStore;

    public y(final u picasso, final Uri uri) {
        this.picasso = picasso;
        a = new x.a_2(uri);
    }

    /** resize(width, height): the result is exactly this size (scaled per axis, or centre-cropped). */
    public y a(final int width, final int height) {
        a.width = width;
        a.height = height;
        return this;
    }

    /** error(resId). */
    public y a(final int errorResId) {
        errorRes = errorResId;
        return this;
    }

    /** priority. */
    public y b(final u.e priority) {
        // Picasso throws IllegalStateException when a priority is set twice; here the later value
        // wins.
        this.priority = priority;
        return this;
    }

    /** memoryPolicy. */
    public y a(final r policy) {
        if (policy == r.NO_CACHE) {
            noCache = true;
        } else {
            noStore = true;
        }
        return this;
    }

    /** tag, for cancel/pause/resume by tag. */
    public y a(final Object tag) {
        this.tag = tag;
        return this;
    }

    /** Memory cache key: the full URI (fragment included) plus size and crop. */
    String key() {
        return a.uri + "\n" + a.width + "x" + a.height + (a.a ? "c" : "");
    }

    /** get(): loads synchronously off the main thread; null without a URI; the bitmap is mutable. */
    public Bitmap a() throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Method call should not happen from the main thread.");
        }
        if (a.uri == null) {
            return null;
        }
        if (!noCache) {
            final Bitmap hit = picasso.cache.get(key());
            if (hit != null) {
                // Picasso hands back the cached bitmap itself; this returns a mutable ARGB_8888
                // copy.
                return hit.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
        final Bitmap bitmap = picasso.load(this);
        if (!noStore) {
            picasso.cache.put(key(), bitmap);
        }
        return bitmap;
    }

    /** into(view, callback): on the main thread; replaces any earlier request for the view. */
    public void a(final ImageView view, final f callback) {
        // Picasso's into() throws IllegalStateException when called off the main thread; no such
        // check is made here.
        picasso.cancel(view);
        if (a.uri == null) {
            view.setImageDrawable(null);
            return;
        }
        final Bitmap hit = noCache ? null : picasso.cache.get(key());
        if (hit != null) {
            view.setImageBitmap(hit);
            if (callback != null) {
                callback.a();
            }
            return;
        }
        view.setImageDrawable(null);
        picasso.submit(new u.Action(this, view, callback));
    }
}
