/*
 * Maps CheckGridActivity's hooks onto the white list's names and casts the task handle to
 * callback.ResultCallback for loading and saving. It also exposes the repository and menu
 * registration under its own names. It keeps a GamePreferences on the games file for the subclass.
 */
package base;

import android.os.Bundle;

import androidx.core.view.MenuProvider;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;

import callback.ResultCallback;
import data.AppRepository;
import prefs.GamePreferences;
import tasks.TaskHandle;

/**
 * The white list's face of CheckGridActivity: its hooks under the names it uses, and the games
 * preference file it saves to.
 */
public abstract class BaseListActivity extends CheckGridActivity {
    /**
     * Set in onCreate before super.onCreate, so it is ready before the grid and the edit start in
     * the parent classes.
     */
    public GamePreferences gameSharedPref;

    public abstract String getTag();

    public abstract int getTitleResId();

    public abstract int getLayoutResId();

    public abstract void loadItems(ResultCallback callback, boolean refresh);

    public abstract void saveWhiteList(List items, ResultCallback callback);

    @Override
    public final String getScreenName() {
        return getTag();
    }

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
        // The handle is cast to callback.ResultCallback, so a handle that does not implement it
        // throws here.
        loadItems((ResultCallback) task, refresh);
    }

    @Override
    public final void saveItems(List items, TaskHandle task) {
        // The list goes to saveWhiteList unchanged; unlike the games editor, no flags are copied
        // first.
        saveWhiteList(items, task);
    }

    public final AppRepository getRepository() {
        return gameRepository();
    }

    /** addMenuProvider */
    public final void registerCallback(MenuProvider provider, LifecycleOwner owner) {
        // The provider stays registered only while the owner's lifecycle lasts.
        addMenuProvider(provider, owner);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        gameSharedPref = new GamePreferences(this);
        super.onCreate(savedInstanceState);
    }
}
