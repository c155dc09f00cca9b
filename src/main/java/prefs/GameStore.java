/*
 * Preference store that offers both PreferenceStore constructors, plus a static parser that needs
 * no instance or context and hands a rows JSON text to BoostManager.parseEntries.
 */
package prefs;

import android.content.Context;

import com.zenvetra.BoostManager;

import java.util.List;

import store.PreferenceStore;

/**
 * The other version's name for a preference file when it reads games or cheats.
 */
public class GameStore extends PreferenceStore {

    public GameStore(Context context) {
        super(context);
    }

    public GameStore(Context context, int kind) {
        super(context, kind);
    }

    /**
     * The entries of a {"rows":[...]} list, or null on any error.
     */
    public static List parseItems(String json, boolean skipNotRequired) {
        // skipNotRequired is passed through unchanged, and callers must handle a null result.
        return BoostManager.parseEntries(json, skipNotRequired);
    }
}
