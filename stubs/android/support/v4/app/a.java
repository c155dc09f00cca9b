package android.support.v4.app;

import android.app.Activity;

// Stand-in for the support library's ActivityCompat (short name a).
public class a {
    /** finishAfterTransition(Activity). */
    public static void b(Activity activity) {
        // Calls the framework method on every API level, where ActivityCompat falls back to
        // finish() below API 21.
        activity.finishAfterTransition();
    }
}
