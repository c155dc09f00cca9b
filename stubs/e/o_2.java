package e;

import android.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;

// Stand-in for androidx's AppCompatActivity (obfuscated name e.o_2): the support action bar is the framework one
// (the toolbar goes to Activity.setActionBar, so the theme must have no window action bar); p()/getSupportActionBar
// and r()/setSupportActionBar are one pair under two names, and both getters give the same object.
public class o_2 extends FragmentActivity {
    private b_2 actionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
        actionBar = null;
    }

    /** setSupportActionBar */
    public void r(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /** Null while the activity has no action bar. */
    public b_2 getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        if (bar == null) return null;
        if (actionBar == null) actionBar = new b_2(bar);
        return actionBar;
    }

    /** getSupportActionBar */
    public b_2 p() {
        return getSupportActionBar();
    }
}
