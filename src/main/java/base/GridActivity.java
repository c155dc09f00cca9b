/*
 * Hosts an ItemGrid and turns its hooks into abstract methods for subclasses: taps, reloads,
 * loading, layout, title and screen name. Every activity lifecycle call is passed on to the grid,
 * after the framework's call on the way up and before it on the way down. The repository is
 * created once per screen, on first use. Load jobs are TaskHandles with a start delay of 250 and a
 * timeout of 0.
 */
package base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;

import com.zenvetra.AppUtils;
import com.zenvetra.ItemGrid;
import com.zenvetra.ItemGridAdapter;
import com.zenvetra.ItemInfo;

import java.util.List;

import data.AppRepository;

import holders.ItemHolder;

import items.GameItem;

import tasks.TaskHandle;

/**
 * A screen with a searchable grid of items (the first version's ItemSelectActivity), on the shared
 * ItemGrid. Subclasses load the items, handle taps and name the layout, title and screen.
 */
public abstract class GridActivity extends BaseActivity {
    private AppRepository repository = null;
    /**
     * Package-private so that CheckGridActivity can pass this same grid to its edit.
     */
    final ItemGrid grid = new ItemGrid(this) {
        @Override
        protected void onItemClicked(ItemGridAdapter adapter, int position, ItemInfo item) {
            // A new ItemHolder wraps the adapter on every tap, so holders are not kept.
            onItemClick(new ItemHolder(adapter), position, item);
        }

        @Override
        protected int getTitleId() {
            return getTitleRes();
        }

        @Override
        protected void reloadData() {
            onItemsChanged();
        }

        @Override
        protected void loadItems(AppUtils.Job<List<ItemInfo>> job, boolean reload) {
            // The job comes from newJob below, which is why the cast to TaskHandle holds.
            GridActivity.this.loadItems((TaskHandle) (AppUtils.Job) job, reload);
        }

        @Override
        protected int getItemViewType() {
            return getItemLayout();
        }

        @Override
        protected String getScreenName() {
            return GridActivity.this.getScreenName();
        }

        @Override
        protected void setUpActionBar(Toolbar toolbar, int titleId) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            // With no action bar, the title and the up arrow are not set, and nothing fails.
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(getString(titleId));
            }
        }

        @Override
        protected void showErrorMessage(int id) {
            showMessage(id);
        }

        @Override
        protected AppUtils.Job newJob() {
            return new TaskHandle(250L, 0L);
        }
    };

    public abstract int getItemLayout();

    /**
     * Runs off the main thread; delivers the items to the handle.
     */
    public abstract void loadItems(TaskHandle result, boolean reload);

    public abstract void onItemClick(ItemHolder binding, int position, GameItem item);

    /**
     * Pull to refresh.
     */
    public abstract void onItemsChanged();

    public abstract String getScreenName();

    public abstract int getTitleRes();

    /**
     * Loads the items again unless a load is running.
     */
    public void reload(boolean reload) {
        grid.fetchItems(reload);
    }

    public AppRepository gameRepository() {
        // Created on the first call and reused for the rest of the screen's life.
        if (repository == null) {
            repository = new AppRepository(this);
        }
        return repository;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The grid is set up after the base class has started the launcher's reporter.
        grid.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The grid builds the whole options menu, and its return value decides whether the menu is
        // shown.
        return grid.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
        grid.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        grid.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        grid.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The grid's state goes into the bundle before the framework saves the view state.
        grid.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The grid is torn down before the base stops the reporter and dismisses the dialog.
        grid.onDestroy();
        super.onDestroy();
    }
}
