package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.e;

// Stand-in for androidx's PreferenceManager: the support stand-in's manager e, which keeps values in the default
// SharedPreferences (the file getDefaultSharedPreferencesName names). d = the open editor (none: each
// value is applied when set), e = no-commit mode, g = the screen shown.
public class PreferenceManager extends e {
    public SharedPreferences.Editor d;
    public boolean e;
    public PreferenceScreen g;

    public PreferenceManager(Context context) {
        super(context);
    }

    public static String getDefaultSharedPreferencesName(Context context) {
        return context.getPackageName() + "_preferences";
    }
}
