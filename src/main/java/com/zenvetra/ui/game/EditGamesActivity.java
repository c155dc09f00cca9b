/*
 * Backs an editable grid of games in which each item's checked state decides whether that game
 * stays pinned. loadItems passes the repository's game list straight to its callback. sortGames
 * later merges the edited items into the stored pinned list and writes the new order and the
 * decontrol keys to a fresh AppPreferences, then calls the callback with Unit. Both methods ask
 * the repository for auto-sorting unless "manual_sorted_games" is set.
 */
package com.zenvetra.ui.game;

import com.zenvetra.R;

import base.BaseEditListActivity;

import callbacks.ResultCallback;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import logging.Logger;

import menus.MenuHandler;

import models.GameItem;
import models.ItemComparator;

import prefs.AppPreferences;

public final class EditGamesActivity extends BaseEditListActivity {
    @Override
    public final void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addMenuProvider(new MenuHandler(this, 3), this);
    }

    @Override
    public final int getTitleResId() {
        return R.string.edit_games;
    }


    @Override
    public final String getScreenName() {
        return "EditGamesActivity";
    }

    // Applies the checked state of the edited items to the stored game order and the decontrol keys.
    @Override
    public final void sortGames(java.util.List items, ResultCallback aCallback) {
        Logger.trace();
        AppPreferences aSharedPref = new AppPreferences(this, 0);
        // This list gives the baseline order that games which stay pinned keep.
        java.util.ArrayList<GameItem> vGames = getGameRepository().loadGameList(true, !getAppPreferences().getBoolean("manual_sorted_games", false));
        // Maps each game key to its game; if vGames holds a key twice, the later game replaces the
        // earlier one.
        java.util.HashMap<java.lang.String, GameItem> vSortedPinnedGames = new java.util.HashMap<>();
        java.util.Iterator<GameItem> it = vGames.iterator();
        while (it.hasNext()) {
            GameItem game = it.next();
            vSortedPinnedGames.put(game.getKey(), game);
        }

        // The stored collection is copied into a mutable set, so keys can be added and removed
        // before it is written back.
        java.util.Set<java.lang.String> vKeysForDecontrol = CollectionsKt.toMutableSet((Iterable) aSharedPref.getStringCollection("decontrol_keys"));
        for (GameItem item : (java.util.List<GameItem>) items) {
            boolean vIsAdded = vSortedPinnedGames.get(item.getKey()) != null;
            boolean vIsPinned = item.checked;
            // An item whose state already matches the map (checked and present, or unchecked and
            // absent) changes nothing.
            if (!vIsAdded && vIsPinned) {
                java.lang.String key = item.getKey();
                vSortedPinnedGames.put(key, item);
                vKeysForDecontrol.remove(key);
            } else if (vIsAdded && !vIsPinned) {
                java.lang.String key = item.getKey();
                vSortedPinnedGames.remove(key);
                // An unchecked game leaves the map and is recorded as a decontrol key. A newly
                // checked game does the reverse above.
                vKeysForDecontrol.add(key);
            }
        }

        // Keep the previous order for games that stay pinned; newly pinned ones are sorted and appended.
        java.util.ArrayList<GameItem> vNewPinnedGamesList = new java.util.ArrayList<>();
        for (GameItem game : vGames) {
            java.lang.String key = game.getKey();
            // Example: stored A, B, C; the user unchecks B and checks D. The map holds A, C, D and
            // B joins the decontrol keys. This loop keeps A then C and removes them from the map,
            // leaving only D to sort and append, so the result is A, C, D.
            if (vSortedPinnedGames.containsKey(key) && !vKeysForDecontrol.contains(key)) {
                vNewPinnedGamesList.add(game);
                vSortedPinnedGames.remove(key);
            }
        }

        java.util.List<GameItem> vSortedGames = new java.util.ArrayList<>(vSortedPinnedGames.values());
        java.util.Collections.sort(vSortedGames, new ItemComparator(2));
        vNewPinnedGamesList.addAll(vSortedGames);
        // The pinned list is written before the decontrol keys, and only then is the callback told
        // the work is done.
        aSharedPref.setPinnedGames(vNewPinnedGamesList);
        aSharedPref.setDecontrolKeys(vKeysForDecontrol);
        aCallback.onResult(Unit.INSTANCE);
    }

    @Override
    public final void loadItems(ResultCallback aCallback, boolean refresh) {
        Logger.trace();
        aCallback.onResult(getGameRepository().loadGames(refresh, !getAppPreferences().getBoolean("manual_sorted_games", false)));
    }


    @Override
    public final int getLayoutResId() {
        return R.layout.item_grid_simple_with_check_badge;
    }

}
