/*
 * Shows the screen's rows in a ScrollView's LinearLayout, all built at once, where the support
 * library uses a RecyclerView.
 */
package android.support.v7.preference;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.g;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

// Stand-in for the support library's PreferenceFragmentCompat: the screen of its PreferenceManager shown as a
// scrolling list of rows. Fields: a manager, c has prefs, d_3 init done, e styled context, f_3 handler (1 = bind).
public abstract class PreferenceFragmentCompat extends g {
    public e a;
    public boolean c;
    public boolean d_3;
    public Context e;
    public final Handler f_3 = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what != 1) return false;
        bindPreferences();
        return true;
    });
    protected LinearLayout list;

    /** onCreatePreferences(rootKey) */
    public abstract void b(String rootKey);

    /** Preference of the given key, or null. */
    public Preference a(CharSequence key) {
        return a == null || a.c == null ? null : a.c.c(key);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        e = j();
        a = new e(e);
        // The root key is always null here; the support library reads it from the fragment's
        // arguments.
        b((String) null);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(e);
        list = new LinearLayout(e);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        if (c && !f_3.hasMessages(1)) f_3.obtainMessage(1).sendToTarget();
        d_3 = true;
        return scroll;
    }

    @Override
    public void p() {
        f_3.removeMessages(1);
        if (c && a.c != null) a.c.k();
        list = null;
        super.p();
    }

    private void bindPreferences() {
        if (list == null || a.c == null) return;
        list.removeAllViews();
        addRows(a.c);
        onBindPreferences();
    }

    private void addRows(PreferenceGroup group) {
        for (Preference preference : group.children) {
            list.addView(preference.view(list));
            if (preference instanceof PreferenceCategory) addRows((PreferenceGroup) preference);
        }
    }

    /** Called after the rows are (re)built. */
    protected void onBindPreferences() {
    }
}
