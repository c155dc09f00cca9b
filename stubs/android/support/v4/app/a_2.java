package android.support.v4.app;

import android.app.Activity;

// Stand-in for the support library's ActivityCompat (second short name a_2).
public class a_2 {
    /** finishAfterTransition(Activity). */
    public static void b(Activity activity) {
        a.b(activity);
    }
}
