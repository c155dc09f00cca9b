package androidx.appcompat.app;

import android.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;

// Stand-in for androidx's AppCompatActivity: the support action bar is the framework one (the toolbar goes to
// Activity.setActionBar, so the theme must have no window action bar).
public class AppCompatActivity extends FragmentActivity {
    private ActionBar actionBar;

    /**
     * Takes a framework Toolbar and uses Activity.setActionBar, not the library's own toolbar
     * action bar.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
        actionBar = null;
    }

    /** Null while the activity has no action bar. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        if (bar == null) return null;
        if (actionBar == null) actionBar = new ActionBar(bar) {
        };
        return actionBar;
    }
}
