/*
 * Lets the user choose which cheat entries appear on the cheats page. loadItems parses the cheat
 * JSON cached by the cheats page, sorts it, and marks the entries whose keys appear in the
 * "cheats" pref. saveItems turns the checked states back into the saved cheat list and a set of
 * excluded keys, and keeps the existing order for entries that stay. The direct menu action asks
 * for confirmation first when there are unsaved edits.
 */
package com.zenvetra;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditCheatsActivity extends BaseEditActivity {
    /**
     * getScreenName reports this screen's simple name.
     */
    private static final String TAG = EditCheatsActivity.class.getSimpleName();

    /**
     * Loads the cached cheat entries, sorted, and marks those that are in the cheat list.
     */
    @Override
    protected final void loadItems(final AppUtils.Job<List<ItemInfo>> job, final boolean reload) {
        AppUtils.logCaller();
        final App app = App.getInstance();
        if (null == app || null == app.packageMonitor) {
            // No result is set; job.failed alone reports that nothing was loaded.
            job.failed = true;
            return;
        }
        List<ItemInfo> entries;
        final String json = app.packageMonitor.getOthersPrefs(app).getString(
                "cheat_masters_json", null);
        // Missing, empty or unparsable JSON gives an empty list, so the screen shows no entries
        // rather than failing.
        if (!TextUtils.isEmpty(json)) {
            entries = BoostManager.parseEntries(json, false);
            if (null == entries) {
                entries = Collections.emptyList();
            } else {
                Collections.sort(entries, new ItemInfo.NumberComparator());
            }
        } else {
            entries = Collections.emptyList();
        }
        final BoostManager monitor = app.packageMonitor;
        AppUtils.logCaller();
        // The "cheats" pref holds comma-separated cheat keys. When App.getInstance() returns
        // null here, no entry is marked checked.
        final Set<String> allowedKeys = new HashSet<>();
        final App app1 = App.getInstance();
        if (null != app1) {
            Collections.addAll(allowedKeys,
                    monitor.getOthersPrefs(app1).getString("cheats", "").split(","));
        }
        for (final ItemInfo entry : entries) {
            // Each entry's selected flag is overwritten, so an entry whose key is absent from the
            // pref is shown unchecked.
            entry.selected = allowedKeys.contains(entry.key);
        }
        job.setResult(entries);
    }

    /**
     * Merges the checked states into the saved list. Entries already in the list keep their order,
     * entries that are now unchecked are dropped and their keys excluded, and newly checked
     * entries are appended sorted by name. For example, with the list [A, B], A unchecked and C
     * checked, the result is [B, C] and A joins the excluded keys.
     */
    @Override
    protected final void saveItems(final List<ItemInfo> all, final AppUtils.Job<Void> job) {
        AppUtils.logCaller();
        final App app = App.getInstance();
        if (null == app || null == app.packageMonitor) {
            job.failed = true;
            return;
        }
        final List<ItemInfo> approved = app.packageMonitor.getCheats(true);
        final Map<String, ItemInfo> allowedMap = new HashMap<>();
        for (final ItemInfo info : approved) {
            allowedMap.put(info.key, info);
        }
        final Set<String> deniedKeys = app.packageMonitor.getDecontrolCheatKeys();
        for (final ItemInfo info : all) {
            // An entry counts as allowed when the current list has an entry with its key.
            final boolean allowed = null != allowedMap.get(info.key),
                    checked = info.selected;
            if (!allowed && checked) {
                // add
                allowedMap.put(info.key, info);
                deniedKeys.remove(info.key);
                continue;
            }
            if (allowed && !checked) {
                // remove
                allowedMap.remove(info.key);
                deniedKeys.add(info.key);
            }
        }
        final List<ItemInfo> result = new ArrayList<>();
        // Each kept key is removed from the map once it is written, so a key repeated in the list
        // appears once. Whatever remains in the map afterwards is appended after the kept entries.
        for (final ItemInfo entry : approved) {
            final String key = entry.key;
            if (!allowedMap.containsKey(key) || deniedKeys.contains(key)) {
                continue;
            }
            result.add(entry);
            allowedMap.remove(key);
        }
        final List<ItemInfo> added = new ArrayList<>(allowedMap.values());
        Collections.sort(added, new ItemInfo.NameComparator());
        result.addAll(added);
        app.packageMonitor.saveCheatList(app, result);
        app.packageMonitor.saveDecontrolCheatKeys(deniedKeys);
        job.setResult(null);
    }

    @Override
    protected final int getTitleId() {
        return R.string.edit_cheats;
    }

    @Override
    protected final String getScreenName() {
        return TAG;
    }

    @Override
    protected final int getItemViewType() {
        return R.layout.item_grid_simple_with_check_badge;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        AppUtils.logCaller();
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request code 5 is passed on to this screen's caller as RESULT_OK
        // before android.support.v4.app.a.b is called with this activity.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            android.support.v4.app.a.b(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        AppUtils.logCaller();
        // Without App, no item is handled.
        if (null == App.getInstance())
            return false;
        // The base class handles items first; only items it leaves unhandled reach the direct
        // action.
        if (super.onOptionsItemSelected(item))
            return true;
        if (item.getItemId() == R.id.action_direct) {
            // With unsaved changes, openDirectActivity runs only after confirmation. Both the menu
            // handler and the dialog click check that the activity is still alive first.
            if (edit.changed) {
                if(AppUtils.isActivityGone(this)){
                    return false;
                }
                AppUtils.dismissQuietly(dialog);
                dialog = null;
                dialog = new android.support.v7.app.b.a(this,
                        R.style.AppTheme_Dialog)
                        .a(R.string.confirm_changed)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                AppUtils.logCaller();
                                if(AppUtils.isActivityGone(EditCheatsActivity.this)){
                                    return;
                                }
                                openDirectActivity();
                            }
                        })
                        .b((DialogInterface.OnClickListener) null).c();
                return true;
            }
            openDirectActivity();
            return true;
        }
        return false;
    }
}
