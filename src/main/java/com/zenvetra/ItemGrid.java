/*
 * Builds and drives a searchable grid of items inside a host activity. onCreate sets up the
 * layout, RecyclerView, adapter, click handlers and pull-to-refresh, and restores saved items;
 * onStart fetches only when items is still empty. fetchItems runs loadItems on an asynchronous
 * job, and on success it replaces the contents of items and refreshes the adapter. The options
 * menu adds a search view that fills the adapter's filtered list from normalized titles, and it
 * refuses to act while isBusy reports work. items survives recreation under the "items" key, and
 * onDestroy cancels any load.
 */
package com.zenvetra;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.c.b.u;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A screen's searchable grid of items; ItemSelectActivity and the other version's GridActivity
 * hand their lifecycle on to it. The host supplies loading, click handling, the view type, the
 * screen name and the action bar. items survives recreation through onSaveInstanceState.
 */
public abstract class ItemGrid {
    final Activity activity;
    /**
     * The same list object lives as long as this grid. The adapter gets it in onCreate, and
     * restores and loads only change its contents, so the adapter never needs a new list.
     */
    public final List<ItemInfo> items = Collections.synchronizedList(new ArrayList<ItemInfo>());

    /**
     * Null until the first fetch; isLoading reads it so that only one load runs at a time.
     */
    private AppUtils.Job<List<ItemInfo>> loadTask = null;

    protected ItemGrid(Activity activity) {
        this.activity = activity;
    }

    protected abstract void onItemClicked(ItemGridAdapter adapter, int position, ItemInfo item);

    protected abstract int getTitleId();

    protected abstract void reloadData();

    /**
     * Called from the job's work with the flag given to fetchItems: true from onStart, false from
     * ItemEdit's reload paths.
     */
    protected abstract void loadItems(AppUtils.Job<List<ItemInfo>> job, boolean reload);

    /**
     * Returned for every position by the adapter override set up in onCreate.
     */
    protected abstract int getItemViewType();

    protected abstract String getScreenName();

    /**
     * Sets the toolbar as the action bar, with an up arrow and the title.
     */
    protected abstract void setUpActionBar(Toolbar toolbar, int titleId);

    protected abstract void showErrorMessage(int id);

    /**
     * The handle of a load, given to loadItems.
     */
    protected AppUtils.Job newJob() {
        // A raw Job, passed unchanged to executeAsync by fetchItems.
        return new AppUtils.Job(250, 0);
    }

    public void onCreate(final Bundle savedInstanceState) {
        AppUtils.logCaller();

        // Must come first, because the toolbar, list and swipe_refresh views looked up below can
        // only be found after this content is set.
        activity.setContentView(R.layout.select);

        // Window transitions need Lollipop or later and are skipped in performance mode. The
        // system bar backgrounds are excluded so they do not fade with the content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!Settings.isImportantPerformance()) {
                final Window window = activity.getWindow();

                final Fade enterFade = new Fade();
                enterFade.excludeTarget(android.R.id.navigationBarBackground, true);
                enterFade.excludeTarget(android.R.id.statusBarBackground, true);
                window.setEnterTransition(enterFade);

                final Fade exitFade = new Fade();
                exitFade.excludeTarget(android.R.id.navigationBarBackground, true);
                exitFade.excludeTarget(android.R.id.statusBarBackground, true);
                window.setExitTransition(exitFade);
            }
        }

        final Toolbar toolbar = activity.findViewById(R.id.toolbar);
        setUpActionBar(toolbar, getTitleId());

        final Resources res = activity.getResources();

        final RecyclerView grid = activity.findViewById(android.R.id.list);

        // Lets the RecyclerView skip measuring itself again when only the adapter's contents
        // change.
        grid.setHasFixedSize(true);

        final App app = App.getInstance();
        // Without the app instance onCreate stops here, so no layout manager, adapter, restore or
        // pull listener is set; notifyDataChanged then finds no adapter and does nothing.
        if (app == null) return;

        // The column count comes from a resource, so it can differ by device configuration.
        grid.setLayoutManager(new GridLayoutManager(app, res.getInteger(R.integer.item_grid_col_size)));

        // Both listeners capture this reference instead of the view, and each returns early once
        // the reference has been cleared.
        final WeakReference<RecyclerView> gridRef = new WeakReference<>(grid);

        // The grid is held weakly. Positions index adapter.getVisibleItems(), which may be the
        // search-filtered list, so each position is bounds-checked against that list. Negative or
        // stale positions are ignored.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AppUtils.logCaller();

                if (AppUtils.isActivityGone(activity)) return;

                final RecyclerView grid = gridRef.get();
                if (grid == null) return;

                final ItemGridAdapter adapter = (ItemGridAdapter) grid.getAdapter();
                if (adapter == null) return;

                final List<ItemInfo> items = adapter.getVisibleItems();
                // The position indexes the visible list, so with a search active onItemClicked
                // gets a filtered position. If a query leaves 3 of 10 items, tapping the second
                // one shown passes position 1 and that item, even when it sits at index 7 of
                // items.
                final int position = RecyclerView.e(view);
                if (position >= 0 && position < items.size()) {
                    final ItemInfo item = items.get(position);

                    ItemGrid.this.onItemClicked(adapter, position, item);
                }
            }
        };

        // Shows the key as a toast only when the title equals it. It always returns false, so
        // the long press is never consumed.
        final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                AppUtils.logCaller();

                if (AppUtils.isActivityGone(activity)) return false;

                final RecyclerView grid = gridRef.get();
                if (grid == null) return false;

                final ItemGridAdapter adapter = (ItemGridAdapter) grid.getAdapter();
                if (adapter == null) return false;

                final List<ItemInfo> items = adapter.getVisibleItems();
                final int position = RecyclerView.e(view);
                if (position >= 0 && position < items.size()) {
                    final ItemInfo item = items.get(position);

                    // Items with no title never show a toast.
                    if (TextUtils.isEmpty(item.title)) return false;

                    if (TextUtils.equals(item.title, item.key)) {
                        final App app = App.getInstance();
                        if (app == null) return false;

                        AppUtils.showToastText(app, item.key);
                    }
                }

                return false;
            }
        };

        grid.setAdapter(
                new ItemGridAdapter(app, res, items, clickListener, longClickListener,
                        activity.getLayoutInflater(), getScreenName(), R.drawable.ic_image_gray_48dp) {
                    // Every position gets the same view type, chosen by the subclass.
                    @Override
                    public int getItemViewType(final int position) {
                        return ItemGrid.this.getItemViewType();
                    }
                });

        boolean hasItems = false;
        // Restored items skip the spinner, and onStart then skips the fetch because the list is
        // not empty.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            final ArrayList<ItemInfo> savedItems = savedInstanceState.getParcelableArrayList("items");

            if (savedItems != null) {
                // addAll appends, so this expects items to be empty here, as it is in a freshly
                // created grid.
                items.addAll(savedItems);

                // Finds the adapter set above, so restored items appear at once.
                notifyDataChanged();

                hasItems = true;
            }
        }

        final SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppUtils.logCaller();

                if (AppUtils.isActivityGone(activity)) return;

                // The pull goes to the host's reloadData rather than straight to fetchItems, so
                // the host decides whether and when to fetch.
                reloadData();
            }
        });

        // The spinner shows from creation until the first load's onSuccess or onError hides it.
        if (!hasItems) swipeRefresh.setRefreshing(true);
    }

    public boolean onCreateOptionsMenu(final Menu menu) {
        AppUtils.logCaller();

        activity.getMenuInflater().inflate(R.menu.select, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);

        // Returning false refuses the expand or collapse, so the search state cannot change while
        // items are loading.
        searchItem.setOnActionExpandListener(
                new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(final MenuItem menuItem) {
                        AppUtils.logCaller();

                        if (AppUtils.isActivityGone(activity)) return false;

                        final ItemGridAdapter adapter = getGridAdapter();
                        if (adapter == null) return false;

                        // The collapse listener below undoes this by clearing filtered, setting it
                        // to null and notifying the adapter.
                        adapter.initFilteredList();

                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(final MenuItem menuItem) {
                        AppUtils.logCaller();

                        if (AppUtils.isActivityGone(activity)) return false;

                        final ItemGridAdapter adapter = getGridAdapter();
                        if (adapter == null) return false;

                        AppUtils.logCaller();

                        // filtered may already be null, in which case collapse changes nothing but
                        // is still allowed.
                        if (adapter.filtered != null) {
                            adapter.filtered.clear();
                            adapter.filtered = null;
                            adapter.notifyDataSetChanged();
                        }

                        return true;
                    }
                });

        final SearchView searchView =
                (SearchView) searchItem.getActionView();

        searchView.setSaveEnabled(true);

        searchView.setOnQueryTextListener(
                new SearchView.c_2() {
                    // Lives as long as this listener, so "click_button" is logged once per
                    // options-menu creation, on the first query.
                    String lastQuery = null;

                    @Override
                    public boolean a(final String query) {
                        AppUtils.logValue(query);

                        if (AppUtils.isActivityGone(activity)) return false;

                        final ItemGridAdapter adapter = getGridAdapter();
                        if (adapter == null) return false;

                        if (lastQuery == null) {
                            App.logEventWithParam("click_button", "class_name", getScreenName());
                        }

                        // A repeated query returns early and does not filter again.
                        if (TextUtils.equals(lastQuery, query)) return false;
                        lastQuery = query;

                        // Run before each new query. If filtered is still null afterwards, the
                        // query is recorded in lastQuery but nothing is filtered or redrawn.
                        adapter.initFilteredList();

                        if (adapter.searchBuffer == null) {
                            // Created once and kept on the adapter; normalizeKey receives it with
                            // every call below.
                            adapter.searchBuffer = new StringBuilder();
                        }
                        // The normalized query is already an immutable String, so reusing
                        // searchBuffer for the titles below cannot change it.
                        final String normalizedQuery = ItemGridAdapter.normalizeKey(query, adapter.searchBuffer);
                        AppUtils.logValues(query, normalizedQuery);

                        if (adapter.filtered != null) {
                            adapter.filtered.clear();
                            // An empty normalized query shows every item.
                            if (TextUtils.isEmpty(normalizedQuery)) {
                                adapter.filtered.addAll(adapter.items);
                            } else {
                                // Matching is substring containment of normalized strings: a query
                                // normalized to "ab" keeps a title normalized to "cabd" but not
                                // one normalized to "acb".
                                for (final ItemInfo item : adapter.items) {
                                    // Normalized titles are cached on the item for later queries.
                                    String searchKey = item.searchKey;
                                    if (searchKey == null) {
                                        searchKey = ItemGridAdapter.normalizeKey(item.title, adapter.searchBuffer);
                                    }
                                    // Stored on every pass, whether the item matches or not.
                                    // Because the key is only computed while it is null, a later
                                    // change to title keeps the old key.
                                    item.searchKey = searchKey;
                                    if (searchKey.contains(normalizedQuery)) {
                                        adapter.filtered.add(item);
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }

                        // Every path through this method returns false.
                        return false;
                    }
                });

        return true;
    }

    public void onStart() {
        AppUtils.logCaller();

        // Fetches only when nothing was restored or loaded earlier.
        if (items.size() == 0) {
            // Passes reload true, unlike the false used by ItemEdit's reloads.
            fetchItems(true);
        }
    }

    /**
     * Returns false when there is no app instance; the host then skips its super.onDestroy.
     */
    public boolean onDestroy() {
        AppUtils.logCaller();

        // The load is cancelled first so that a late result is not delivered. onSuccess also
        // checks isActivityGone for the same reason.
        loadTask = AppUtils.cancelJob(loadTask);

        final App app = App.getInstance();
        if (app == null) {
            return false;
        }

        try {
            // Any Throwable from this call is logged and swallowed, so onDestroy still returns
            // true.
            u.a(app).a(getScreenName());
        } catch (final Throwable e) {
            AppUtils.logError(e);
        }

        return true;
    }

    public void onResume() {
        AppUtils.logCaller();

        final App app = App.getInstance();
        if (app == null) {
            return;
        }

        // Unlike in onDestroy, a failure in this call is not caught.
        u.a(app).c(getScreenName());
    }

    public void onPause() {
        AppUtils.logCaller();

        final App app = App.getInstance();
        if (app == null) {
            return;
        }

        // Same call pattern as onResume, and also not caught.
        u.a(app).b(getScreenName());
    }

    public void onSaveInstanceState(final Bundle outState) {
        AppUtils.logCaller();

        // Copied into a plain ArrayList because putParcelableArrayList needs one and the
        // synchronized wrapper is not.
        outState.putParcelableArrayList("items", new ArrayList<>(items));
    }

    /**
     * Only one load runs at a time; a call made while a load is running is ignored.
     */
    public final void fetchItems(final boolean reload) {
        AppUtils.logCaller();

        if (isBusy()) return;

        // Shown before the job starts, so every accepted fetch shows the spinner until its
        // onSuccess or onError hides it, unless the activity has gone by then.
        showRefreshIndicator();

        loadTask = AppUtils.executeAsync(newJob(),
                new AppUtils.Work<List<ItemInfo>>() {
                    @Override
                    public void execute(final AppUtils.Job<List<ItemInfo>> job) {
                        AppUtils.logCaller();

                        // reload is captured from the fetchItems call that created this work.
                        loadItems(job, reload);
                    }
                },

                new AppUtils.ResultCallback() {
                    @Override
                    public void onSuccess(final Object param) {
                        // param is used as a List<ItemInfo>; null is allowed and handled below.
                        final List<ItemInfo> items = (List<ItemInfo>) param;

                        AppUtils.logCaller();

                        // Checked before any view lookup, since the activity may have gone while
                        // the job ran.
                        if (AppUtils.isActivityGone(activity)) return;

                        hideRefreshIndicator();

                        // A null result leaves the current items unchanged. Otherwise the contents
                        // are replaced in place, and the list object itself is kept.
                        if (items != null) {
                            // Clearing first makes items equal the new result exactly: 5 current
                            // items and a 3-item result leave 3.
                            ItemGrid.this.items.clear();
                            ItemGrid.this.items.addAll(items);

                            notifyDataChanged();
                        }
                    }

                    @Override
                    public void onError(final Exception e) {
                        AppUtils.logError(e);

                        if (AppUtils.isActivityGone(activity)) return;

                        hideRefreshIndicator();

                        // The current items stay on screen after an error; only the message and
                        // the hidden spinner mark it.
                        showErrorMessage(R.string.failed_process);
                    }
                },

                0, 250, 250);
    }

    /**
     * A null task, as before the first fetch, counts as not loading.
     */
    protected boolean isLoading() {
        return loadTask != null && !loadTask.isFinished();
    }

    /**
     * Whether the host is loading or saving; by default only the load counts.
     */
    protected boolean isBusy() {
        // fetchItems and getGridAdapter both go through this, so an override that also reports
        // saving blocks new loads and all search actions during a save.
        return isLoading();
    }

    // Returns null while items are still loading.
    private ItemGridAdapter getGridAdapter() {
        // Every search listener treats this null as refusal and returns false.
        if (isBusy()) return null;

        // Looked up by id on each call rather than kept in a field.
        return (ItemGridAdapter) ((RecyclerView) activity.findViewById(android.R.id.list)).getAdapter();
    }

    private void showRefreshIndicator() {
        AppUtils.logCaller();

        final SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.swipe_refresh);
        // The check avoids calling setRefreshing when the state is already correct.
        if (!swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }
    }

    public final void hideRefreshIndicator() {
        AppUtils.logCaller();

        final SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.swipe_refresh);
        // Also called from ItemEdit when a reload is declined.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Called after a restore and after each successful load. The whole data set is refreshed
     * because any number of items may have changed.
     */
    protected final void notifyDataChanged() {
        AppUtils.logCaller();

        final RecyclerView grid = activity.findViewById(android.R.id.list);

        final RecyclerView.Adapter adapter = grid.getAdapter();
        // Does nothing before the adapter is set.
        if (adapter == null) return;

        adapter.notifyDataSetChanged();
    }
}
