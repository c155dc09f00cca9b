package android.support.v7.app;

import android.support.v4.app.h;
import android.support.v7.widget.Toolbar;

// Stand-in for the support library's AppCompatActivity: a FragmentActivity whose support action bar is the
// framework one (the Toolbar is handed to Activity.setActionBar, so the theme must have no window action bar).
public class AppCompatActivity extends h {
    private AppCompatDelegate delegate;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** setSupportActionBar */
    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public AppCompatDelegate getDelegate() {
        if (delegate == null) delegate = new AppCompatDelegate(this);
        return delegate;
    }

    /** getDelegate */
    public AppCompatDelegate d() {
        return getDelegate();
    }
}
