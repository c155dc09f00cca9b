// Stand-in for Picasso 2.71828's Picasso under its R8 name: the first version's loader (com.c.b.u) does the work.
// e = get() (finds the application context itself), f = load(String).
package u9;

import android.content.Context;
import android.net.Uri;

import com.c.b.u;

public final class b0_2 {
    private final u loader;

    private b0_2(u loader) {
        this.loader = loader;
    }

    /** get(): the shared loader of the running application. */
    public static b0_2 e() {
        return new b0_2(u.a(application()));
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application context", e);
        }
    }

    /** load(url); an empty url loads nothing. */
    public h0_2 f(String url) {
        return new h0_2(loader, url == null || url.isEmpty() ? null : Uri.parse(url));
    }
}
