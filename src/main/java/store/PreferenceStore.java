/*
 * Wraps one SharedPreferences, chosen once in the constructor and fixed after that, with typed
 * getters and an editor. The context-only constructor uses the default preferences. The kind
 * constructor asks the app's packageMonitor for the games file on kind 0 and for the others file
 * on any other value.
 */
package store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenvetra.App;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One of the app's preference files: the default one, or with kind 0 the games file and with kind
 * 1 the others file, as the first version's BoostManager names them.
 */
public class PreferenceStore {
    public final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public PreferenceStore(Context context, int kind) {
        // Requires App.getInstance() to be set; otherwise reading packageMonitor throws
        // NullPointerException. The given context is what packageMonitor receives.
        App app = App.getInstance();
        preferences = kind == 0 ? app.packageMonitor.getGamesPrefs(context)
                : app.packageMonitor.getOthersPrefs(context);
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Null when the key is absent.
     */
    public final String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * The value is stored as "a,b," text; empty tokens are skipped, and an absent key gives an
     * empty set.
     */
    public final Set<String> getStringSet(String key) {
        Set<String> set = new LinkedHashSet<>();
        // Example: "a,,b,a," splits into "a", "", "b", "a". The empty token is skipped and the
        // repeated "a" collapses, giving {a, b} in that order. A missing key reads as "", which
        // splits into one empty token.
        for (String s : preferences.getString(key, "").split(",")) {
            if (!TextUtils.isEmpty(s)) {
                set.add(s);
            }
        }
        return set;
    }

    /**
     * Changes made through the returned editor take effect only after commit or apply.
     */
    public final SharedPreferences.Editor edit() {
        return preferences.edit();
    }
}
