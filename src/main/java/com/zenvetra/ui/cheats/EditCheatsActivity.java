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

    public static final int DEFAULT_MODE = 0;
    public final ActivityResultLauncher launcher;

    public EditCheatsActivity() {
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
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
    public final void saveItems(List result, TaskHandle arg3) {
        DebugLog.trace();
        ArrayList currentItems = gameRepository().loadCheatItems(true);
        HashMap hashMap = new HashMap<>();
        for (GameItem item : (ArrayList<GameItem>) currentItems) {
            hashMap.put(item.key, item);
        }
        GameStore store = new GameStore(this, 1);
        Set decontrolledKeys = CollectionsKt.toMutableSet((Iterable) store.getStringSet("decontrol_cheat_keys"));
        // Newly checked items are added, unchecked ones are removed and remembered as decontrolled.
        for (GameItem item : (List<GameItem>) result) {
            boolean present = (GameItem) hashMap.get(item.key) != null;
            boolean selected = item.selected;
            String str = item.key;
            if (!present && selected) {
                hashMap.put(str, item);
                decontrolledKeys.remove(str);
                continue;
            }
            if (present && !selected) {
                hashMap.remove(str);
                decontrolledKeys.add(str);
            }
        }
        // Keep the existing order first, then append the new items sorted.
        ArrayList arrayList = new ArrayList<>();
        for (GameItem item : (ArrayList<GameItem>) currentItems) {
            String str2 = item.key;
            if (!hashMap.containsKey(str2) || decontrolledKeys.contains(str2)) {
                continue;
            }
            arrayList.add(item);
            hashMap.remove(str2);
        }
        ArrayList arrayList2 = new ArrayList<>(hashMap.values());
        Collections.sort(arrayList2, new ItemComparator(2));
        arrayList.addAll(arrayList2);
        store.edit().putString("cheats", CollectionsKt.joinToString(arrayList, ",", "", "", -1, "...", ItemKeyMapper.INSTANCE))
                .putString("decontrol_cheat_keys", CollectionsKt.joinToString(decontrolledKeys, ",", "", "", -1, "...", null)).apply();
        arg3.deliver(Unit.INSTANCE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addMenuProvider(new MenuCallback(this, 1), this);
    }
}
