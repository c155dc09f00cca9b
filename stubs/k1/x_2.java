package k1;

import android.content.Context;
import android.content.res.XmlResourceParser;

import androidx.preference.DropDownPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;

import com.pavelsikun.seekbarpreference.SeekBarPreferenceCompat;

// Stand-in for androidx's PreferenceInflater (obfuscated name k1.x_2): the manager's support stand-in inflates
// the XML (both versions share one file), each preference comes out under its androidx type.
public class x_2 {
    private final Context context;
    private final b0_2 manager;

    public x_2(Context context, b0_2 manager) {
        this.context = context;
        this.manager = manager;
    }

    /** inflate: the XML's root and all below it; the caller closes the parser. */
    public PreferenceGroup c(XmlResourceParser parser) {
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
        return new Preference(row);
    }
}
