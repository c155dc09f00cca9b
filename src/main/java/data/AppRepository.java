package data;

import android.content.Context;

import com.zenvetra.App;
import com.zenvetra.BoostManager;

import java.util.ArrayList;

import items.GameItem;
import prefs.GameStore;

/**
 * The other version's face of the first version's BoostManager (installed apps, games, cheats).
 */
public class AppRepository {
    public static final Object LOCK = BoostManager.LOCK;
    public final Context context;
    public final GameStore prefs;
    public final BoostManager manager;

    public AppRepository(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = new GameStore(this.context, 0);
        this.manager = App.getInstance().packageMonitor;
    }

    /**
     * Every launcher entry of every installed app, selected when it is one of the games, sorted by
     * name.
     */
    public final ArrayList<GameItem> loadGames(boolean refresh, boolean autoSort) {
        return new ArrayList<GameItem>(manager.getAllAppEntries(refresh, autoSort));
    }
}
