package prefs;

import android.content.Context;

import com.zenvetra.Settings;

import store.PreferenceStore;

/**
 * The settings file (or, with a kind, another of the app's preference files).
 */
public class AppPreferences extends PreferenceStore {

    public AppPreferences(Context context) {
        super(context);
    }

    public AppPreferences(Context context, int kind) {
        super(context, kind);
    }

    public final int getBoostPriority() {
        return Settings.getBoostRegularlyPriority();
    }
}
