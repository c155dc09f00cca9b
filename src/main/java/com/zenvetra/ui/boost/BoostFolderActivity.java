/*
 * Shows a loading layout while an async task runs, using a screen callback and a folder callback.
 * The task handle is kept so it can be cancelled when the activity is destroyed.
 */
package com.zenvetra.ui.boost;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvetra.R;

import actions.FolderCallback;

import async.AsyncRunner;

import callbacks.ScreenCallback;

import logging.DebugLog;

import prefs.GameStore;

import tasks.TaskHandle;

public final class BoostFolderActivity extends AppCompatActivity {

    public GameStore store;
    public TaskHandle loadTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        DebugLog.trace();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        store = new GameStore(this);
        // The handle is stored so onDestroy can flag the task cancelled.
        loadTask = AsyncRunner.start(new ScreenCallback(this, 2), new FolderCallback(this, 1), 0, 0L, 0L, 0L);
    }

    @Override
    public final void onDestroy() {
        DebugLog.trace();
        super.onDestroy();
        TaskHandle handle = this.loadTask;
        // Sets the flag first, then drops the handle, so late results can be recognised as stale.
        if (handle != null) {
            handle.cancelled = true;
        }
        this.loadTask = null;
    }
}
