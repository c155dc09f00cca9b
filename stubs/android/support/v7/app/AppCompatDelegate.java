package android.support.v7.app;

import android.app.Activity;

// Stand-in for the support library's AppCompatDelegate: hands out the activity's action bar.
public class AppCompatDelegate {
    private final Activity activity;

    AppCompatDelegate(Activity activity) {
        this.activity = activity;
    }

    /** Null while the activity has no action bar. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = activity.getActionBar();
        // A new wrapper each call, unlike AppCompatDelegate, which returns one ActionBar.
        return bar == null ? null : new ActionBar(bar);
    }

    /** getSupportActionBar */
    public ActionBar a() {
        return getSupportActionBar();
    }
}
