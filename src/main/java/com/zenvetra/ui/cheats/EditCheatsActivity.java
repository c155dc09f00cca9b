/*
 * Lets the user check which cheat items are enabled. loadItems parses the stored
 * "cheat_masters_json" list, sorts it and marks each item checked if its key is in the "cheats"
 * set. saveItems merges the checked state with the current cheat list. Newly checked keys are
 * added, unchecked keys are removed and recorded in "decontrol_cheat_keys". Both strings are
 * written back in one edit. Each method reports through its TaskHandle.
 */
package com.zenvetra.ui.cheats;

import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.zenvetra.R;

import actions.MenuCallback;

import base.CheckGridActivity;

import callbacks.CallbackHandler;

import items.GameItem;
import items.ItemComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import logging.DebugLog;

import mappers.ItemKeyMapper;

import prefs.GameStore;

import sorting.GameComparator;

import tasks.TaskHandle;

public final class EditCheatsActivity extends CheckGridActivity {

    public final ActivityResultLauncher launcher;

    public EditCheatsActivity() {
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        // Registering in the constructor meets the rule that result launchers are registered
        // before the activity starts.
        this.launcher = registerForActivityResult(contract, new CallbackHandler(this, 2));
    }

    @Override
    public final int getItemLayout() {
        return R.layout.item_grid_simple_with_check_badge;
    }

    @Override
    public final void loadItems(TaskHandle result, boolean refresh) {
        DebugLog.trace();
        GameStore store = new GameStore(this, 1);
        String mastersJson = store.getString("cheat_masters_json");
        // A null or empty JSON string, or a parse that returns null, leaves the list empty.
        boolean noMasters = mastersJson == null || mastersJson.length() == 0;
        List items = CollectionsKt.emptyList();
        if (!noMasters) {
            List parsed = GameStore.parseItems(mastersJson, false);
            if (parsed != null) {
                Collections.sort(parsed, new GameComparator(5));
                items = parsed;
            }
        }
        Set checkedKeys = store.getStringSet("cheats");
        for (GameItem item : (List<GameItem>) items) {
            // An item is checked only when its key appears in the saved "cheats" set.
            item.selected = checkedKeys.contains(item.key);
        }
        result.deliver(items);
    }

    @Override
    public final String getScreenName() {
        return "EditCheatsActivity";
    }

    @Override
    public final int getTitleRes() {
        return R.string.edit_cheats;
    }

    @Override
    public final void saveItems(List items, TaskHandle task) {
        DebugLog.trace();
        ArrayList currentItems = gameRepository().loadCheatItems(true);
        HashMap itemsByKey = new HashMap<>();
        for (GameItem item : (ArrayList<GameItem>) currentItems) {
            itemsByKey.put(item.key, item);
        }
        GameStore store = new GameStore(this, 1);
        // Copying into a mutable set means the changes below don't touch the set returned by the
        // store.
        Set decontrolledKeys = CollectionsKt.toMutableSet((Iterable) store.getStringSet("decontrol_cheat_keys"));
        // Newly checked items are added, unchecked ones are removed and remembered as decontrolled.
        for (GameItem item : (List<GameItem>) items) {
            boolean present = itemsByKey.get(item.key) != null;
            boolean selected = item.selected;
            String key = item.key;
            // Example: current cheats {A, B}, user list A unchecked and C checked. C is added and
            // removed from the decontrolled set. A is removed and added to it. B is not in the
            // user list, so it stays.
            if (!present && selected) {
                itemsByKey.put(key, item);
                decontrolledKeys.remove(key);
                continue;
            }
            if (present && !selected) {
                itemsByKey.remove(key);
                decontrolledKeys.add(key);
            }
        }
        // Keep the existing order first, then append the new items sorted.
        ArrayList arrayList = new ArrayList<>();
        for (GameItem item : (ArrayList<GameItem>) currentItems) {
            String key = item.key;
            // Keys that are removed or listed as decontrolled lose their original position. A
            // decontrolled key still in the map is not removed here, so it is appended below with
            // the new items.
            if (!itemsByKey.containsKey(key) || decontrolledKeys.contains(key)) {
                continue;
            }
            arrayList.add(item);
            // Removing the placed key leaves only unplaced items in the map for the sorted tail.
            itemsByKey.remove(key);
        }
        ArrayList arrayList2 = new ArrayList<>(itemsByKey.values());
        Collections.sort(arrayList2, new ItemComparator(2));
        arrayList.addAll(arrayList2);
        // A limit of -1 joins every entry without truncation. Each item is turned into its string
        // by ItemKeyMapper, and the decontrolled keys are joined as they are.
        store.edit().putString("cheats", CollectionsKt.joinToString(arrayList, ",", "", "", -1, "...", ItemKeyMapper.INSTANCE))
                .putString("decontrol_cheat_keys", CollectionsKt.joinToString(decontrolledKeys, ",", "", "", -1, "...", null)).apply();
        // Delivering Unit signals that the save has finished.
        task.deliver(Unit.INSTANCE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addMenuProvider(new MenuCallback(this, 1), this);
    }
}
