/*
 * Adds check-and-save editing to GridActivity through an ItemEdit built on the inherited grid.
 * Taps, reloads, keys, option items and lifecycle calls are all passed to the edit. The edit's
 * save and dialog hooks come back to saveItems and to the shared dialog slot. confirmChanged shows
 * a confirmation fragment, and its listener receives the caller's kind.
 */
package base;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.zenvetra.AppUtils;
import com.zenvetra.ItemEdit;
import com.zenvetra.ItemInfo;
import com.zenvetra.R;

import java.util.List;

import dialogfactory.Dialogs;
import dialoghost.DialogHost;
import holders.ItemHolder;
import items.GameItem;
import listeners.DialogResultListener;
import tasks.TaskHandle;

/**
 * A grid whose tiles are checked and unchecked, then saved, on the shared ItemEdit (the first
 * version's BaseEditActivity). While edit.changed is set, leaving or reloading asks first.
 */
public abstract class CheckGridActivity extends GridActivity {
    /**
     * Field initialisers run after the superclass's, so grid is already built when it is passed
     * here.
     */
    public final ItemEdit edit = new ItemEdit(this, grid) {
        @Override
        protected void saveItems(List<ItemInfo> list, AppUtils.Job<Void> task) {
            // ItemEdit's jobs come from newJob below, so the double cast to TaskHandle holds.
            CheckGridActivity.this.saveItems(list, (TaskHandle) (AppUtils.Job) task);
        }

        @Override
        protected void showDialog(AlertDialog next) {
            AppUtils.dismissQuietly(dialog);
            dialog = next;
            dialog.show();
        }

        @Override
        protected AppUtils.Job newJob() {
            // The same settings as the grid's jobs: a start delay of 250 and a timeout of 0.
            return new TaskHandle(250L, 0L);
        }
    };

    public abstract void saveItems(List items, TaskHandle task);

    /** Asks to confirm dropping the changes; a yes runs the listener's kind. */
    public final void confirmChanged(int kind) {
        // When the screen is already gone, no dialog is shown and nothing happens.
        if (AppUtils.isActivityGone(this)) {
            return;
        }
        // The same tag names the dialog and its fragment-manager entry, which lets the host find
        // it again.
        DialogHost.show(Dialogs.newMessageDialog("dialog_confirm_changed", null, null, getString(R.string.confirm_changed),
                        null, getString(android.R.string.ok), getString(android.R.string.cancel), null, 402),
                getSupportFragmentManager(), "dialog_confirm_changed", this, new DialogResultListener(this, kind));
    }

    @Override
    public void onItemClick(ItemHolder holder, int position, GameItem item) {
        edit.onItemClicked(holder.adapter, position, (ItemInfo) item);
    }

    @Override
    public void onItemsChanged() {
        edit.reloadData();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The edit sees each key first, and only keys it does not consume reach the activity.
        return edit.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the edit does not handle fall through to the grid's menu handling in the parent
        // classes.
        return edit.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The edit is restored after super.onCreate has set up the grid it works on.
        edit.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Teardown runs in reverse: the edit first, then the grid and the launcher in super.
        edit.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The edit's state is written before the grid's, the reverse of their order in onCreate.
        edit.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
}
