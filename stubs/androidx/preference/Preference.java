package androidx.preference;

import android.view.View;
import android.view.ViewGroup;

// Stand-in for androidx's Preference: wraps the support stand-in's preference made from the same XML, which
// shows the row and keeps the value in the default SharedPreferences. Field o = click listener, n = change
// listener (asked before a new value is kept).
public class Preference {
    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    public OnPreferenceClickListener o;
    public OnPreferenceChangeListener n;

    final android.support.v7.preference.Preference row;
    private PreferenceManager manager;

    public Preference(android.support.v7.preference.Preference row) {
        this.row = row;
        row.n = () -> o != null && o.onPreferenceClick(this);
        row.m = newValue -> n == null || n.onPreferenceChange(this, newValue);
    }

    public String getKey() {
        return row.getKey();
    }

    /** onAttachedToHierarchy */
    public void k(PreferenceManager manager) {
        this.manager = manager;
    }

    public PreferenceManager getPreferenceManager() {
        return manager;
    }

    /** The row that shows this preference in a list. */
    public View view(ViewGroup parent) {
        return row.view(parent);
    }
}
