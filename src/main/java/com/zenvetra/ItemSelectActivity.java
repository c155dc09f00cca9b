/*
 * Adapts an ItemGrid to an activity. The grid is an anonymous subclass whose hooks call this
 * class's abstract methods. Lifecycle and menu events are forwarded to the grid, and protected
 * helpers expose its fetch, refresh and notify operations to subclasses.
 */
package com.zenvetra;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import java.util.List;

/**
 * Base class for screens that show items in a searchable grid (ItemGrid). Subclasses supply
 * loading, click handling, the view type and the screen name. items survives recreation through
 * onSaveInstanceState.
 */
public abstract class ItemSelectActivity extends LauncherActivity {
    /**
     * The grid is built in a field initializer, before any constructor body runs. Each hook it
     * calls is routed to the matching method here, except the action-bar setup, which is done
     * directly on this activity.
     */
    final ItemGrid grid = new ItemGrid(this) {
        @Override
        protected void onItemClicked(ItemGridAdapter adapter, int position, ItemInfo item) {
            ItemSelectActivity.this.onItemClicked(adapter, position, item);
        }

        @Override
        protected int getTitleId() {
            return ItemSelectActivity.this.getTitleId();
        }

        @Override
        protected void reloadData() {
            ItemSelectActivity.this.reloadData();
        }

        @Override
        protected void loadItems(AppUtils.Job<List<ItemInfo>> job, boolean reload) {
            ItemSelectActivity.this.loadItems(job, reload);
        }

        @Override
        protected int getItemViewType() {
            return ItemSelectActivity.this.getItemViewType();
        }

        @Override
        protected String getScreenName() {
            return ItemSelectActivity.this.getScreenName();
        }

        @Override
        protected void setUpActionBar(Toolbar toolbar, int titleId) {
            setSupportActionBar(toolbar);

            final ActionBar actionBar = getDelegate().getSupportActionBar();
            if (actionBar != null) {
                actionBar.a(true);

                actionBar.a(titleId);
            }
        }

        @Override
        protected void showErrorMessage(int id) {
            ItemSelectActivity.this.showErrorMessage(id);
        }

        @Override
        protected boolean isBusy() {
            return ItemSelectActivity.this.isLoading();
        }
    };
    /**
     * This alias relies on declaration order: it is initialized after grid, and both point at the
     * same list the grid fills and saves.
     */
    protected final List<ItemInfo> items = grid.items;

    protected abstract void onItemClicked(ItemGridAdapter adapter, int position, ItemInfo item);

    protected abstract int getTitleId();

    protected abstract void reloadData();

    protected abstract void loadItems(AppUtils.Job<List<ItemInfo>> job, boolean reload);

    protected abstract int getItemViewType();

    protected abstract String getScreenName();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The grid restores from the same Bundle after the base activity has run its own onCreate.
        grid.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return grid.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
        grid.onStart();
    }

    @Override
    protected void onDestroy() {
        if (grid.onDestroy()) {
            super.onDestroy();
        }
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
    protected void onSaveInstanceState(final Bundle outState) {
        grid.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * The reload flag is passed to the grid's fetch.
     */
    protected final void fetchItems(final boolean reload) {
        grid.fetchItems(reload);
    }

    protected boolean isLoading() {
        return grid.isLoading();
    }

    protected final void hideRefreshIndicator() {
        grid.hideRefreshIndicator();
    }

    protected final void notifyDataChanged() {
        grid.notifyDataChanged();
    }
}
