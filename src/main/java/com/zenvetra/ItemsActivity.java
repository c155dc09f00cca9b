/*
 * Shows a grid of items for the key passed in the launching intent. onCreate reads the title and
 * key, builds the RecyclerView with an adapter over the shared items list, and restores any saved
 * items. onStart then starts a load if the list is still empty. loadItems fetches JSON for the key
 * through OkHttp and parses it off the main thread. Results, errors and the refresh indicator are
 * all applied in runnables posted to the main looper. The call field holds the latest request:
 * each new load cancels it first, and onDestroy cancels it too.
 */
package com.zenvetra;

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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.View;
import android.view.Window;

import com.c.b.u;

import java.io.EOFException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RealCall;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemsActivity extends LauncherActivity {

    /**
     * Identifier passed to the adapter, to launchItem and launchAd, and to the u.a(app) calls made
     * in onPause, onResume and onDestroy.
     */
    private static final String TAG = ItemsActivity.class.getSimpleName();

    /**
     * Reads the root object's "items" array into ItemInfo values, then sets each one's selected
     * flag from the installed package set. It returns null when the App instance or its
     * packageMonitor is missing, or on any exception such as malformed JSON or a missing "items"
     * key. An empty array gives an empty list. onResponse calls it on the callback thread, so it
     * touches no views.
     */
    public static List<ItemInfo> parseItems(String json, boolean force) {
        AppUtils.logCaller();
        final App app = App.getInstance();
        if (app == null || app.packageMonitor == null) return null;
        List<ItemInfo> allItems = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray entries = root.getJSONArray("items");
            JSONObject entry;
            ItemInfo info;
            for (int i = 0; i < entries.length(); i++) {
                entry = entries.getJSONObject(i);
                // Entries that fromJson rejects are dropped. With 5 entries and one null result,
                // the list holds 4 items.
                info = ItemInfo.fromJson(entry);
                if (info != null) allItems.add(info);
            }
            // The package set is fetched once, after parsing, and the force flag from loadItems is
            // passed straight through here.
            final Set<String> installed = app.packageMonitor.getInstalledPackageSet(force);
            for (ItemInfo item : allItems) {
                // This overwrites any earlier value: checked is true only when the item's key
                // is in the returned set.
                item.selected = installed.contains(item.key);
            }
            return allItems;
        } catch (Exception e) {
            AppUtils.logError(e);
        }
        return null;
    }

    /**
     * Starts the refresh indicator, builds the URL, replaces any in-flight call and enqueues the
     * new one. force has no effect on the request itself; it only reaches parseItems.
     */
    private void loadItems(final boolean force) {
        AppUtils.logCaller();
        showRefreshing();
        final App app = App.getInstance();
        if (app == null) return;
        // The path is built from the key. For key "recommends" it becomes
        // "v1/jsons/country/100/recommends.json".
        String url = HttpClientFactory.buildLocalizedUrl(
                "https", "content.example", "res",
                "v1/jsons/country/100/" + key + ".json",
                "api_country_value");
        AppUtils.logValue(url);
        Request request = new Request.Builder().url(url).build();
        // Cancelling before reassigning keeps at most one request tracked, and the stale check in
        // onFailure compares against this field.
        cancelCall();
        call = RealCall.newRealCall(app.getClient(), request, false);
        if (call == null) {
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                AppUtils.logError(error);
                // Enqueued callbacks arrive off the main thread, so view work is posted to the
                // main looper. A call that a newer load replaced leaves that load's views alone.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.logCaller();
                        if (AppUtils.isActivityGone(ItemsActivity.this) || call != ItemsActivity.this.call) {
                            return;
                        }
                        AppUtils.logCaller();
                        SwipeRefreshLayout swipeRefresh =
                                findViewById(R.id.swipe_refresh);
                        if (swipeRefresh.b) {
                            swipeRefresh.setRefreshing(false);
                        }
                        // On failure, a retry button replaces the content and reloads with force
                        // false.
                        InquiryDialog.bindButton(findViewById(R.id.container),
                                R.string.failed_process,
                                R.string.retry, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AppUtils.logCaller();
                                        if (AppUtils.isActivityGone(ItemsActivity.this)) {
                                            return;
                                        }
                                        loadItems(false);
                                    }
                                });
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws EOFException {
                AppUtils.logCaller();
                ResponseBody body = response.body();
                // A missing body only stops the indicator; it shows no message and leaves the
                // current items as they are.
                if (body == null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logCaller();
                            if (AppUtils.isActivityGone(ItemsActivity.this)) {
                                return;
                            }
                            AppUtils.logCaller();
                            SwipeRefreshLayout swipeRefresh =
                                    findViewById(R.id.swipe_refresh);
                            if (swipeRefresh.b) {
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                    });
                    return;
                }
                final List<ItemInfo> list = parseItems(body.string(), force);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.logCaller();
                        if (AppUtils.isActivityGone(ItemsActivity.this)) {
                            return;
                        }
                        AppUtils.logCaller();
                        SwipeRefreshLayout swipeRefresh =
                                findViewById(R.id.swipe_refresh);
                        if (swipeRefresh.b) {
                            swipeRefresh.setRefreshing(false);
                        }
                        // A parse failure leaves the previous items in place and shows the error
                        // text.
                        if (list == null) {
                            showErrorMessage(R.string.failed_process);
                            return;
                        }
                        // Contents are replaced in place, so the list object handed to the adapter
                        // in onCreate stays the same.
                        items.clear();
                        items.addAll(list);
                        // If the App instance has gone, the adapter is not notified, even though
                        // items already holds the new data.
                        if (!addUserRecommends(key, items)) return;
                        refreshAdapter();
                    }
                });
            }
        });
    }

    /**
     * The most recently enqueued request, or null when none is pending or it was cancelled. It is
     * read by the main-thread runnables to spot superseded calls.
     */
    private Call call = null;

    /**
     * Shared by loadItems and onDestroy, and setting the field to null makes later calls a no-op.
     */
    private void cancelCall() {
        AppUtils.logCaller();
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    /**
     * Called at the start of every load, so the indicator shows for both pull-to-refresh and
     * programmatic loads.
     */
    private void showRefreshing() {
        AppUtils.logCaller();
        SwipeRefreshLayout swipeRefresh =
                findViewById(R.id.swipe_refresh);
        if (!swipeRefresh.b) {
            swipeRefresh.setRefreshing(true);
        }
    }

    /**
     * For the "recommends" list, appends the user's recommended games after the server items.
     * Returns false when the app instance is unavailable.
     */
    public static boolean addUserRecommends(final String key, final List<ItemInfo> items) {
        final App app = App.getInstance();
        if (app == null) return false;
        // Other keys leave items untouched and still return true, so the caller refreshes as
        // normal.
        if ("recommends".equals(key)) {
            String testName = "test_user_recommends";
            // With no remote value, the default "use" turns the merge on.
            String testState = app.firebaseConfig.getStringOrDefault(testName, "use");
            if ("use".equals(testState)) {
                final String KEY_GAMES_JSON = "user_recommend_games_json";
                SharedPreferences defaultPref =
                        PreferenceManager.getDefaultSharedPreferences(app);
                String json = defaultPref.getString(KEY_GAMES_JSON, null);
                // A missing or empty stored JSON string skips the merge entirely.
                if (!TextUtils.isEmpty(json)) {
                    List<ItemInfo> games = EveryonePage.parseGames(json);
                    // Duplicates between the two lists are handled before the stored games are
                    // appended after the server items.
                    EveryonePage.removeDuplicateItems(items, games);
                    items.addAll(games);
                }
            }
        }
        return true;
    }

    /**
     * Does nothing when the list has no adapter yet. It is used both after restoring saved state
     * and after a load.
     */
    private void refreshAdapter() {
        AppUtils.logCaller();
        RecyclerView list = findViewById(android.R.id.list);
        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.d_3.b();
    }

    /**
     * Shared with the adapter and written to the saved-state bundle under "items". It is wrapped
     * in a synchronized list.
     */
    private final List<ItemInfo> items = Collections.synchronizedList(new ArrayList<ItemInfo>());

    /**
     * Comes from the intent's "key" extra. It picks the JSON path and whether recommends are
     * merged. When it is empty, onCreate stops before building the list, and onStart never loads.
     */
    private String key;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        AppUtils.logCaller();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.items);
        // Fade transitions are set only on API 21+ and when Settings.isImportantPerformance is
        // false. Excluding the system bar backgrounds keeps the bars from fading with the content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Settings.isImportantPerformance()) {
            Window window = getWindow();
            Fade enterTransition = new Fade();
            enterTransition.excludeTarget(android.R.id.navigationBarBackground, true);
            enterTransition.excludeTarget(android.R.id.statusBarBackground, true);
            window.setEnterTransition(enterTransition);
            Fade exitTransition = new Fade();
            exitTransition.excludeTarget(android.R.id.navigationBarBackground, true);
            exitTransition.excludeTarget(android.R.id.statusBarBackground, true);
            window.setExitTransition(exitTransition);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        // Without an intent, there is no title, no key and no list setup.
        if (intent == null) {
            return;
        }
        android.support.v7.app.ActionBar actionBar = d().a();
        if (actionBar != null) {
            actionBar.a(true);
            String title = intent.getStringExtra("title");
            actionBar.a(title);
        }
        key = intent.getStringExtra("key");
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Resources resources = getResources();
        final RecyclerView list = findViewById(android.R.id.list);
        list.setHasFixedSize(true);
        final App app = App.getInstance();
        if (app == null) {
            return;
        }
        // The same column count drives both the grid and the divider decoration.
        int numColumns = resources.getInteger(R.integer.list_col_size);
        GridLayoutManager layoutManager = new GridLayoutManager(app, numColumns);
        list.setLayoutManager(layoutManager);
        list.b(new DividerDecoration(resources, numColumns, false, false));
        // The click listener reaches the RecyclerView only through this weak reference.
        final WeakReference<RecyclerView> listRef = new WeakReference<>(list);
        final AppListAdapter adapter = new AppListAdapter(getLayoutInflater(),
                app.getDensityBucket(), TAG, items);
        list.setAdapter(adapter);
        adapter.layoutId = R.layout.item_linear_complex;
        adapter.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.logCaller();
                if (AppUtils.isActivityGone(ItemsActivity.this)) return;
                ItemInfo item = LauncherActivity.findGameAt(listRef, items, view);
                if (item == null) {
                    return;
                }
                // Item types other than "app" and "ad" are ignored on click.
                if ("app".equals(item.type)) {
                    launchItem(item, TAG);
                } else if ("ad".equals(item.type)) {
                    launchAd(item, TAG);
                }
            }
        };
        adapter.iconSize = resources.getDimensionPixelSize(R.dimen.item_linear_icon_size);
        adapter.iconTint = android.support.v4.a.a.b_2.a(resources, R.color.colorIcon);
        adapter.actionTint = android.support.v4.a.a.b_2.a(resources, R.color.colorAccent);
        // When the bundle holds saved items, they are shown at once, the indicator is not started,
        // and onStart sees a non-empty list and skips the load.
        boolean restored = false;
        if (savedInstanceState != null) {
            final ArrayList<ItemInfo> gameList =
                    savedInstanceState.getParcelableArrayList("items");
            if (gameList != null) {
                items.addAll(gameList);
                refreshAdapter();
                restored = true;
            }
        }
        SwipeRefreshLayout refreshLayout = findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Pull-to-refresh always reloads with force false.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppUtils.logCaller();
                if (AppUtils.isActivityGone(ItemsActivity.this)) return;
                loadItems(false);
            }
        });
        // Only the indicator is started here; the first load itself begins in onStart.
        if (!restored) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.logCaller();
        // The request is cancelled before teardown; runnables posted later by its callbacks check
        // isActivityGone before touching views.
        cancelCall();
        final App app = App.getInstance();
        // super.onDestroy runs on both paths.
        if (app == null) {
            super.onDestroy();
            return;
        }
        // Any Throwable from this call is logged and swallowed, so super.onDestroy still runs.
        try {
            u.a(app).a(TAG);
        } catch (Throwable e) {
            AppUtils.logError(e);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AppUtils.logCaller();
        super.onPause();
        App app = App.getInstance();
        if (app == null) {
            return;
        }
        // The matching c(TAG) call is made in onResume, both on the same u.a(app) object.
        u.a(app).b(TAG);
    }

    @Override
    protected void onResume() {
        AppUtils.logCaller();
        super.onResume();
        App app = App.getInstance();
        if (app == null) {
            return;
        }
        u.a(app).c(TAG);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        AppUtils.logCaller();
        // Copied into an ArrayList because putParcelableArrayList takes one. onCreate reads it
        // back under the same key.
        outState.putParcelableArrayList("items", new ArrayList<>(items));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        AppUtils.logCaller();
        super.onStart();
        // Only the first load, or a load after nothing was restored, uses force=true. Without a key
        // there is no list to load.
        if (items.size() == 0 && !TextUtils.isEmpty(key)) {
            loadItems(true);
        }
    }
}
