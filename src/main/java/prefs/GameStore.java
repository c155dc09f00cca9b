package prefs;

import android.content.Context;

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
}
