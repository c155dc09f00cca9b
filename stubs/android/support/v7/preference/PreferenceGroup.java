package android.support.v7.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;

// Stand-in for the support library's PreferenceGroup: a preference holding others.
public abstract class PreferenceGroup extends Preference {
    final ArrayList<Preference> children = new ArrayList<>();

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** findPreference, this group and all below it */
    public Preference c(CharSequence key) {
        if (TextUtils.equals(this.key, key)) return this;
        for (Preference child : children) {
            Preference found = child instanceof PreferenceGroup ? ((PreferenceGroup) child).c(key)
                    : TextUtils.equals(child.key, key) ? child : null;
            if (found != null) return found;
        }
        return null;
    }

    public int getPreferenceCount() {
        return children.size();
    }

    public Preference getPreference(int index) {
        return children.get(index);
    }

    @Override
    public void k() {
        super.k();
        for (Preference child : children) child.k();
    }
}
