package com.zenvetra;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.x;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;

import java.util.List;

/**
 * Base class for screens that toggle checked items. While changed is set, leaving or reloading
 * first asks for confirmation.
 */
public abstract class BaseEditActivity extends ItemSelectActivity {
    protected boolean changed;
    private AppUtils.Job<Void> saveTask;

    public BaseEditActivity() {
        saveTask = null;
        changed = false;
    }

    /**
     * Shows the unsaved-changes confirmation. Its listener finishes with RESULT_CANCELED, so the
     * edits are dropped.
     */
    private void showRefreshIndicator() {
        AppUtils.logCaller();
        if (AppUtils.isActivityGone(this)) {
            return;
        }
        // Any earlier dialog is dismissed first, so only one is ever on screen.
        AppUtils.dismissQuietly(dialog);
        dialog = null;
        dialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                .a(R.string.confirm_changed)
                .a(new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog,
                                              final int which) {
                        AppUtils.logCaller();
                        // A click can arrive after the activity has gone, so the callback checks
                        // first.
                        if (AppUtils.isActivityGone(BaseEditActivity.this)) {
                            return;
                        }
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                })
                .b((DialogInterface.OnClickListener) null)
                .c();
    }

    @Override
    protected final void onItemClicked(final ItemGridAdapter adapter, final int position,
                                           final ItemInfo info) {
        AppUtils.logCaller();
        info.selected = !info.selected;
        changed = true;
        adapter.d(position);
    }

    protected abstract void saveItems(final List<ItemInfo> list, final AppUtils.Job<Void> task);

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        AppUtils.logValue(event);
        // Back is intercepted only on key-up and only while there are unsaved changes. Returning
        // true consumes the key, so the screen stays open until the user confirms.
        if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && changed) {
            showRefreshIndicator();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected final void reloadData() {
        AppUtils.logCaller();
        // With no unsaved changes, the reload happens immediately. Otherwise it waits for the
        // dialog, and the other listener calls hideRefreshIndicator.
        if (!changed) {
            fetchItems(false);
            return;
        }
        if (AppUtils.isActivityGone(this)) {
            return;
        }
        AppUtils.dismissQuietly(dialog);
        dialog = null;
        dialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                .a(R.string.confirm_changed)
                .a(new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog,
                                              final int which) {
                        AppUtils.logCaller();
                        if (AppUtils.isActivityGone(BaseEditActivity.this)) {
                            return;
                        }
                        fetchItems(false);
                    }
                })
                .b(new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog,
                                              final int which) {
                        AppUtils.logCaller();
                        if (AppUtils.isActivityGone(BaseEditActivity.this)) {
                            return;
                        }
                        hideRefreshIndicator();
                    }
                })
                .c();
    }

    @Override
    protected final boolean isLoading() {
        // A save still in progress also counts as loading.
        return super.isLoading() || ((saveTask != null) && !saveTask.isFinished());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        AppUtils.logCaller();
        super.onCreate(savedInstanceState);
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

    @Override
    protected void onDestroy() {
        AppUtils.logCaller();
        // destroy members
        saveTask = AppUtils.cancelJob(saveTask);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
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
                    saveTask = AppUtils.executeAsync(new SaveAction(this),
                            new SaveCallback(this), 10, 250, 0, 250);
                }
            }
            break;
            case android.R.id.home: {
                // pop from stack
                if (changed) {
                    showRefreshIndicator();
                    return true;
                }
                x.a(this);
                return true;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        AppUtils.logCaller();
        // save changed flag
        outState.putBoolean("changed", changed);
        super.onSaveInstanceState(outState);
    }

}
