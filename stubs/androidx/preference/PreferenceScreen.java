package androidx.preference;

// Stand-in for androidx's PreferenceScreen: the root of a preference hierarchy.
public class PreferenceScreen extends PreferenceGroup {
    public PreferenceScreen(android.support.v7.preference.PreferenceScreen row) {
        super(row);
    }
}
