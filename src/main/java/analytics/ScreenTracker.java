/*
 * Eager singleton that passes a screen's destroyed, paused and resumed events, keyed by the
 * screen's tag, to the object that u.a returns for the App instance.
 */
package analytics;

import com.c.b.u;
import com.zenvetra.App;

/**
 * Follows a screen's life for the picture loader: the pictures a screen requested under its tag
 * are cancelled when it is destroyed, paused while it is paused and resumed with it.
 */
public final class ScreenTracker {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final ScreenTracker instance = new ScreenTracker();

    private ScreenTracker() {
    }

    public static ScreenTracker getInstance() {
        return instance;
    }

    public final void onScreenDestroyed(String tag) {
        u.a(App.getInstance()).a(tag);
    }

    public final void onScreenPaused(String tag) {
        u.a(App.getInstance()).b(tag);
    }

    public final void onScreenResumed(String tag) {
        u.a(App.getInstance()).c(tag);
    }
}
