package androidx.preference;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.pavelsikun.seekbarpreference.SeekBarPreferenceCompat;

// Stand-in for androidx's PreferenceInflater: the manager's support stand-in inflates
// the XML (both versions share one file), each preference comes out under its androidx type.
public class PreferenceInflater {
    private final Context context;
    private final PreferenceManager manager;

    public PreferenceInflater(Context context, PreferenceManager manager) {
        this.context = context;
        this.manager = manager;
    }

    /** The XML's root and all below it; the caller closes the parser. */
    public PreferenceGroup inflate(XmlResourceParser parser) {
        return (PreferenceGroup) wrap(manager.a(context, parser, null));
    }

    private static Preference wrap(android.support.v7.preference.Preference row) {
        if (row instanceof android.support.v7.preference.PreferenceGroup) {
            android.support.v7.preference.PreferenceGroup rows = (android.support.v7.preference.PreferenceGroup) row;
            PreferenceGroup group = row instanceof android.support.v7.preference.PreferenceScreen
                    ? new PreferenceScreen((android.support.v7.preference.PreferenceScreen) row) : new PreferenceGroup(rows);
            for (int i = 0; i < rows.getPreferenceCount(); i++) group.addPreference(wrap(rows.getPreference(i)));
            return group;
        }
        if (row instanceof android.support.v7.preference.DropDownPreference)
            return new DropDownPreference((android.support.v7.preference.DropDownPreference) row);
        if (row instanceof SeekBarPreferenceCompat) return new SeekBarPreference((SeekBarPreferenceCompat) row);
        // Any other row comes out as a plain Preference here, where androidx's inflater builds the
        // class the XML names.
        return new Preference(row);
    }
}
