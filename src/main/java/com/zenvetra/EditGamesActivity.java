/*
 * Backs an editing screen where the user checks which installed apps belong in the game list.
 * loadItems supplies every app entry from the package monitor, and saveItems folds the checkmarks
 * back into the stored game list and the set of hidden keys. Both set job.failed and stop when
 * App.getInstance() or its packageMonitor is null. The other overrides set the title, item layout
 * and screen name, and drop the action_direct menu entry.
 */
package com.zenvetra;

import android.view.Menu;

import com.zenvetra.AppUtils.Job;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A sub-activity which allows users to show / hide applications or games.
 */
public class EditGamesActivity extends BaseEditActivity {

    private static final String TAG = EditGamesActivity.class.getSimpleName();

    /**
     * Load all the items to present a list to edit applications or games.
     */
    @Override
    protected final void loadItems(final Job<List<ItemInfo>> job, final boolean forced) {

        AppUtils.logCaller();

        final App app = App.getInstance();
        if (app == null || app.packageMonitor == null) {
            job.failed = true;
            return;
        }

        // forced and the auto-sort setting pass unchanged to getAllAppEntries.
        job.setResult(app.packageMonitor.getAllAppEntries(forced, app.isAutoSorted()));
    }

    /**
     * Set user's modifications to the items.
     */
    @Override
    protected final void saveItems(final List<ItemInfo> items, final Job<Void> job) {

        AppUtils.logCaller();

        final App app = App.getInstance();
        if (app == null || app.packageMonitor == null) {
            job.failed = true;
            return;
        }

        final List<ItemInfo> unsorted = app.packageMonitor.getSortedGames(true, app.isAutoSorted());

        // Keyed by getPath(). It starts as the stored games, and the edits below add or drop
        // entries by path.
        final Map<String, ItemInfo> foundItems = new HashMap<>();
        for (final ItemInfo item : unsorted) {
            foundItems.put(item.getPath(), item);
        }

        final Set<String> hiddenKeys = app.packageMonitor.getDecontrolKeys();

        // update everything
        for (final ItemInfo item : items) {
            // Only changed states act: an unchecked item not in the list, or a checked item
            // already in it, is left alone.
            final boolean found = (foundItems.get(item.getPath()) != null);
            final boolean checked = item.selected;
            if (!found && checked) {
                // adding
                final String label = item.getPath();
                foundItems.put(label, item);
                hiddenKeys.remove(label);
            } else if (found && !checked) {
                // removing
                final String label = item.getPath();
                foundItems.remove(label);
                hiddenKeys.add(label);
            }
        }
        // Kept games stay in their stored order, and each one leaves the map so that only new
        // additions remain. Example: stored [A, B] with A unchecked and C checked leaves [B] here
        // and C in the map, saved as [B, C].
        final List<ItemInfo> filtered = new ArrayList<>();
        for (final ItemInfo item : unsorted) {
            final String label = item.getPath();
            if (foundItems.containsKey(label) && !hiddenKeys.contains(label)) {
                filtered.add(item);
                foundItems.remove(label);
            }
        }
        final List<ItemInfo> added = new ArrayList<>(foundItems.values());
        // New additions go after the kept games, sorted with ItemInfo.NameComparator.
        Collections.sort(added, new ItemInfo.NameComparator()); // order
        filtered.addAll(added);
        app.packageMonitor.saveGameList(filtered);
        app.packageMonitor.saveDecontrolKeys(hiddenKeys);

        job.setResult(null);
    }

    @Override
    protected final int getTitleId() {
        return R.string.edit_games;
    }

    @Override
    protected final int getItemViewType() {
        return R.layout.item_grid_simple_with_check_badge;
    }

    @Override
    protected final String getScreenName() {
        return TAG;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final boolean result = super.onCreateOptionsMenu(menu);
        // The item is removed after the base menu is built, so the base class's other items stay.
        menu.removeItem(R.id.action_direct);
        return result;
    }
}
