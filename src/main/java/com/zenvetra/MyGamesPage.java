/*
 * Shows the user's games as a grid that can be launched, reordered by dragging and managed through
 * a popup menu on each tile. loadGames builds the list on a worker through AppUtils.executeAsync:
 * sorted games from the package monitor, optional ad tiles and a trailing "plus" tile. setItems
 * then diffs that result into the single shared items list, which the adapter, the click handlers
 * and the drag callback all read by position. onBecomeVisible registers package-event callbacks
 * that reload or rebind the grid, and onBecomeHidden cancels the running load and unregisters
 * them, so the two calls are meant to come in pairs. Drag moves and menu deletions write their
 * changes back through the package monitor and the app preferences.
 */
package com.zenvetra;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyGamesPage extends Page {
    /**
     * TAG serves as this page's cache key, as the source tag passed to launchAd, and as the tag
     * given to the adapter.
     */
    static final String TAG = "MyGamesPage";

    /**
     * Returns a fresh page with no arguments, so its items come only from a saved bundle in
     * onCreate or from later loads.
     */
    static MyGamesPage newInstance() {
        AppUtils.logCaller();
        return new MyGamesPage();
    }

    @Override
    final int getLayoutId() {
        // The layout has to contain a RecyclerView with id android.R.id.list and a
        // SwipeRefreshLayout with id swipe_refresh. onCreateView looks up both, and setItems and
        // the update callback find the list again through S.
        return R.layout.page_items;
    }

    /**
     * The title of the trailing "plus" tile. It is read on a worker thread, so it comes from the
     * application's resources.
     */
    private static String getPlusTitle() {
        // When no App instance exists, the plus tile gets an empty title rather than failing the
        // whole load.
        final App app = App.getInstance();
        return app == null ? "" : app.getString(R.string.edit_games);
    }

    @Override
    final String getCacheKey() {
        // The key is the constant TAG, so it is the same for every instance of this page.
        return TAG;
    }

    /**
     * Handle to the most recent load started by loadGames. loadGames starts no new load while this
     * one is unfinished, and onBecomeHidden cancels it and stores whatever cancelJob returns.
     */
    private AppUtils.Job<List<ItemInfo>> loadTask = null;

    /**
     * One list instance lasts for the page's lifetime. It is handed to the adapter once and later
     * refilled in place by setItems, so the adapter, the click handlers and the drag callback all
     * index the same data.
     */
    private final List<ItemInfo> items = Collections.synchronizedList(new ArrayList<>());

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState)
    {
        AppUtils.logCaller();
        // The method returns early with a bare view if there is no host activity or no App. In
        // those cases the grid gets no layout manager or adapter, and pull-to-refresh is never
        // wired.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        }
        final LauncherActivity activity = getHostActivity();
        if (activity == null) {
            return view;
        }
        final Resources r = activity.getResources();
        final RecyclerView recyclerView = view.findViewById(android.R.id.list);
        // Content changes are declared not to change the RecyclerView's own size.
        recyclerView.setHasFixedSize(true);
        final App app = App.getInstance();
        if (app == null) {
            return view;
        }
        // The column count is read from the item_grid_col_size resource rather than fixed in code,
        // and the App instance serves as the context.
        final GridLayoutManager layoutManager =
                new GridLayoutManager(app, r.getInteger(R.integer.item_grid_col_size));
        // Every position takes a span of 1, so ads and the plus tile each fill one cell like a
        // game. With 4 columns, 9 tiles fill two full rows and the first cell of a third.
        layoutManager.g = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                return 1;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        Settings.isMyGamesBoostCount();
        // The listeners reach the RecyclerView only through a weak reference, so the handlers
        // stored in the adapter do not by themselves keep the view alive.
        final WeakReference<RecyclerView> recyclerRef = new WeakReference<>(recyclerView);
        // The adapter is built over the shared items list itself, not a copy. Its anonymous
        // subclass below picks the tile layout for each position.
        final ItemGridAdapter adapter =
                new ItemGridAdapter(app, r, items,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppUtils.logCaller();
                                if (L) return;
                                // Any open item popup is closed before acting. The clicked tile is
                                // then resolved from the view through findGameAt, and taps that
                                // resolve to no item do nothing.
                                dismissItemMenu();
                                final ItemInfo item =
                                        LauncherActivity.findGameAt(recyclerRef, items, view);
                                if (item == null) return;
                                final LauncherActivity activity = getHostActivity();
                                if (activity == null) return;
                                // Dispatch is by type. The plus tile opens game editing and logs
                                // the event, an ad tile goes to launchAd tagged with TAG, and any
                                // other tile is launched with a boost or directly, depending on
                                // Settings.isBoostTimingLaunchGame().
                                if ("plus".equals(item.type)) {
                                    activity.openEditGames();
                                    App.logEventWithParam(
                                            "click_button", "action_name", "edit_by_my_games");
                                } else if ("ad".equals(item.type)) {
                                    activity.launchAd(item, TAG);
                                } else if (Settings.isBoostTimingLaunchGame()) {
                                    activity.boostAndLaunch(item);
                                    // After a launch, the tile's in-memory selected flag is
                                    // cleared and its count rises by one. Nothing is redrawn here,
                                    // and the next load sets selected again for every game from
                                    // the stored launch times.
                                    item.selected = false;
                                    item.count++;
                                } else {
                                    activity.launchGame(item);
                                    item.selected = false;
                                    item.count++;
                                }
                            }}, new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                AppUtils.logCaller();
                                // onLongClick returns false on every path, including the one that
                                // schedules the menu.
                                if (L) return false;
                                final ItemInfo item =
                                        LauncherActivity.findGameAt(recyclerRef, items, view);
                                if (item == null) return false;
                                // The plus tile never gets a menu.
                                if ("plus".equals(item.type)) {
                                    return false;
                                }
                                AppUtils.logCaller();
                                // The anchor view is held weakly across the asynchronous check. If
                                // the view has been collected by the time the result arrives, no
                                // menu appears.
                                final WeakReference<View> viewRef = new WeakReference<>(view);
                                // the uninstall entry is offered only when the check below succeeds
                                AppUtils.executeAsync(
                                        new AppUtils.Work<Void>() {
                                            @Override
                                            public final void execute(AppUtils.Job<Void> job) {
                                                // The check runs inside the executor's work. It
                                                // marks the job failed when there is no App or
                                                // package monitor, or when no launcher activity is
                                                // found for item.key; otherwise it sets a null
                                                // result.
                                                final App app = App.getInstance();
                                                if (app == null) {
                                                    job.failed = true;
                                                    return;
                                                } else if (app.packageMonitor == null) {
                                                    job.failed = true;
                                                    return;
                                                }
                                                // For a key with no launcher activity the query
                                                // returns a list of size 0, so the job is marked
                                                // failed.
                                                if (BoostManager.queryLauncherActivities(
                                                        app, item.key).size() == 0) {
                                                    job.failed = true;
                                                } else {
                                                    job.setResult(null);
                                                }
                                            }
                                        },
                                        new AppUtils.ResultCallback() {
                                            @Override
                                            public final void onSuccess(Object result) {
                                                AppUtils.logCaller();
                                                AppUtils.logCaller();
                                                // Any earlier popup is closed before itemMenu is
                                                // replaced, so dismissItemMenu always reaches the
                                                // newest one.
                                                dismissItemMenu();
                                                final LauncherActivity activity = getHostActivity();
                                                // The host activity and the anchor are checked again
                                                // here because this result arrives some time after
                                                // the long press.
                                                if (activity == null) return;
                                                final View anchor = viewRef.get();
                                                if (anchor == null) return;
                                                itemMenu = new PopupMenu(
                                                        activity, anchor);
                                                itemMenu.a(
                                                        R.menu.game);
                                                final Menu menu = itemMenu.a;
                                                // The add-boost-shortcut entry stays only for tiles
                                                // of type "app"; ad tiles and any other type lose
                                                // it.
                                                if (!"app".equals(item.type)) {
                                                    menu.removeItem(
                                                            R.id.action_add_boost_shortcut);
                                                }
                                                itemMenu.c =
                                                        new PopupMenu.OnMenuItemClickListener() {
                                                            @Override
                                                            public final boolean onMenuItemClick(MenuItem mi) {
                                                                AppUtils.logCaller();
                                                                if (L)
                                                                    return false;
                                                                final int id = mi.getItemId();
                                                                // onMenuItemClick returns false whatever entry was
                                                                // chosen.
                                                                switch (id) {
                                                                    case R.id.action_add_boost_shortcut: {
                                                                        AppUtils.logCaller();
                                                                        final LauncherActivity activity = getHostActivity();
                                                                        // Creating a shortcut needs MainActivity itself;
                                                                        // under any other host activity, choosing this entry
                                                                        // only logs.
                                                                        if (activity instanceof MainActivity) {
                                                                            AppUtils.logValues(item.key, item.subcategory);
                                                                            ((MainActivity)activity)
                                                                                .showAddShortcutDialog(item.key, item.subcategory);
                                                                        }
                                                                        break;
                                                                    }
                                                                    case R.id.action_app_info: {
                                                                        final LauncherActivity activity = getHostActivity();
                                                                        if (activity != null) {
                                                                            // On an ad tile, app info sends the user to the ad
                                                                            // through launchAd instead of the settings screen.
                                                                            if ("ad".equals(item.type)) {
                                                                                activity.launchAd(item, TAG);
                                                                            } else {
                                                                                final App app = App.getInstance();
                                                                                if (app == null) break;
                                                                                // The package URI is built from item.key, so the key
                                                                                // com.example.game gives package:com.example.game,
                                                                                // and that picks which app's details page opens.
                                                                                final Uri uri = Uri.fromParts(
                                                                                        "package", item.key, null);
                                                                                final Intent intent = new Intent(
                                                                                        "android.settings.APPLICATION_DETAILS_SETTINGS",
                                                                                        uri);
                                                                                // The intent is started from the App context rather
                                                                                // than from an activity, and Android requires
                                                                                // FLAG_ACTIVITY_NEW_TASK for that.
                                                                                intent.addFlags(
                                                                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                // A failed start shows failed_process, but the click
                                                                                // event is logged either way.
                                                                                if (!AppUtils.startActivitySafe(app, intent)) {
                                                                                    activity.showErrorMessage(R.string.failed_process);
                                                                                }
                                                                                final Bundle data = new Bundle();
                                                                                data.putString("action_name", "item_menu_app_info");
                                                                                data.putString("package_name", item.key);
                                                                                App.logEvent("click_button", data);
                                                                            }
                                                                        }
                                                                        break;
                                                                    }
                                                                    case R.id.action_uninstall: {
                                                                        final LauncherActivity activity = getHostActivity();
                                                                        if (activity != null) {
                                                                            final Uri uri = Uri.fromParts(
                                                                                    "package", item.key, null);
                                                                            // Uninstall sends ACTION_DELETE with the package URI
                                                                            // from the host activity, and the system's own
                                                                            // uninstall confirmation takes over from there. A
                                                                            // failed start shows failed_process, and the event
                                                                            // is still logged.
                                                                            if (!AppUtils.startActivitySafe(
                                                                                    activity,
                                                                                    new Intent(Intent.ACTION_DELETE, uri)))
                                                                            {
                                                                                activity.showErrorMessage(R.string.failed_process);
                                                                            }
                                                                            final Bundle data = new Bundle();
                                                                            data.putString("action_name", "item_menu_uninstall");
                                                                            data.putString("package_name", item.key);
                                                                            App.logEvent("click_button", data);
                                                                        }
                                                                        break;
                                                                    }
                                                                    case R.id.action_delete: {
                                                                        final LauncherActivity activity = getHostActivity();
                                                                        if (activity != null) {
                                                                            // Any dialog still held in dialog is
                                                                            // dismissed before it is replaced, so at most one
                                                                            // stays on screen.
                                                                            AppUtils.dismissQuietly(dialog);
                                                                            dialog = null;
                                                                            // The confirmation dialog uses the AppTheme_Dialog
                                                                            // style and the confirm_delete_from_my_games text.
                                                                            // It is kept in dialog so that the next delete can
                                                                            // dismiss it.
                                                                            dialog =
                                                                                    new AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
                                                                                    .a(R.string.confirm_delete_from_my_games)
                                                                                    .a(new DialogInterface.OnClickListener() {
                                                                                        @Override
                                                                                        public final void onClick(DialogInterface dialog,
                                                                                                                  int which) {
                                                                                            AppUtils.logCaller();
                                                                                            // The listener checks L, the App and its package
                                                                                            // monitor again, because it runs when the user
                                                                                            // answers, which may be long after the menu was
                                                                                            // built.
                                                                                            if (L) {
                                                                                                return;
                                                                                            }
                                                                                            final App app = App.getInstance();
                                                                                            if (app == null) {
                                                                                                return;
                                                                                            } else if (app.packageMonitor == null) {
                                                                                                return;
                                                                                            }
                                                                                            final Bundle data = new Bundle();
                                                                                            // Ads are hidden rather than removed. The ad's
                                                                                            // subcategory joins the stored set of hidden keys,
                                                                                            // the set is saved, and the grid reloads with
                                                                                            // reorder true so that loadGames skips the ad.
                                                                                            if ("ad".equals(item.type)) {
                                                                                                AppUtils.logValue(item.subcategory);
                                                                                                final App app1 = App.getInstance();
                                                                                                if (app1 != null) {
                                                                                                    if (app1.packageMonitor != null) {
                                                                                                        final Set<String> keys = BoostManager.
                                                                                                                getHiddenAdKeys(app1);
                                                                                                        if (!keys.contains(item.subcategory)) {
                                                                                                            keys.add(item.subcategory);
                                                                                                        }
                                                                                                        AppUtils.logCaller();
                                                                                                        // Each key is saved followed by a comma. Keys x and
                                                                                                        // y become "x,y," or "y,x," depending on the set's
                                                                                                        // iteration order, and a single key k becomes "k,".
                                                                                                        final StringBuilder sb = new StringBuilder();
                                                                                                        for (String key : keys) {
                                                                                                            sb.append(key).append(",");
                                                                                                        }
                                                                                                        BoostManager.
                                                                                                            saveHiddenAdKeys(app1,sb.toString());
                                                                                                    }
                                                                                                }
                                                                                                // loadGames ignores this call if an earlier load has
                                                                                                // not finished yet.
                                                                                                loadGames(true);
                                                                                                data.putString("action_name", "item_menu_remove_ad");
                                                                                            } else {
                                                                                                // A game is removed only through the package
                                                                                                // monitor; this handler does not reload the grid
                                                                                                // itself.
                                                                                                app.packageMonitor.removeGame(
                                                                                                        item.key,
                                                                                                        item.subcategory);
                                                                                                data.putString("action_name", "item_menu_remove_game");
                                                                                            }
                                                                                            // Both branches log click_button with package_name
                                                                                            // set to item.key.
                                                                                            data.putString("package_name", item.key);
                                                                                            App.logEvent("click_button", data);
                                                                                        }
                                                                                    })
                                                                                    .b((DialogInterface.OnClickListener) null)
                                                                                    .b();
                                                                            dialog.show();
                                                                        }
                                                                        break;
                                                                    }
                                                                    default: break;
                                                                }
                                                                return false;
                                                            }};
                                                itemMenu.b.a();
                                            }

                                            @Override
                                            public final void onError(Exception e) {
                                                // onError builds the same menu as onSuccess, except
                                                // that the uninstall entry is always removed first.
                                                // So a tile whose launcher check failed, or could
                                                // not run for lack of an App, cannot be uninstalled
                                                // from here.
                                                AppUtils.logCaller();
                                                AppUtils.logCaller();
                                                dismissItemMenu();
                                                final LauncherActivity activity = getHostActivity();
                                                if (activity == null) return;
                                                final View anchor = viewRef.get();
                                                if (anchor == null) return;
                                                itemMenu = new PopupMenu(
                                                        activity, anchor);
                                                itemMenu.a(
                                                        R.menu.game);
                                                final Menu menu = itemMenu.a;
                                                menu.removeItem(
                                                        R.id.action_uninstall);
                                                if (!"app".equals(item.type)) {
                                                    menu.removeItem(
                                                            R.id.action_add_boost_shortcut);
                                                }
                                                itemMenu.c =
                                                        new PopupMenu.OnMenuItemClickListener() {
                                                            @Override
                                                            public final boolean onMenuItemClick(MenuItem mi) {
                                                                AppUtils.logCaller();
                                                                if (L)
                                                                    return false;
                                                                final int id = mi.getItemId();
                                                                // These cases match the onSuccess menu one for one,
                                                                // so any change to an action there has to be made
                                                                // here as well.
                                                                switch (id) {
                                                                    case R.id.action_add_boost_shortcut: {
                                                                        AppUtils.logCaller();
                                                                        final LauncherActivity activity = getHostActivity();
                                                                        if (activity instanceof MainActivity) {
                                                                            AppUtils.logValues(item.key, item.subcategory);
                                                                            ((MainActivity)activity)
                                                                                .showAddShortcutDialog(item.key, item.subcategory);
                                                                        }
                                                                        break;
                                                                    }
                                                                    case R.id.action_app_info: {
                                                                        final LauncherActivity activity = getHostActivity();
                                                                        if (activity != null) {
                                                                            if ("ad".equals(item.type)) {
                                                                                activity.launchAd(item, TAG);
                                                                            } else {
                                                                                final App app = App.getInstance();
                                                                                if (app == null) break;
                                                                                final Uri uri = Uri.fromParts(
                                                                                        "package", item.key, null);
                                                                                final Intent intent = new Intent(
                                                                                        "android.settings.APPLICATION_DETAILS_SETTINGS",
                                                                                        uri);
                                                                                intent.addFlags(
                                                                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                if (!AppUtils.startActivitySafe(app, intent)) {
                                                                                    activity.showErrorMessage(R.string.failed_process);
                                                                                }
                                                                                final Bundle data = new Bundle();
                                                                                data.putString("action_name", "item_menu_app_info");
                                                                                data.putString("package_name", item.key);
                                                                                App.logEvent("click_button", data);
                                                                            }
                                                                        }
                                                                        break;
                                                                    }
                                                                    case R.id.action_uninstall: {
                                                                        final LauncherActivity activity = getHostActivity();
                                                                        if (activity != null) {
                                                                            final Uri uri = Uri.fromParts(
                                                                                    "package", item.key, null);
                                                                            if (!AppUtils.startActivitySafe(
                                                                                    activity,
                                                                                    new Intent(Intent.ACTION_DELETE, uri)))
                                                                            {
                                                                                activity.showErrorMessage(R.string.failed_process);
                                                                            }
                                                                            final Bundle data = new Bundle();
                                                                            data.putString("action_name", "item_menu_uninstall");
                                                                            data.putString("package_name", item.key);
                                                                            App.logEvent("click_button", data);
                                                                        }
                                                                        break;
                                                                    }
                                                                    case R.id.action_delete: {
                                                                        final LauncherActivity activity = getHostActivity();
                                                                        if (activity != null) {
                                                                            // Any dialog still held in dialog is
                                                                            // dismissed before it is replaced, so at most one
                                                                            // stays on screen.
                                                                            AppUtils.dismissQuietly(dialog);
                                                                            dialog = null;
                                                                            dialog =
                                                                                    new AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
                                                                                    .a(R.string.confirm_delete_from_my_games)
                                                                                    .a(new DialogInterface.OnClickListener() {
                                                                                        @Override
                                                                                        public final void onClick(DialogInterface dialog,
                                                                                                                  int which) {
                                                                                            AppUtils.logCaller();
                                                                                            if (L) {
                                                                                                return;
                                                                                            }
                                                                                            final App app = App.getInstance();
                                                                                            if (app == null) {
                                                                                                return;
                                                                                            } else if (app.packageMonitor == null) {
                                                                                                return;
                                                                                            }
                                                                                            final Bundle data = new Bundle();
                                                                                            if ("ad".equals(item.type)) {
                                                                                                AppUtils.logValue(item.subcategory);
                                                                                                final App app1 = App.getInstance();
                                                                                                if (app1 != null) {
                                                                                                    if (app1.packageMonitor != null) {
                                                                                                        final Set<String> keys = BoostManager.
                                                                                                                getHiddenAdKeys(app1);
                                                                                                        if (!keys.contains(item.subcategory)) {
                                                                                                            keys.add(item.subcategory);
                                                                                                        }
                                                                                                        AppUtils.logCaller();
                                                                                                        final StringBuilder sb = new StringBuilder();
                                                                                                        for (String key : keys) {
                                                                                                            sb.append(key).append(",");
                                                                                                        }
                                                                                                        BoostManager.
                                                                                                            saveHiddenAdKeys(app1,sb.toString());
                                                                                                    }
                                                                                                }
                                                                                                loadGames(true);
                                                                                                data.putString("action_name", "item_menu_remove_ad");
                                                                                            } else {
                                                                                                app.packageMonitor.removeGame(
                                                                                                        item.key,
                                                                                                        item.subcategory);
                                                                                                data.putString("action_name", "item_menu_remove_game");
                                                                                            }
                                                                                            data.putString("package_name", item.key);
                                                                                            App.logEvent("click_button", data);
                                                                                        }
                                                                                    })
                                                                                    .b((DialogInterface.OnClickListener) null)
                                                                                    .b();
                                                                            dialog.show();
                                                                        }
                                                                        break;
                                                                    }
                                                                    default: break;
                                                                }
                                                                return false;
                                                            }};
                                                itemMenu.b.a();
                                            }},
                                        -2,
                                        0L, 2000L, 0L);
                                return false;
                            }}, inflater, TAG,
                        R.drawable.ic_image_gray_48dp) {
                    @Override
                    public final int getItemViewType(int position) {
                        // View types are layout resource ids. Ad tiles get the layout with the
                        // get-app badge, and every other tile, including plus, gets the layout
                        // with a value.
                        final ItemInfo item = items.get(position);
                        if ("ad".equals(item.type)) {
                            return R.layout.item_grid_simple_with_get_app_badge;
                        }
                        return R.layout.item_grid_simple_with_value;
                    }
                };
        recyclerView.setAdapter(adapter);
        // The drag callback holds the adapter weakly, so it stops allowing drags once the adapter
        // has been collected.
        final WeakReference<ItemGridAdapter> adapterRef = new WeakReference<>(adapter);
        final ItemTouchHelper touchHelper =
                new ItemTouchHelper(
                    new ItemTouchHelper.Callback() {

                        @Override
                        public final int a(RecyclerView.ViewHolder viewHolder) {
                            if (adapterRef.get() == null) {
                                return 0;
                            }

                            {
                                // Returns 0 when the adapter is gone, or when the position is
                                // unknown (a pending update), past the end, an ad or the "plus"
                                // entry, so those cells never start a drag.
                                final int position = viewHolder.e();
                                if (position < 0 || position >= items.size() ||
                                        "ad".equals(items.get(position).type) ||
                                        "plus".equals(items.get(position).type))
                                {
                                    return 0;
                                }
                            }

                            // drag in all four directions, no swipe
                            return 983040;
                        }

                        @Override
                        public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                            AppUtils.logValue(actionState);
                            super.onSelectedChanged(viewHolder, actionState);
                            if (L) return;
                            final App app = App.getInstance();
                            if (app == null) return;
                            // 2: a drag has started
                            if (actionState == 2) {
                                // The begin_drag animator is loaded from resources on each drag
                                // start and targeted at viewHolder.c. clearView plays end_drag on
                                // the same target once the holder is released.
                                final AnimatorSet animator =
                                        (AnimatorSet)AnimatorInflater.loadAnimator(
                                            app, R.animator.begin_drag);
                                animator.setTarget(viewHolder.c);
                                animator.start();
                            }
                        }

                        @Override
                        public final boolean a(RecyclerView.ViewHolder source,
                                               RecyclerView.ViewHolder target)
                        {
                            // Any open item popup is closed before the move is checked.
                            dismissItemMenu();
                            final int fromPosition = source.e();
                            final int toPosition = target.e();
                            AppUtils.logValues(fromPosition, toPosition);

                            {
                                // Both ends are checked. A move is refused when either position is
                                // out of range or falls on an ad or the plus tile, so those tiles
                                // keep their places: with [A, B, ad, plus], A may take B's slot
                                // but never the ad's.
                                if (fromPosition < 0 || fromPosition >= items.size() ||
                                        "ad".equals(items.get(fromPosition).type) ||
                                        "plus".equals(items.get(fromPosition).type))
                                {
                                    return false;
                                }
                                if (toPosition < 0 || toPosition >= items.size() ||
                                        "ad".equals(items.get(toPosition).type) ||
                                        "plus".equals(items.get(toPosition).type))
                                {
                                    return false;
                                }
                            }

                            final ItemGridAdapter adapter = adapterRef.get();
                            if (adapter == null) return false;
                            // The adapter is notified of the move before items changes, and the
                            // list mutation below has to mirror that same move so that positions
                            // stay in step.
                            adapter.a(fromPosition, toPosition);
                            final App app = App.getInstance();
                            if (app == null) return false;
                            if (app.packageMonitor == null) return false;
                            {
                                // Removing and then inserting shifts the tiles in between: moving
                                // position 0 to 2 in [A,B,C,D] gives [B,C,D] and then [B,C,A,D].
                                final ItemInfo fromItem = items.get(fromPosition);
                                items.remove(fromPosition);
                                items.add(toPosition, fromItem);
                                // only games are saved, not the ads or the "plus" entry
                                final List<ItemInfo> games = new ArrayList<>();
                                // The whole game order is saved again on every accepted step, so a
                                // drag that passes several cells saves once per step.
                                for (ItemInfo item : items) {
                                    if (!"ad".equals(item.type) && !"plus".equals(item.type)) games.add(item);
                                }
                                app.packageMonitor.saveGameList(games);
                            }
                            // Any manual move sets manual_sorted_games to true and
                            // my_games_auto_sort to "off". Each value is written through its own
                            // editor and applied separately.
                            AppUtils.getPrefsEditor(app).putBoolean("manual_sorted_games", true).apply();
                            AppUtils.getPrefsEditor(app).putString("my_games_auto_sort", "off").apply();
                            return true;
                        }

                        @Override
                        public final void clearView(RecyclerView recyclerView,
                                                    RecyclerView.ViewHolder viewHolder)
                        {
                            AppUtils.logCaller();
                            super.clearView(recyclerView, viewHolder);
                            if (L) return;
                            final App app = App.getInstance();
                            if (app == null) return;
                            final AnimatorSet animator =
                                    (AnimatorSet)AnimatorInflater.loadAnimator(
                                        app, R.animator.end_drag);
                            animator.setTarget(viewHolder.c);
                            animator.start();
                        }
                    });
        // Pull-to-refresh reloads without reordering, colours its indicator with colorAccent, and
        // does nothing while L is set.
        final SwipeRefreshLayout refresher = view.findViewById(R.id.swipe_refresh);
        refresher.setColorSchemeResources(R.color.colorAccent);
        refresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                AppUtils.logCaller();
                if (L) return;
                loadGames(false);
            }});
        // The touch helper is attached only after the adapter and the layout manager are in place.
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.b(touchHelper);

        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppUtils.logCaller();
        super.onCreate(savedInstanceState);
        // Only a non-empty saved bundle is read. A list saved under "items" goes through setItems,
        // which replaces the contents of items and, when S is null, goes no further.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            final ArrayList<ItemInfo> items =
                    savedInstanceState.getParcelableArrayList("items");
            if (items != null) {
                setItems(items);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        AppUtils.logCaller();
        // A copy is saved, so later changes to items leave the bundle as it is. Every tile,
        // including ads and plus, is parcelled.
        outState.putParcelableArrayList("items", new ArrayList<>(items));
        super.onSaveInstanceState(outState);
    }

    private void setItems(List<ItemInfo> updated) {
        AppUtils.logCaller();
        // The diff is computed between the current contents and the new list before items is
        // cleared. Computed afterwards, it would compare the new list with itself and report no
        // changes.
        final DiffUtil.DiffResult result =
                DiffUtil.calculateDiff(
                        new ItemInfo.DiffCallback(
                                this.items, updated));
        // items is refilled in place rather than reassigned, so the reference the adapter holds
        // stays valid.
        this.items.clear();
        this.items.addAll(updated);
        // When S is null, the data is still replaced but no adapter is notified.
        if (S == null) return;
        final RecyclerView recyclerView = S.findViewById(android.R.id.list);
        final ItemGridAdapter adapter = (ItemGridAdapter)recyclerView.getAdapter();
        if (adapter == null) return;
        // reloadSettings is called on the adapter before the diff is dispatched to it.
        adapter.reloadSettings();
        result.dispatchUpdatesTo(adapter);
    }

    @Override
    public final void onBecomeVisible() {
        AppUtils.logCaller();
        // Four callbacks are registered, one per event key, and onBecomeHidden unregisters the
        // same four keys.
        AppUtils.CallbackRegistry.getInstance().register(
                EVENT_ADDED, new AppUtils.ValueCallback<String>() {
                    @Override
                    public final void accept(String packageName) {
                        AppUtils.logValue(packageName);
                        AppUtils.logValue(packageName);
                        if (TextUtils.isEmpty(packageName)) return;
                        final App app = App.getInstance();
                        if (app == null) return;
                        // The result of cacheAppsIfChanged becomes the reorder flag, so the games
                        // are sorted afresh only when it reports a change.
                        final boolean cacheUpdated = app.cacheAppsIfChanged();
                        loadGames(cacheUpdated);
                    }});
        AppUtils.CallbackRegistry.getInstance().register(
                EVENT_UPDATED, new AppUtils.ValueCallback<String>() {
                    @Override
                    public final void accept(String packageName) {
                        AppUtils.logValue(packageName);
                        AppUtils.logValue(packageName);
                        // An update only rebinds the matching positions through adapter.d and
                        // never reloads the list; an empty package name is ignored.
                        if (TextUtils.isEmpty(packageName)) return;
                        {
                            if (S == null) return;
                            final RecyclerView recyclerView =
                                    S.findViewById(android.R.id.list);
                            final RecyclerView.Adapter adapter =
                                    recyclerView.getAdapter();
                            if (adapter == null) return;
                            for (int index = 0;
                                    index < items.size();
                                    index++)
                            {
                                // Every list position whose key matches is handed to the
                                // adapter. The scan stops at the first match that fails the bound
                                // check.
                                if (TextUtils.equals(packageName,
                                        items.get(index).key))
                                {
                                    if (index >= adapter.a()) {
                                        return;
                                    }
                                    adapter.d(index);
                                }
                            }
                        }
                    }});
        AppUtils.CallbackRegistry.getInstance().register(
                EVENT_REMOVED, new AppUtils.ValueCallback<String>() {
                    @Override
                    public final void accept(String packageName) {
                        AppUtils.logValue(packageName);
                        AppUtils.logValue(packageName);
                        if (TextUtils.isEmpty(packageName)) return;
                        final App app = App.getInstance();
                        if (app == null) return;
                        final boolean cacheUpdated = app.cacheAppsIfChanged();
                        loadGames(cacheUpdated);
                    }});
        AppUtils.CallbackRegistry.getInstance().register(
                EVENT_RENEWAL, new AppUtils.ValueCallback() {
                    @Override
                    public final void accept(Object value) {
                        AppUtils.logCaller();
                        AppUtils.logCaller();
                        final App app = App.getInstance();
                        if (app == null) return;
                        final boolean cacheUpdated = app.cacheAppsIfChanged();
                        loadGames(cacheUpdated);
                    }});
        final App app = App.getInstance();
        if (app == null) return;
        final boolean cacheUpdated = app.cacheAppsIfChanged();
        // A load starts here when the list is empty or the cache did not change. With a non-empty
        // list and a changed cache, no load starts; with an empty list a load always starts, with
        // reorder set to the cache result.
        if (items.size() == 0 || !cacheUpdated) {
            loadGames(cacheUpdated);
        }
    }

    @Override
    public final void onBecomeHidden() {
        AppUtils.logCaller();
        // The running load is cancelled and loadTask is overwritten with whatever cancelJob
        // returns.
        loadTask = AppUtils.cancelJob(loadTask);
        AppUtils.CallbackRegistry.getInstance().unregister(EVENT_ADDED);
        AppUtils.CallbackRegistry.getInstance().unregister(EVENT_UPDATED);
        AppUtils.CallbackRegistry.getInstance().unregister(EVENT_REMOVED);
        AppUtils.CallbackRegistry.getInstance().unregister(EVENT_RENEWAL);
    }

    /**
     * The popup currently shown for a tile, or null. It is set by the long-press callbacks and
     * cleared only by dismissItemMenu.
     */
    PopupMenu itemMenu = null;

    final void dismissItemMenu() {
        AppUtils.logCaller();
        if (itemMenu == null) return;
        // Setting the field back to null after closing the popup makes repeated calls do nothing.
        itemMenu.b.d();
        itemMenu = null;
    }

    @Override
    public final void onDestroyView() {
        AppUtils.logCaller();
        // The popup is closed before the view is torn down, because it is anchored to one of the
        // tile views.
        dismissItemMenu();
        super.onDestroyView();
    }

    private void loadGames(final boolean reorder) {
        AppUtils.logCaller();
        // No load starts while the previous one is unfinished, so a reload requested during a load
        // is dropped along with its reorder flag.
        if (loadTask != null) {
            if (!loadTask.isFinished()) {
                return;
            }
        }
        // The refresh indicator starts before the job is scheduled. Both result callbacks stop it
        // unless they return early.
        startRefresh();
        loadTask = AppUtils.executeAsync(
            new AppUtils.Work<List<ItemInfo>>() {
                @Override
                public final void execute(
                        AppUtils.Job<List<ItemInfo>> job) {
                    AppUtils.logValue("work of loadGames");
                    final App app = App.getInstance();
                    if (app == null) {
                        job.failed = true;
                        return;
                    } else if (app.packageMonitor == null) {
                        job.failed = true;
                        return;
                    }
                    // Sorting depends on reorder and on app.isAutoSorted(). The returned list is
                    // then changed in place on the worker: selected flags are set, then ad tiles
                    // and the plus tile are appended.
                    final List<ItemInfo> sortedGames = app.packageMonitor.
                            getSortedGames(reorder, app.isAutoSorted());
                    final Map<String, Long> lastLaunched;
                    // When isMyGamesNotifyLoginPoint is off, lastLaunched stays null and every
                    // game's selected flag is cleared. When it is on but App is gone, the empty
                    // map makes every game selected.
                    if (Settings.isMyGamesNotifyLoginPoint()) {
                        final BoostManager monitor = app.packageMonitor;
                        AppUtils.logCaller();
                        final App app1 = App.getInstance();
                        if (app1 == null) {
                            lastLaunched = Collections.emptyMap();
                        } else {
                            lastLaunched = BoostManager.readLaunchTimes(
                                    monitor.getGamesPrefs(app1));
                        }
                    } else {
                        lastLaunched = null;
                    }
                    AppUtils.logValue(lastLaunched);
                    for (ItemInfo item : sortedGames) {
                        if (lastLaunched == null) {
                            item.selected = false;
                            continue;
                        }
                        final Long lastMillis = lastLaunched.get(item.key);
                        // A game is selected when it has no recorded launch or was last launched
                        // at least one day, 86,400,000 ms, ago. Launched 25 hours ago gives
                        // 90,000,000 ms, which is selected; launched 23 hours ago gives 82,800,000
                        // ms, which is not.
                        item.selected = lastMillis == null || System.currentTimeMillis() - lastMillis >= android.text.format.DateUtils.DAY_IN_MILLIS;

                        AppUtils.logValues(lastMillis, android.text.format.DateUtils.DAY_IN_MILLIS, item.selected);
                    }
                    // Ads are added only when the ad_my_games_enabled remote flag is on and the
                    // list holds at least one game.
                    if (app.firebaseConfig.getBoolean("ad_my_games_enabled")
                            && sortedGames.size() > 0) {
                        // each entry: "<package>/<key>,<title>"
                        final String[] packedKeys =
                                getResources().getStringArray(
                                        R.array.suiro_my_games_ads_prod);
                        final Set<String> hiddenAdKeys = BoostManager.getHiddenAdKeys(app);
                        // These are the keys of the loaded games, so an ad whose package already
                        // appears as a game is skipped.
                        final Set<String> originalKeys = new HashSet<>();
                        for (ItemInfo item : sortedGames) {
                            originalKeys.add(item.key);
                        }
                        for (String packed : packedKeys) {
                            // An entry "pkg/cat,Title" yields package pkg, category cat, and a
                            // title made from ad_mark_in_title with Title. The ad is appended
                            // unless cat is among the hidden keys or pkg is already one of the
                            // games.
                            final String[] parts = packed.split(",");
                            final String packageName, category;
                            {
                                final String[] names = parts[0].split("/");
                                packageName = names[0];
                                category = names[1];
                            }
                            final String title = getResources().getString(R.string.ad_mark_in_title, parts[1]);
                            if (!hiddenAdKeys.contains(category)) {
                                if (!originalKeys.contains(packageName)) {
                                    // Ads go after all the games in the order of the resource
                                    // array, and before the plus tile.
                                    sortedGames.add(new ItemInfo("ad", packageName, category, title));
                                }
                            }
                        }
                    }
                    // The "plus" entry is always appended last. Click, long-click and drag handlers
                    // treat it specially.
                    sortedGames.add(
                            new ItemInfo(
                                "plus",
                                EditGamesActivity.class.getName(),
                                "",
                                getPlusTitle()));
                    // The finished list holds the games first, then any ads, then the plus tile.
                    job.setResult(sortedGames);
                }},
            new AppUtils.ResultCallback() {
                @Override
                public final void onError(Exception exception) {
                    AppUtils.logCaller();
                    // When L is set, the error is ignored entirely and the refresh indicator is
                    // left as it is.
                    if (L) return;
                    stopRefresh();
                    final LauncherActivity activity = getHostActivity();
                    if (activity == null) return;
                    // Otherwise the indicator stops and the host activity shows failed_process.
                    activity.showErrorMessage(R.string.failed_process);
                }

                @Override
                public final void onSuccess(Object result) {
                    final List<ItemInfo> sortedGames =
                            (List<ItemInfo>)result;
                    AppUtils.logValue(sortedGames);
                    // If L is set or App is gone, the result is dropped without calling
                    // stopRefresh.
                    if (L || App.getInstance() == null) {
                        return;
                    }
                    stopRefresh();
                    // A null result leaves the current items untouched, though the refresh
                    // indicator has already stopped.
                    if (sortedGames != null) {
                        setItems(sortedGames);
                    }
                }},
            0, 250L, 0L, 250L);
    }
}
