package androidx.preference;

// Stand-in for androidx's DropDownPreference: a ListPreference chosen in a drop-down under its row.
public class DropDownPreference extends ListPreference {
    public DropDownPreference(android.support.v7.preference.DropDownPreference row) {
        super(row);
    }
}
