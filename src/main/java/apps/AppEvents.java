/*
 * Holds one shared EventBus and two static entry points that pass a package update or removal to
 * AppReceiver. Both do nothing until the App instance and its packageMonitor exist.
 */
package apps;

import android.content.Context;

import com.zenvetra.App;
import com.zenvetra.AppReceiver;

import org.greenrobot.eventbus.EventBus;

/**
 * Package events: the bus that carries them to the screens, and what an update or a removal does
 * to the app's lists (the first version's AppReceiver).
 */
public final class AppEvents {
    /**
     * A single bus for the whole process, so screens that post and screens that subscribe must use
     * this same instance.
     */
    public static final EventBus eventBus = new EventBus();

    private AppEvents() {
    }

    public static void onPackageReplaced(Context context, String packageName) {
        App app = App.getInstance();
        // An event that arrives before the package monitor is set up is dropped, not queued or
        // retried.
        if (app != null && app.packageMonitor != null) {
            AppReceiver.onPackageReplaced(app, packageName);
        }
    }

    public static void onPackageRemoved(Context context, String packageName) {
        App app = App.getInstance();
        if (app != null && app.packageMonitor != null) {
            AppReceiver.onPackageRemoved(app, packageName);
        }
    }
}
