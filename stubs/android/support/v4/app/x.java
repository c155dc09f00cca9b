package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

// Stand-in for the support library's NavUtils (short name x).
public class x {
    /** navigateUpFromSameTask(Activity): goes up to the parent declared in the manifest. */
    public static void a(Activity activity) {
        // Only android:parentActivityName is consulted; NavUtils also falls back to the
        // android.support.PARENT_ACTIVITY meta-data.
        Intent up = activity.getParentActivityIntent();
        if (up == null)
            throw new IllegalArgumentException("Activity " + activity.getClass().getSimpleName()
                    + " does not have a parent activity name specified.");
        activity.navigateUpTo(up);
    }
}
