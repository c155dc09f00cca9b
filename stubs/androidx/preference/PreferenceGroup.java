package androidx.preference;

import android.text.TextUtils;

import java.util.ArrayList;

// Stand-in for androidx's PreferenceGroup: a preference holding others; n() = onDetached.
public class PreferenceGroup extends Preference {
    private final ArrayList<Preference> children = new ArrayList<>();

    public PreferenceGroup(android.support.v7.preference.PreferenceGroup row) {
        super(row);
    }

    public boolean addPreference(Preference preference) {
        children.add(preference);
        if (getPreferenceManager() != null) preference.k(getPreferenceManager());
        return true;
    }

    public int getPreferenceCount() {
        return children.size();
    }

    public Preference getPreference(int index) {
        return children.get(index);
    }

    /** findPreference, this group and all below it */
    public Preference x(String key) {
        if (TextUtils.equals(getKey(), key)) return this;
        for (Preference child : children) {
            Preference found = child instanceof PreferenceGroup ? ((PreferenceGroup) child).x(key)
                    : TextUtils.equals(child.getKey(), key) ? child : null;
            if (found != null) return found;
        }
        return null;
    }

    @Override
    public void k(PreferenceManager manager) {
        super.k(manager);
        for (Preference child : children) child.k(manager);
    }

    /** onDetached: the rows are no longer shown. */
    public void n() {
        row.k();
    }
}
