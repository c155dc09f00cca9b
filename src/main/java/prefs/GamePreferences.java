/*
 * Preference store fixed to kind 0, so it always opens packageMonitor's games preferences and
 * never the default file.
 */
package prefs;

import android.content.Context;

import store.PreferenceStore;

/**
 * The games preference file (white list, games), as the white list screen names it.
 */
public class GamePreferences extends PreferenceStore {

    public GamePreferences(Context context) {
        super(context, 0);
    }
}
