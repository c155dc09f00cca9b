/*
 * Entry points for boosting. boost runs one boost now through a separate startBoost, while
 * schedule enqueues recurring Booster work. schedule puts the target's package, class and title
 * into a Bundle. It does nothing when the app instance is absent or regular boosting is off.
 * Because the work is enqueued as unique work under one name, each call takes the place of the
 * previous schedule.
 */
package scheduling;

import android.content.Context;
import android.os.Bundle;

import androidx.work.impl.WorkManagerImpl;

import com.zenvetra.App;
import com.zenvetra.Settings;
import com.zenvetra.boost.Booster;

import core.BoostTarget;

/**
 * Starts boosts and schedules the recurring boost work (Booster.Companion).
 */
public final class BoostScheduler {
    /** The recurring boost runs every 30 s, the start of the first version's trigger window. */
    static final long INTERVAL_MILLIS = 30000L;

    /**
     * Both constructor arguments are ignored, and the instance holds no state.
     */
    public BoostScheduler(int kind, int unused) {
    }

    /**
     * A boost now with the boosting toast; when done, the notification (if set), the recurring
     * boost and the freed-memory toast (the first version's Booster.startBoost).
     */
    public static void boost(Context context, BoostTarget target) {
        com.zenvetra.Booster.startBoost(target);
    }

    public final String uniqueWorkName() {
        // Gives "Booster", the simple class name. schedule itself takes its name from
        // Booster.Companion.
        return Booster.class.getSimpleName();
    }

    /**
     * Enqueues the Booster work for target under the unique name, replacing the earlier one, while
     * "boost_regularly" is on.
     */
    public static void schedule(BoostTarget target) {
        App app = App.getInstance();
        // App.getInstance() can be null before the application is created, so this check must come
        // before app is used.
        if (app == null || !Settings.isBoostRegularly()) {
            return;
        }
        Bundle data = new Bundle();
        data.putString("package_name", target.packageName);
        data.putString("class_name", target.className);
        data.putString("title", target.title);
        WorkManagerImpl.getInstance(app).enqueueUniqueWork(Booster.Companion.uniqueWorkName(), Booster.class, data, INTERVAL_MILLIS);
    }
}
