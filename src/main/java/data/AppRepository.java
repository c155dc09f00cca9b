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

    /**
     * Installed packages except the app itself, reloaded unless refresh and cached.
     */
    public final ArrayList<String> getPackageNames(boolean refresh) {
        return new ArrayList<String>(manager.listInstalledPackages(refresh));
    }

    /**
     * The stored games, sorted as My games sorts them when autoSort.
     */
    public final ArrayList<models.GameItem> loadGameList(boolean refresh, boolean autoSort) {
        return new ArrayList<models.GameItem>(manager.getSortedGames(refresh, autoSort));
    }

    /**
     * The entries of the Cheats page.
     */
    public final ArrayList<GameItem> loadCheatItems(boolean refresh) {
        return new ArrayList<GameItem>(manager.getCheats(refresh));
    }
}
