package k1;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.e;

import androidx.preference.PreferenceScreen;

// Stand-in for androidx's PreferenceManager (obfuscated name k1.b0_2): the support stand-in's manager e, which
// keeps values in the default SharedPreferences (the file a(context) names). d = the open editor (none: each
// value is applied when set), e = no-commit mode, g = the screen shown.
public class b0_2 extends e {
    public SharedPreferences.Editor d;
    public boolean e;
    public PreferenceScreen g;

    public b0_2(Context context) {
        super(context);
    }

    /** getDefaultSharedPreferencesName */
    public static String a(Context context) {
        return context.getPackageName() + "_preferences";
    }
}
