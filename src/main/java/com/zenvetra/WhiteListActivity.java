/*
 * Edit screen for the boost white list. loadItems fetches installed apps from the application's
 * BoostManager. saveItems merges the user's checked state into its white-list set and saves it.
 * Both fail the job when the application or its packageMonitor is missing, and the options menu
 * drops the action_direct item.
 */
package com.zenvetra;

import android.view.Menu;

import java.util.List;
import java.util.Set;

public class WhiteListActivity extends BaseEditActivity {

    private static final String TAG = "WhiteListActivity";

    protected final String getScreenName() {
        return TAG;
    }

    protected final void loadItems(AppUtils.Job<List<ItemInfo>> job, boolean force) {
        AppUtils.logCaller();

        App application = App.getInstance();
        if (null == application) {
            job.failed = true;
            return;
        }

        BoostManager packageMonitor = application.packageMonitor;
        if (null == packageMonitor) {
            job.failed = true;
            return;
        }

        // Passes force through to getInstalledApps.
        List<ItemInfo> items = packageMonitor.getInstalledApps(force);
        job.setResult(items);
    }

    protected final void saveItems(List<ItemInfo> items, AppUtils.Job<Void> job) {
        AppUtils.logCaller();

        App application = App.getInstance();
        if (null == application) {
            job.failed = true;
            return;
        }

        BoostManager packageMonitor = application.packageMonitor;
        if (null == packageMonitor) {
            job.failed = true;
            return;
        }

        // The set is changed in place and then saved. Example: a stored {a}, with item a unchecked
        // and item b checked, becomes {b}.
        Set<String> whiteList = packageMonitor.getWhiteList();

        for (ItemInfo item : items) {
            // Membership is keyed by item.key. Checked items are added, unchecked ones
            // removed, and the rest left as they are.
            boolean inWhiteList = whiteList.contains(item.key);
            boolean checked = item.selected;
            if (!inWhiteList && checked) whiteList.add(item.key);
            else if (inWhiteList && !checked) whiteList.remove(item.key);
        }

        // Reads the instance again; if it is gone, nothing is saved but the job still completes
        // with a null result.
        App current = App.getInstance();
        if (current != null) {
            BoostManager.saveWhiteList(packageMonitor.getGamesPrefs(current), whiteList);
        }
        job.setResult(null);
    }

    protected final int getTitleId() {
        return R.string.boost_white_list;
    }

    protected final int getItemViewType() {
        return R.layout.item_grid_simple_with_not_interested_badge;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // Removes action_direct from the menu the base class built.
        menu.removeItem(R.id.action_direct);
        return result;
    }
}
