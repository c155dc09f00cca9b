package com.zenvetra.ui.cheats;

import android.os.Bundle;

import androidx.activity.result.d_2;

import com.zenvetra.R;

import actions.MenuCallback;

import base.CheckGridActivity;

import c.b_2;

import callbacks.CallbackHandler;

import items.GameItem;
import items.ItemComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import logging.DebugLog;

import mappers.ItemKeyMapper;

import prefs.GameStore;

import sa.l_2;
import sa.n_2;

import sorting.GameComparator;

import tasks.TaskHandle;

public final class EditCheatsActivity extends CheckGridActivity {

    public final d_2 launcher;

    public EditCheatsActivity() {
        b_2 contract = new b_2();
        this.launcher = l(new CallbackHandler(this, 2), contract);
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
        boolean noMasters = mastersJson == null || mastersJson.length() == 0;
        List items = n_2.j;
        if (!noMasters) {
            List parsed = GameStore.parseItems(mastersJson, false);
            if (parsed != null) {
                Collections.sort(parsed, new GameComparator(5));
                items = parsed;
            }
        }
        Set checkedKeys = store.getStringSet("cheats");
        for (GameItem item : (List<GameItem>) items) {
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
        Set decontrolledKeys = l_2.r0((Iterable) store.getStringSet("decontrol_cheat_keys"));
        // Newly checked items are added, unchecked ones are removed and remembered as decontrolled.
        for (GameItem item : (List<GameItem>) items) {
            boolean present = itemsByKey.get(item.key) != null;
            boolean selected = item.selected;
            String key = item.key;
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
            if (!itemsByKey.containsKey(key) || decontrolledKeys.contains(key)) {
                continue;
            }
            arrayList.add(item);
            itemsByKey.remove(key);
        }
        ArrayList arrayList2 = new ArrayList<>(itemsByKey.values());
        Collections.sort(arrayList2, new ItemComparator(2));
        arrayList.addAll(arrayList2);
        store.edit().putString("cheats", l_2.m0(arrayList, ",", null, null, ItemKeyMapper.INSTANCE, 30))
                .putString("decontrol_cheat_keys", l_2.m0(decontrolledKeys, ",", null, null, null, 62)).apply();
        task.deliver(ra.h_2.a);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        j(new MenuCallback(this, 1), this);
    }
}
