package androidx.preference;

// Stand-in for androidx's ListPreference: a string chosen from entries, on the support stand-in's drop-down.
public class ListPreference extends Preference {
    public ListPreference(android.support.v7.preference.DropDownPreference row) {
        super(row);
    }

    /** setValue: keeps and shows the value. */
    public void z(String value) {
        ((android.support.v7.preference.DropDownPreference) row).a(value);
    }
}
