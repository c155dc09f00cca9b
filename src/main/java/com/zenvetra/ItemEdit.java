/*
 * Tracks unsaved selection changes on a grid of items and guards leaving or reloading the screen
 * with a confirmation dialog. Item clicks flip an item's selected flag and set changed. The back
 * key, the home menu item and reloadData all test changed, and when it is set they hand a dialog
 * to the host through showDialog instead of acting. The done menu item starts at most one
 * asynchronous save at a time, passing this object to SaveAction and SaveCallback, and onDestroy
 * cancels it. changed goes through the Bundle key "changed", so the host must forward both
 * onCreate and onSaveInstanceState for the guard to survive recreation.
 */
package com.zenvetra;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.x;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;

import java.util.List;

/**
 * Checking and saving the items of a grid (ItemGrid) for a screen that toggles them: the first
 * version's BaseEditActivity, shared with the other version's CheckGridActivity. While changed is
 * set, leaving or reloading first asks for confirmation. The host shows the dialogs and keeps at
 * most one.
 */
public abstract class ItemEdit {
    final Activity activity;
    /**
     * Used for reloads and to hide the refresh spinner; nothing in this class reassigns it after
     * construction.
     */
    final ItemGrid grid;
    /**
     * Set true by onItemClicked; in this class it only turns false in the constructor or when
     * onCreate restores a saved false.
     */
    public boolean changed;
    /**
     * Null until the first done action; a finished job is treated the same as null when deciding
     * whether a new save may start.
     */
    private AppUtils.Job<Void> saveTask;

    protected ItemEdit(final Activity activity, final ItemGrid grid) {
        this.activity = activity;
        this.grid = grid;
        saveTask = null;
        changed = false;
    }

    protected abstract void saveItems(final List<ItemInfo> list, final AppUtils.Job<Void> task);

    /**
     * Shows the dialog in place of any the host still shows.
     */
    protected abstract void showDialog(AlertDialog dialog);

    /**
     * The handle of a save; the host may give a subclass of Job.
     */
    protected AppUtils.Job newJob() {
        // The result is cast to Job<Void> in onOptionsItemSelected, so an override must return a
        // Job that works with a Void result.
        return new AppUtils.Job<Void>(250, 0);
    }

    /**
     * Shows the unsaved-changes confirmation. Its listener finishes with RESULT_CANCELED, so the
     * edits are dropped.
     */
    private void confirmDiscard() {
        AppUtils.logCaller();
        // Nothing is shown for a gone activity, yet dispatchKeyEvent and the home item still
        // report the event as handled.
        if (AppUtils.isActivityGone(activity)) {
            return;
        }
        // Any earlier dialog is dismissed first, so only one is ever on screen.
        showDialog(new AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
                .a(R.string.confirm_changed)
                .a(new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog,
                                              final int which) {
                        AppUtils.logCaller();
                        // A click can arrive after the activity has gone, so the callback checks
                        // first.
                        if (AppUtils.isActivityGone(activity)) {
                            return;
                        }
                        activity.setResult(Activity.RESULT_CANCELED);
                        activity.finish();
                    }
                })
                .b((DialogInterface.OnClickListener) null)
                .b());
    }

    /**
     * The flag is toggled in place and changed is never reset here, so tapping the same item twice
     * restores its selection but the confirmation still appears on leaving.
     */
    public final void onItemClicked(final RecyclerView.a adapter, final int position,
                                    final ItemInfo info) {
        AppUtils.logCaller();
        info.selected = !info.selected;
        changed = true;
        adapter.d(position);
    }

    /**
     * True when the key was taken: back is intercepted only on key-up and only while there are
     * unsaved changes, so the screen stays open until the user confirms.
     */
    public final boolean dispatchKeyEvent(final KeyEvent event) {
        AppUtils.logValue(event);
        // A back press delivers ACTION_DOWN then ACTION_UP; acting only on ACTION_UP shows one
        // dialog per press. With changed false, false is returned and the event is left for other
        // handlers.
        if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && changed) {
            confirmDiscard();
            return true;
        }
        return false;
    }

    public final void reloadData() {
        AppUtils.logCaller();
        // With no unsaved changes, the reload happens immediately. Otherwise it waits for the
        // dialog, and the other listener calls hideRefreshIndicator.
        if (!changed) {
            grid.fetchItems(false);
            return;
        }
        if (AppUtils.isActivityGone(activity)) {
            return;
        }
        showDialog(new AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
                .a(R.string.confirm_changed)
                .a(new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog,
                                              final int which) {
                        AppUtils.logCaller();
                        if (AppUtils.isActivityGone(activity)) {
                            return;
                        }
                        // Confirming fetches with reload false; changed stays set, so the
                        // confirmation can appear again after the reload.
                        grid.fetchItems(false);
                    }
                })
                .b(new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog,
                                              final int which) {
                        AppUtils.logCaller();
                        if (AppUtils.isActivityGone(activity)) {
                            return;
                        }
                        // Declining keeps the edits and only stops the refresh spinner that the
                        // pull started.
                        grid.hideRefreshIndicator();
                    }
                })
                .b());
    }

    /**
     * A save still in progress also counts as loading.
     */
    public final boolean isSaving() {
        // Both a null job and a finished job read as not saving.
        return (saveTask != null) && !saveTask.isFinished();
    }

    public final void onCreate(final Bundle savedInstanceState) {
        AppUtils.logCaller();
        // Without the app instance, the saved flag is not restored.
        if (App.getInstance() == null) {
            return;
        }
        // restore instances
        if ((savedInstanceState != null) && !savedInstanceState.isEmpty()) {
            // Restores the dirty flag so the confirmation still appears after the activity is
            // recreated.
            changed = savedInstanceState.getBoolean("changed");
        }
    }

    public final void onDestroy() {
        AppUtils.logCaller();
        // destroy members
        saveTask = AppUtils.cancelJob(saveTask);
    }

    public final boolean onOptionsItemSelected(final MenuItem item) {
        AppUtils.logCaller();
        if (App.getInstance() == null) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.action_done_all: {
                // save
                AppUtils.logCaller();
                // Repeated taps are ignored while a save is running.
                if ((saveTask == null) || saveTask.isFinished()) {
                    // The cast is needed because newJob returns a raw Job. The trailing arguments
                    // match the call in ItemGrid.fetchItems except the first, which is 10 here and
                    // 0 there.
                    saveTask = AppUtils.executeAsync((AppUtils.Job<Void>) newJob(), new SaveAction(this),
                            new SaveCallback(this), 10, 250, 250);
                }
            }
            // After starting or skipping a save this falls through to return false, unlike the
            // home case, which always returns true.
            break;
            case android.R.id.home: {
                // pop from stack
                if (changed) {
                    confirmDiscard();
                    return true;
                }
                // With no unsaved changes, home proceeds at once, without a dialog.
                x.a(activity);
                return true;
            }
            default:
                break;
        }
        return false;
    }

    public final void onSaveInstanceState(final Bundle outState) {
        // Must run for the restore in onCreate to find the key; a Bundle without it reads as
        // false.
        AppUtils.logCaller();
        // save changed flag
        outState.putBoolean("changed", changed);
    }
}
