package base;

import android.os.Bundle;
import android.view.MenuItem;

import com.zenvetra.App;
import com.zenvetra.AppUtils;
import com.zenvetra.R;

import java.util.List;

import async.AsyncRunner;
import dialogfactory.Dialogs;
import dialoghost.DialogHost;
import holders.ItemHolder;
import items.GameItem;
import listeners.DialogResultListener;
import tasks.TaskHandle;

/**
 * A grid whose tiles are checked and unchecked, then saved (the first version's BaseEditActivity).
 * While there are unsaved changes, leaving or reloading asks first.
 */
public abstract class CheckGridActivity extends GridActivity {
    public boolean changed;
    private TaskHandle saveTask;

    public abstract void saveItems(List items, TaskHandle task);

    /** Asks to confirm dropping the changes; a yes runs the listener's kind. */
    public final void confirmChanged(int kind) {
        if (AppUtils.isActivityGone(this)) {
            return;
        }
        DialogHost.show(Dialogs.newMessageDialog("dialog_confirm_changed", null, null, getString(R.string.confirm_changed),
                        null, getString(android.R.string.ok), getString(android.R.string.cancel), null, 402),
                getSupportFragmentManager(), "dialog_confirm_changed", this, new DialogResultListener(this, kind));
    }

    /** Stops the pull-to-refresh spinner. */
    public final void stopRefreshing() {
        grid.hideRefreshIndicator();
    }

    @Override
    public void onItemClick(ItemHolder holder, int position, GameItem item) {
        item.selected = !item.selected;
        changed = true;
        holder.adapter.d(position);
    }

    @Override
    public void onItemsChanged() {
        if (changed) {
            confirmChanged(2);
        } else {
            reload(false);
        }
    }

    @Override
    public void onBackPressed() {
        if (changed) {
            confirmChanged(0);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done_all) {
            // Repeated taps are ignored while a save is running.
            if (saveTask == null || saveTask.isFinished()) {
                saveTask = AsyncRunner.start(new AppUtils.Work<Object>() {
                    @Override
                    public void execute(AppUtils.Job<Object> job) {
                        synchronized (grid.items) {
                            saveItems(grid.items, (TaskHandle) job);
                        }
                        App.logEventWithParam("click_button", "action_name", "save_by_" + getScreenName());
                    }
                }, new AppUtils.ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        if (!AppUtils.isActivityGone(CheckGridActivity.this)) {
                            setResult(RESULT_OK);
                            finishAfterTransition();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        AppUtils.logError(e);
                        if (!AppUtils.isActivityGone(CheckGridActivity.this)) {
                            showMessage(R.string.failed_process);
                        }
                    }
                }, 10, 250L, 0L, 250L);
            }
            return true;
        }
        if (item.getItemId() == android.R.id.home && changed) {
            confirmChanged(0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            changed = savedInstanceState.getBoolean("changed");
        }
    }

    @Override
    public void onDestroy() {
        if (saveTask != null) {
            saveTask.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("changed", changed);
        super.onSaveInstanceState(outState);
    }
}
