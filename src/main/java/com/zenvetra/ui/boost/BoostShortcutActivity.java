/*
 * Grid screen that lists games for creating a shortcut. loadItems delivers games from the
 * repository. A click starts an async task built from the item and a screen callback.
 * onItemsChanged reloads without refreshing, and onDestroy cancels the stored click task. The Up
 * arrow shows only when the screen was opened from MainActivity.
 */
package com.zenvetra.ui.boost;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.zenvetra.R;

import actions.MenuCallback;

import async.AsyncRunner;

import base.GridActivity;

import callbacks.ScreenCallback;

import core.DeferredCall;

import holders.ItemHolder;

import items.GameItem;

import logging.DebugLog;

import tasks.TaskHandle;

public final class BoostShortcutActivity extends GridActivity {

    public TaskHandle loadTask;
    public String fromScreen;

    @Override
    public final int getItemLayout() {
        return R.layout.item_grid_simple;
    }

    @Override
    public final void loadItems(TaskHandle result, boolean refresh) {
        DebugLog.trace();
        // The second argument is true unless the user chose manual sorting, so the repository is
        // asked to sort only in that case. The list is handed back through the result handle.
        result.deliver(gameRepository().loadGames(refresh, !settings().getBoolean("manual_sorted_games", false)));
    }

    @Override
    public final void onItemClick(ItemHolder binding, int position, GameItem item) {
        DebugLog.trace();
        // Each click replaces the stored handle with the new task.
        loadTask = AsyncRunner.start(new DeferredCall(6, this, item), new ScreenCallback(this, 3), 0, 0L, 0L, 0L);
    }

    @Override
    public final void onItemsChanged() {
        DebugLog.trace();
        // Passing false reloads without forcing a refresh.
        reload(false);
    }

    @Override
    public final String getScreenName() {
        return "BoostShortcutActivity";
    }

    @Override
    public final int getTitleRes() {
        return R.string.add_shortcut;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        DebugLog.trace();
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            this.fromScreen = intent.getStringExtra("from");
        }
        // A null intent or any "from" other than "MainActivity" hides the Up arrow.
        if (!"MainActivity".equals(this.fromScreen)) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }
        // Passing this activity as owner ties the menu provider's lifetime to its lifecycle.
        addMenuProvider(new MenuCallback(this, 0), this);
    }

    @Override
    public final void onDestroy() {
        DebugLog.trace();
        super.onDestroy();
        TaskHandle handle = this.loadTask;
        // Flags the latest click task cancelled so its callback can skip work after the screen is
        // gone.
        if (handle != null) {
            handle.cancelled = true;
        }
        this.loadTask = null;
    }
}
