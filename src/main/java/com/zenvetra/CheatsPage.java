/*
 * Shows the user's cheat entries as a reorderable grid and keeps them in step with the package
 * monitor. refresh either rebuilds the list from cached JSON on a worker job or downloads fresh
 * JSON with OkHttp, caches it and rebuilds. Both paths append a trailing "plus" tile and hand the
 * list to displayCheats on the main thread, which updates the shared cheats list that the grid
 * adapter reads directly. onBecomeVisible registers four event callbacks that refresh the list or
 * notify the adapter about matching keys, and onBecomeHidden unregisters them and cancels the load
 * job. Taps open a cheat's URL or the edit screen, long presses offer deletion, and drags reorder
 * and save the list.
 */
package com.zenvetra;

import android.animation.AnimatorInflater;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.an;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.io.EOFException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CheatsPage extends Page {
    /**
     * Returned as the cache key and passed to the grid adapter.
     */
    private static final String TAG = CheatsPage.class.getSimpleName();
    /**
     * The download in flight. Each fetch cancels the previous one and replaces it here, and
     * onFailure compares against this field so that a failure from an older call is ignored.
     */
    private Call call = null;
    // Background job that builds the cheat list.
    private AppUtils.Job<List<ItemInfo>> loadTask = null;
    /**
     * The list the grid adapter was built over, so displayCheats and drag moves change it in place
     * rather than replacing it. After either load path finishes, its last entry is the "plus"
     * tile.
     */
    private final List<ItemInfo> cheats = Collections.synchronizedList(new ArrayList<ItemInfo>());
    /**
     * The long-press menu currently open, if any. dismissPopupMenu closes it before a new one
     * opens, and also on taps, drag moves and p().
     */
    private an popupMenu = null;

    /**
     * Downloads the cheat JSON and rebuilds the list from it. Every failure path (I/O error, null
     * body or error status, missing App or packageMonitor) posts to the main thread, stops the
     * refresh indicator and binds a retry button. Retry calls refresh(false), so it always goes
     * back to the network. A call cancelled by a newer fetch changes nothing.
     */
    private void fetchCheats(final App app, final boolean cacheApps) {
        final String url = HttpClientFactory.buildLocalizedUrl("https",
                "content-host.example", "res", "v1/jsons/country/100/cheats.json",
                "api_country_value");
        AppUtils.logValue(url);
        final Request req = new Request.Builder().url(url).build();
        // The earlier call is cancelled first so that only the newest download can update the
        // page.
        cancelFetch();
        call = app.getClient().newCall(req);
        if (null == call)
            return;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                AppUtils.logError(e);
                AppUtils.logCaller();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.logCaller();
                        // The identity check also covers cancelFetch, which nulls the field, so a
                        // failure from a cancelled call never binds the retry button.
                        if (L || call != CheatsPage.this.call)
                            return;
                        stopRefresh();
                        AppUtils.logCaller();
                        final LauncherActivity activity = getHostActivity();
                        if (null == activity)
                            return;
                        InquiryDialog.bindButton(activity.findViewById(R.id.container),
                                R.string.failed_process,
                                R.string.retry, new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v) {
                                        AppUtils.logCaller();
                                        if (L)
                                            return;
                                        refresh(false);
                                    }
                                });
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws EOFException {
                AppUtils.logCaller();
                final ResponseBody body = response.body();
                // A missing body, or any status outside 200–299, takes the same retry path as a
                // network failure.
                if (null == body || response.code() < 200 || response.code() >= 300) {
                    AppUtils.logCaller();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logCaller();
                            if (L)
                                return;
                            stopRefresh();
                            AppUtils.logCaller();
                            final LauncherActivity activity = getHostActivity();
                            if (null == activity)
                                return;
                            InquiryDialog.bindButton(activity.findViewById(R.id.container),
                                    R.string.failed_process,
                                    R.string.retry, new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View v) {
                                            AppUtils.logCaller();
                                            if (L)
                                                return;
                                            refresh(false);
                                        }
                                    });
                        }
                    });
                    return;
                }
                // The body is read here on the OkHttp callback thread, so caching and list
                // building stay off the main thread.
                final String jsonStr = body.string();
                final App app = App.getInstance();
                if (null == app || null == app.packageMonitor) {
                    AppUtils.logCaller();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logCaller();
                            if (L)
                                return;
                            stopRefresh();
                            AppUtils.logCaller();
                            final LauncherActivity activity = getHostActivity();
                            if (null == activity)
                                return;
                            InquiryDialog.bindButton(activity.findViewById(R.id.container),
                                    R.string.failed_process,
                                    R.string.retry, new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View v) {
                                            AppUtils.logCaller();
                                            if (L)
                                                return;
                                            refresh(false);
                                        }
                                    });
                        }
                    });
                    return;
                }
                // The raw JSON is cached under the key that EditCheatsActivity.loadItems reads, so
                // the edit screen works from this download.
                app.packageMonitor.getOthersPrefs(app).edit().putString(
                        "cheat_masters_json", jsonStr).apply();
                // This local shadows the field. The field itself is only replaced on the main
                // thread, inside displayCheats.
                final List<ItemInfo> cheats = app.packageMonitor.getCheats(cacheApps);
                // The "plus" tile is appended last. The drag code refuses to move it and saves the
                // list without its final entry.
                cheats.add(new ItemInfo("plus", EditGamesActivity.class.getName(), "",
                        getPlusTitle()));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.logCaller();
                        if (L)
                            return;
                        stopRefresh();
                        displayCheats(cheats);
                    }
                });
            }
        });
    }

    /**
     * Replaces the page's list with result. DiffCallback is built over this.cheats and result
     * before the field is cleared, so it still sees the old contents. The field is then refilled
     * in place because the adapter holds this same list. When S is null or the list has no
     * adapter, the data is still replaced but diff.a is never called.
     */
    private void displayCheats(final List<ItemInfo> result) {
        AppUtils.logCaller();
        android.support.v7.g.c.b diff = android.support.v7.g.c.b(
                new ItemInfo.DiffCallback(this.cheats, result));
        this.cheats.clear();
        this.cheats.addAll(result);
        if (null == S)
            return;
        final RecyclerView list = S.findViewById(android.R.id.list);
        final RecyclerView.a adapter = list.getAdapter();
        if (null == adapter)
            return;
        ((ItemGridAdapter) adapter).reloadSettings();
        diff.a(adapter);
    }

    /**
     * Closes the open long-press menu and forgets it. It does nothing when no menu is open.
     */
    private void dismissPopupMenu() {
        AppUtils.logCaller();
        if (null == popupMenu)
            return;
        popupMenu.b.d();
        popupMenu = null;
    }

    /**
     * Rebuilds the list from cached data on an AppUtils worker job instead of the network,
     * appending the "plus" tile as fetchCheats does. onError binds the same retry button.
     * onSuccess stops the refresh indicator and, for a null result, shows an error message instead
     * of clearing the list. The handle is kept in loadTask so onBecomeHidden can cancel it.
     */
    private void loadCheatsAsync() {
        loadTask = AppUtils.executeAsync(new AppUtils.Work<List<ItemInfo>>() {
            @Override
            public void execute(final AppUtils.Job<List<ItemInfo>> job) {
                final App app = App.getInstance();
                if (null == app || null == app.packageMonitor)
                    return;
                final List<ItemInfo> result = app.packageMonitor.getCheats(true);
                result.add(new ItemInfo("plus", EditGamesActivity.class.getName(), "",
                        getPlusTitle()));
                job.setResult(result);
            }
        }, new AppUtils.ResultCallback() {
            @Override
            public void onError(final Exception e) {
                AppUtils.logCaller();
                if (L)
                    return;
                stopRefresh();
                AppUtils.logCaller();
                final LauncherActivity activity = getHostActivity();
                if (null == activity)
                    return;
                InquiryDialog.bindButton(activity.findViewById(R.id.container),
                        R.string.failed_process,
                        R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                AppUtils.logCaller();
                                if (L)
                                    return;
                                refresh(false);
                            }
                        });
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(final Object value) {
                final List<ItemInfo> result = (List<ItemInfo>) value;
                AppUtils.logValue(result);
                if (L)
                    return;
                stopRefresh();
                if (null == result) {
                    final LauncherActivity activity = getHostActivity();
                    if (null == activity)
                        return;
                    activity.showErrorMessage(R.string.failed_process);
                    return;
                }
                displayCheats(result);
            }
        }, 10, 0L, 8000L, 0L);
    }

    /**
     * Nulling the field after cancel also makes the cancelled call's pending onFailure ignore
     * itself through the identity check.
     */
    private void cancelFetch() {
        AppUtils.logCaller();
        if (null != call) {
            call.cancel();
            call = null;
        }
    }

    static CheatsPage newInstance() {
        AppUtils.logCaller();
        return new CheatsPage();
    }

    /**
     * Starts the refresh indicator and picks the source. When cacheApps is true and cached cheat
     * JSON exists, the list is rebuilt from the cache; otherwise it is downloaded. For example,
     * pull-to-refresh and retry pass false, so they always download, while the event callbacks and
     * onBecomeVisible pass app.cacheAppsIfChanged().
     */
    private void refresh(final boolean cacheApps) {
        AppUtils.logCaller();
        if(L){
            return;
        }
        startRefresh();
        final App app = App.getInstance();
        if (null == app || null == app.packageMonitor)
            return;
        if (cacheApps && !TextUtils.isEmpty(app.packageMonitor.getCheatMastersJson(app))) {
            loadCheatsAsync();
        } else {
            fetchCheats(app, cacheApps);
        }
    }

    /**
     * Registers the four event callbacks, shows the summary toast on the first visit, then loads
     * the list. The load is skipped only when the list is already filled and cacheAppsIfChanged
     * returns true. The callbacks stay registered until onBecomeHidden removes them by event.
     */
    @Override
    final void onBecomeVisible() {
        AppUtils.logCaller();
        final App app = App.getInstance();
        if (null == app)
            return;
        // Added and removed events carry a key. An empty key is ignored; any other key triggers a
        // refresh whose source follows cacheAppsIfChanged.
        AppUtils.CallbackRegistry.getInstance().register(EVENT_ADDED, new AppUtils.ValueCallback<String>() {
            @Override
            public void accept(final String value) {
                AppUtils.logValue(value);
                AppUtils.logValue(value);
                if (TextUtils.isEmpty(value))
                    return;
                final App app = App.getInstance();
                if (null == app)
                    return;
                refresh(app.cacheAppsIfChanged());
            }
        });
        // Updated events do not reload the list. Only the positions of entries whose key equals
        // the value are passed to the adapter.
        AppUtils.CallbackRegistry.getInstance().register(EVENT_UPDATED, new AppUtils.ValueCallback<String>() {
            @Override
            public void accept(final String value) {
                AppUtils.logValue(value);
                AppUtils.logValue(value);
                if (TextUtils.isEmpty(value))
                    return;
                if (null == S)
                    return;
                final RecyclerView.a adapter = ((RecyclerView) S.findViewById(android.R.id.list)).getAdapter();
                if (null == adapter)
                    return;
                // Several entries may share a key, so every match is passed to the adapter.
                // The loop stops at the first match whose index reaches adapter.a().
                for (int i = 0; i < cheats.size(); ++i) {
                    if (TextUtils.equals(value, cheats.get(i).key)) {
                        if (i >= adapter.a())
                            return;
                        adapter.d(i);
                    }
                }
            }
        });
        AppUtils.CallbackRegistry.getInstance().register(EVENT_REMOVED, new AppUtils.ValueCallback<String>() {
            @Override
            public void accept(final String value) {
                AppUtils.logValue(value);
                AppUtils.logValue(value);
                if (TextUtils.isEmpty(value))
                    return;
                final App app = App.getInstance();
                if (null == app)
                    return;
                refresh(app.cacheAppsIfChanged());
            }
        });
        // Renewal events ignore their value and refresh in the same way as added events.
        AppUtils.CallbackRegistry.getInstance().register(EVENT_RENEWAL, new AppUtils.ValueCallback() {
            @Override
            public void accept(final Object o) {
                AppUtils.logCaller();
                AppUtils.logCaller();
                final App app = App.getInstance();
                if (null == app)
                    return;
                refresh(app.cacheAppsIfChanged());
            }
        });
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The flag is written before the toast, so the summary is attempted only once, even when
        // App is missing at that moment.
        if (!prefs.getBoolean("shown_cheats_summary", false)) {
            prefs.edit().putBoolean("shown_cheats_summary", true).apply();
            final App app1 = App.getInstance();
            if (null == app1)
                return;
            AppUtils.showToast(app1, R.string.cheats_summary);
        }
        final boolean cacheApps = app.cacheAppsIfChanged();
        // For example, with five entries and true, the page keeps its list. With zero entries and
        // true it still calls refresh(true), and a false result always refreshes.
        if (0 != cheats.size() && cacheApps)
            return;
        refresh(cacheApps);
    }

    /**
     * Cancels the cache load job and unregisters each of the four events registered in
     * onBecomeVisible.
     */
    @Override
    final void onBecomeHidden() {
        AppUtils.logCaller();
        loadTask = AppUtils.cancelJob(loadTask);
        AppUtils.CallbackRegistry.getInstance().unregister(EVENT_ADDED);
        AppUtils.CallbackRegistry.getInstance().unregister(EVENT_UPDATED);
        AppUtils.CallbackRegistry.getInstance().unregister(EVENT_REMOVED);
        AppUtils.CallbackRegistry.getInstance().unregister(EVENT_RENEWAL);
    }

    @Override
    final String getCacheKey() {
        return TAG;
    }

    @Override
    final int getLayoutId() {
        return R.layout.page_items;
    }

    /**
     * The title of the trailing "plus" tile. It is read on a worker thread, so it comes from the
     * application's resources.
     */
    private static String getPlusTitle() {
        final App app = App.getInstance();
        return app == null ? "" : app.getString(R.string.edit_cheats);
    }

    /**
     * Wires the grid: a GridLayoutManager, an ItemGridAdapter over the shared cheats list with tap
     * and long-press handlers, a drag helper that reorders and saves, and pull-to-refresh. The
     * callbacks reach the list and adapter only through weak references. A linear layout manager
     * is set first, so the list still has one when the method returns early without a host
     * activity.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        AppUtils.logCaller();
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        if (null == view)
            return null;
        final App app = App.getInstance();
        if (null == app)
            return view;
        final RecyclerView list = view.findViewById(android.R.id.list);
        list.setHasFixedSize(false);
        // Layout Manager
        list.setLayoutManager(new LinearLayoutManager(app, LinearLayoutManager.VERTICAL, false));
        if (null == getHostActivityRef())
            return view;
        final LauncherActivity activity = getHostActivity();
        if (null == activity)
            return view;
        final Resources res = activity.getResources();
        final GridLayoutManager lm = new GridLayoutManager(app, res.getInteger(R.integer.item_grid_col_size));
        lm.g = new GridLayoutManager.c() {
            @Override
            public int a(final int position) {
                return 1;
            }
        };
        list.setLayoutManager(lm);
        // The tap and long-press handlers hold the list only weakly; findGameAt uses it to map a
        // tapped view back to its entry in cheats.
        final WeakReference<RecyclerView> listRef = new WeakReference<>(list);
        final ItemGridAdapter adapter = new ItemGridAdapter(app, res, cheats, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AppUtils.logCaller();
                if (L)
                    return;
                // Any open long-press menu is closed before the tap is handled.
                dismissPopupMenu();
                final ItemInfo cheat = LauncherActivity.findGameAt(listRef, cheats, v);
                if (null == cheat)
                    return;
                final LauncherActivity activity = getHostActivity();
                if (null == activity)
                    return;
                // The "plus" tile opens EditCheatsActivity for a result. The shared-element
                // transition is built only on Lollipop or later and when
                // Settings.isImportantPerformance() is false; otherwise options stay null.
                if ("plus".equals(cheat.type)) {
                    AppUtils.logCaller();
                    if (!AppUtils.isActivityGone(activity)) {
                        final App app = App.getInstance();
                        if (null != app) {
                            final Intent intent = new Intent(app, EditCheatsActivity.class);
                            final Bundle options;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Settings.isImportantPerformance())
                                options = ActivityOptions.makeSceneTransitionAnimation(activity,
                                        new Pair<>(activity.findViewById(R.id.app_bar),
                                                "header")).toBundle();
                            else
                                options = null;
                            if (!AppUtils.startActivityForResultCompat(activity, intent,
                                    4, options))
                                activity.showErrorMessage(R.string.failed_launch);
                        }
                    }
                    // This event is logged even when the activity is gone or the launch fails.
                    App.logEventWithParam("click_button",
                            "action_name", "edit_by_cheats");
                    return;
                }
                // Other tiles open their actionUrl. The launch event is logged only when a URL
                // exists and openUrl reports success.
                if (TextUtils.isEmpty(cheat.actionUrl) || !AppUtils.openUrl(activity, cheat.actionUrl))
                    return;
                final Bundle bundle = new Bundle();
                bundle.putString("title", cheat.title);
                bundle.putString("url", cheat.actionUrl);
                App.logEvent("launch_cheat", bundle);
            }
        }, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                AppUtils.logCaller();
                if (L)
                    return false;
                final ItemInfo cheat = LauncherActivity.findGameAt(listRef, cheats, v);
                if (null == cheat)
                    return false;
                // The "plus" tile has no menu.
                if ("plus".equals(cheat.type))
                    return false;
                AppUtils.logCaller();
                dismissPopupMenu();
                final LauncherActivity activity = getHostActivity();
                if (null == activity)
                    return false;
                // The new menu is kept in popupMenu so that a later tap, drag move or p() can
                // close it.
                popupMenu = new an(activity, v);
                popupMenu.a(R.menu.cheat);
                popupMenu.c = new an.a() {
                    @Override
                    public boolean a(final MenuItem item) {
                        AppUtils.logCaller();
                        if (L)
                            return false;
                        if (item.getItemId() == R.id.action_delete) {
                            final LauncherActivity activity =
                                    getHostActivity();
                            if (null == activity)
                                return false;
                            if(L){
                                return false;
                            }
                            // Any dialog already open is dismissed before the confirmation
                            // replaces it.
                            AppUtils.dismissQuietly(dialog);
                            dialog = null;
                            dialog = new android.support.v7.app.b.a(activity,
                                    R.style.AppTheme_Dialog)
                                    .a(R.string.confirm_delete_from_cheats)
                                    .a(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog,
                                                            final int which) {
                                            AppUtils.logCaller();
                                            if(L){
                                                return;
                                            }
                                            final App app = App.getInstance();
                                            if (null == app || null == app.packageMonitor)
                                                return;
                                            // Deletion goes through packageMonitor by key; the
                                            // page's own list is not edited here.
                                            app.packageMonitor.removeFromCheatList(cheat.key);
                                            final Bundle bundle = new Bundle();
                                            bundle.putString("action_name",
                                                    "item_menu_remove_cheat");
                                            bundle.putString("package_name", cheat.key);
                                            App.logEvent("click_button",
                                                    bundle);
                                        }
                                    })
                                    .b((DialogInterface.OnClickListener) null).b();
                            dialog.show();
                        }
                        return false;
                    }
                };
                popupMenu.b.a();
                return false;
            }
        }, inflater, TAG, R.drawable.ic_bookmark_border_primary_24dp) {
            // Every position uses the same simple grid item layout.
            @Override
            public int b(final int position) {
                return R.layout.item_grid_simple;
            }
        };
        list.setAdapter(adapter);
        // The drag callbacks reach the adapter through a weak reference and report no movement
        // once it has been collected.
        final WeakReference<ItemGridAdapter> adapterRef = new WeakReference<>(adapter);
        // Drag & Drop
        final android.support.v7.widget.a.a touchHelper = new android.support.v7.widget.a.a(
                new android.support.v7.widget.a.a.a() {
            @Override
            public int a(final RecyclerView.x viewHolder) {
                if (null == adapterRef.get())
                    return 0;
                final int pos = viewHolder.e();
                // Unknown positions (a pending update), positions past the list and the "plus"
                // entry return no movement flags, so they cannot be dragged.
                if (pos < 0 || pos >= cheats.size() || "plus".equals(cheats.get(pos).type))
                    return 0;
                // drag in all four directions, no swipe
                return 983040;
            }

            @Override
            public void a(final RecyclerView.x viewHolder, final int actionState) {
                AppUtils.logValue(actionState);
                // The base handling runs before the begin_drag animator is played on the dragged
                // item's view.
                super.a(viewHolder, actionState);
                if (L)
                    return;
                final App app = App.getInstance();
                if (null == app)
                    return;
                // 2: dragging
                if (actionState == 2) {
                    android.animation.AnimatorSet animator = (android.animation.AnimatorSet) AnimatorInflater.loadAnimator(app, R.animator.begin_drag);
                    animator.setTarget(viewHolder.c);
                    animator.start();
                }
            }

            @Override
            public boolean a(final RecyclerView.x srcHolder, final RecyclerView.x dstHolder) {
                // Starting a move closes any open long-press menu.
                dismissPopupMenu();
                final int from = srcHolder.e(), to = dstHolder.e();
                AppUtils.logValues(from, to);
                // Moves from or onto the "plus" tile, or with positions outside the list, are
                // refused, so the tile stays last.
                if (from < 0 || from >= cheats.size() || "plus".equals(cheats.get(from).type)
                        || to < 0 || to >= cheats.size() || "plus".equals(cheats.get(to).type))
                    return false;
                final ItemGridAdapter adapter = adapterRef.get();
                if (null == adapter)
                    return false;
                adapter.a(from, to);
                final App app = App.getInstance();
                if (null == app || null == app.packageMonitor)
                    return false;
                // Removing at from shifts later entries down by one, so inserting at to lands the
                // entry on the target. For example, [A, B, C, plus] with from 0 and to 2 gives [B,
                // C, A, plus].
                final ItemInfo info = cheats.get(from);
                cheats.remove(from);
                cheats.add(to, info);
                // the last entry is the "plus" entry and is not saved
                app.packageMonitor.saveCheatList(app, cheats.subList(0, cheats.size() - 1));
                return true;
            }

            @Override
            public void b(final RecyclerView recyclerView,
                          final RecyclerView.x viewHolder) {
                AppUtils.logCaller();
                super.b(recyclerView, viewHolder);
                if (L)
                    return;
                final App app = App.getInstance();
                if (null == app)
                    return;
                // When the drag ends, the end_drag animator is played on the item's view, after
                // the base handling.
                android.animation.AnimatorSet animator = (android.animation.AnimatorSet) AnimatorInflater.loadAnimator(app, R.animator.end_drag);
                animator.setTarget(viewHolder.c);
                animator.start();
            }
        });
        final SwipeRefreshLayout swipe = view.findViewById(R.id.swipe_refresh);
        swipe.setColorSchemeResources(R.color.colorAccent);
        // Pull-to-refresh always downloads, because it calls refresh(false).
        swipe.setOnRefreshListener(new SwipeRefreshLayout.b() {
            @Override
            public void a() {
                AppUtils.logCaller();
                if (L)
                    return;
                refresh(false);
            }
        });
        // The helper is attached only after all of its callbacks are defined.
        touchHelper.a(list);
        list.b(touchHelper);
        return view;
    }

    /**
     * Restores the entries saved by d, including the "plus" tile, through displayCheats. A missing
     * or empty bundle leaves the list unchanged.
     */
    @Override
    public final void c(final Bundle savedInstanceState) {
        AppUtils.logCaller();
        super.c(savedInstanceState);
        if (null == savedInstanceState || savedInstanceState.isEmpty())
            return;
        final ArrayList<ItemInfo> cheats = savedInstanceState.getParcelableArrayList("items");
        if (null != cheats)
            displayCheats(cheats);
    }

    @Override
    public final void d(final Bundle outState) {
        AppUtils.logCaller();
        outState.putParcelableArrayList("items", new ArrayList<>(cheats));
        super.d(outState);
    }

    @Override
    public final void p() {
        AppUtils.logCaller();
        dismissPopupMenu();
        super.p();
    }
}
