package core;

import android.support.v4.h.j;

import com.zenvetra.App;
import com.zenvetra.AppUtils;
import com.zenvetra.BoostManager;
import com.zenvetra.GameLauncher;
import com.zenvetra.ItemInfo;
import com.zenvetra.ui.boost.BoostActivity;
import com.zenvetra.ui.boost.BoostShortcutActivity;

import items.GameItem;

import tasks.TaskHandle;

/**
 * Background work of the boost screens. Kind 4 boosts for a package with the activity's tracker
 * (GameLauncher.boost). Kind 6 resolves the picked launcher entry and, unless MainActivity asked,
 * draws its badged shortcut icon; it delivers the pair (entry, icon).
 */
public final class DeferredCall implements AppUtils.Work<Object> {
    private final int kind;
    private final Object owner;
    private final Object arg;

    public DeferredCall(int kind, Object owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public void execute(AppUtils.Job<Object> job) {
        AppUtils.logCaller();
        if (kind == 4) {
            GameLauncher.boost(job, ((BoostActivity) owner).tracker, (String) arg);
            return;
        }
        BoostShortcutActivity activity = (BoostShortcutActivity) owner;
        GameItem item = (GameItem) arg;
        App app = App.getInstance();
        if (app == null || app.packageMonitor == null) {
            job.failed = true;
            return;
        }
        ItemInfo info = BoostManager.getAppEntry(item.key, item.subcategory);
        if (info == null) {
            job.failed = true;
            return;
        }
        if ("MainActivity".equals(activity.fromScreen)) {
            ((TaskHandle) (AppUtils.Job) job).deliver(new j<>(info, null));
            return;
        }
        com.zenvetra.BoostShortcutActivity.buildShortcutIcon(app, activity.getResources(), info, (AppUtils.Job) job, true);
    }
}
