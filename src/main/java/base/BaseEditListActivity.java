/*
 * Maps CheckGridActivity's hooks onto the games editor's names and casts the task handle to
 * callbacks.ResultCallback for loading and saving. Before a save, each item's checked flag is
 * overwritten from selected, and then sortGames receives the whole list with the handle.
 */
package base;

import java.util.List;

import callbacks.ResultCallback;
import data.AppRepository;
import tasks.TaskHandle;

/**
 * The games editor's face of CheckGridActivity: its hooks under the names it uses. Its items tell
 * their state in checked, which the save reads.
 */
public abstract class BaseEditListActivity extends CheckGridActivity {

    public abstract int getTitleResId();

    public abstract int getLayoutResId();

    public abstract void loadItems(ResultCallback callback, boolean refresh);

    public abstract void sortGames(List items, ResultCallback callback);

    @Override
    public final int getTitleRes() {
        return getTitleResId();
    }

    @Override
    public final int getItemLayout() {
        return getLayoutResId();
    }

    @Override
    public final void loadItems(TaskHandle task, boolean refresh) {
        // The TaskHandle the grid supplies must also implement callbacks.ResultCallback, or this
        // cast throws.
        loadItems((ResultCallback) task, refresh);
    }

    @Override
    public final void saveItems(List items, TaskHandle task) {
        // Every item must be a models.GameItem. checked is overwritten for all of them, not only
        // those the user changed.
        for (Object item : items) {
            ((models.GameItem) item).checked = ((models.GameItem) item).selected;
        }
        sortGames(items, task);
    }

    public final AppRepository getGameRepository() {
        return gameRepository();
    }
}
