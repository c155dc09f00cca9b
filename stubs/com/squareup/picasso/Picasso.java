// Stand-in for Picasso 2.71828's Picasso: the first version's loader (com.c.b.u) does the work.
package com.squareup.picasso;

import android.content.Context;
import android.net.Uri;

import com.c.b.u;

public final class Picasso {
    /** Request priority, in com.c.b.u.e's order. */
    public enum Priority { LOW, NORMAL, HIGH }

    private final u loader;

    private Picasso(u loader) {
        this.loader = loader;
    }

    /** The shared loader of the running application (finds the application context itself). */
    public static Picasso get() {
        // A new Picasso each call; the library keeps one.
        return new Picasso(u.a(application()));
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application context", e);
        }
    }

    /** An empty path loads nothing. */
    public RequestCreator load(String path) {
        // The library throws on empty or blank paths.
        return new RequestCreator(loader, path == null || path.isEmpty() ? null : Uri.parse(path));
    }
}
