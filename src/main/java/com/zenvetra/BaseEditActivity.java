/*
 * Turns an item-selection screen into an editing screen by routing clicks, key events, menu
 * actions, reloads and lifecycle callbacks to one ItemEdit instance. Saving is pushed down to the
 * subclass's saveItems. ItemEdit calls back into this activity both to save and to show its
 * dialogs, and its saving state is folded into isLoading.
 */
package com.zenvetra;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;

import java.util.List;

/**
 * Base class for screens that toggle checked items (ItemEdit). While edit.changed is set, leaving
 * or reloading first asks for confirmation.
 */
public abstract class BaseEditActivity extends ItemSelectActivity {
    /**
     * Built in a field initializer, so grid is read only after the ItemSelectActivity constructor
     * has run.
     */
    final ItemEdit edit = new ItemEdit(this, grid) {
        @Override
        protected void saveItems(List<ItemInfo> list, AppUtils.Job<Void> task) {
            BaseEditActivity.this.saveItems(list, task);
        }

        @Override
        protected void showDialog(AlertDialog next) {
            // Dismisses any dialog already open before showing the next one, so at most one of
            // ItemEdit's dialogs is on screen at a time.
            AppUtils.dismissQuietly(dialog);
            dialog = null;
            dialog = next;
            dialog.show();
        }
    };

    @Override
    protected final void onItemClicked(final ItemGridAdapter adapter, final int position,
                                           final ItemInfo info) {
        edit.onItemClicked(adapter, position, info);
    }

    protected abstract void saveItems(final List<ItemInfo> list, final AppUtils.Job<Void> task);

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // ItemEdit sees each key event first; the default handling runs only when it returns
        // false.
        return edit.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    protected final void reloadData() {
        edit.reloadData();
    }

    @Override
    protected final boolean isLoading() {
        return super.isLoading() || edit.isSaving();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        edit.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        edit.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return edit.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // ItemEdit writes its state into the bundle before the superclass saves it.
        edit.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

}
