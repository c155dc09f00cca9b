/*
 * Preference store that adds game-related accessors on top of PreferenceStore. The boost priority
 * comes from Settings, not from this store's file. Both setters hand their data to the app's
 * packageMonitor instead of writing through edit().
 */
package prefs;

import android.content.Context;

import com.zenvetra.App;
import com.zenvetra.Settings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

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

    public final Iterable<String> getStringCollection(String key) {
        // Returns the comma-split set from getStringSet, so entries keep the order in which they
        // first appear and empty tokens are dropped.
        return getStringSet(key);
    }

    /**
     * Stores the games in this order.
     */
    public final void setPinnedGames(ArrayList<models.GameItem> games) {
        // The raw cast drops the element type so the list can be passed as a plain Collection.
        // App.getInstance() must already be set.
        App.getInstance().packageMonitor.saveGameList((Collection) games);
    }

    public final void setDecontrolKeys(Set<String> keys) {
        App.getInstance().packageMonitor.saveDecontrolKeys(keys);
    }
}
