/*
 * Shows a discovery page built from server JSON sections, each with a key, localized name, layout
 * type and items. loadGames requests the sections, and parseRows turns them into Section objects
 * on the network callback thread and marks installed apps. Then either a second request or a
 * cached copy adds the user's recommendations to sections keyed recommends. Each result is posted
 * to the main looper, which refills the rows list handed to the SectionAdapter. pendingCall holds
 * the latest request, so a new load cancels the previous one. Loads start when an empty page
 * becomes visible, on pull to refresh, and from the retry button.
 */
package com.zenvetra;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.EOFException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page which allows you to discover new games or apps.
 */
public class EveryonePage extends Page {

    /**
     * Serves as the cache key and as the source tag passed when items and ads are launched.
     */
    static final String TAG = EveryonePage.class.getSimpleName();

    /**
     * Maps each layout_type value to its row and item layout resources. If a layout_type is
     * missing from the map, parseRows skips that section.
     */
    static final Map<String, android.support.v4.h.j<Integer, Integer>> layoutsByType = new HashMap<>();

    static {
        // Example: a row with layout_type banners is built from row_banners, with item_banner for
        // its items.
        layoutsByType.put("banners", new android.support.v4.h.j<>(R.layout.row_banners, R.layout.item_banner));
        layoutsByType.put("grid", new android.support.v4.h.j<>(R.layout.row_grid, R.layout.item_grid_complex));
        layoutsByType.put("linear", new android.support.v4.h.j<>(R.layout.row_linear, R.layout.item_linear_complex));
        // The ad type has only a row layout, and its item layout id is 0.
        layoutsByType.put("ad", new android.support.v4.h.j<>(R.layout.row_ad, 0));
    }

    /**
     * Backing data for the SectionAdapter set up in a(...). After each load it is cleared and
     * refilled on the main thread, and while it is empty onBecomeVisible loads again. The
     * synchronized wrapper locks each single call on it.
     */
    final List<SectionAdapter.Section> rows = Collections.synchronizedList(new ArrayList<SectionAdapter.Section>());

    /**
     * The one outstanding request. It is set to the sections call, replaced by the recommendations
     * call when one is made, and set to null by cancelPendingCall. The failure handlers compare
     * their call with it, so a call that a newer load replaced changes no views there.
     */
    private Call pendingCall = null;

    /**
     * If {@code v} contains any item which is already in {@code w},
     * remove them from {@code v} because those items are redundant for the user.
     */
    static void removeDuplicateItems(final List<ItemInfo> v, final List<ItemInfo> w) {
        // Items are matched by key, not by object. If v holds several items with one
        // key, the map keeps only the last of them. That item is removed with List.remove,
        // which drops the first element equal to it. Example: v = [a(X), b(Y)] and w = [d(X),
        // e(Z)] leaves v = [b]. v must be modifiable, and w is left unchanged.
        final Map<String, ItemInfo> recommendedItems = new HashMap<>();
        for (final ItemInfo item : v) {
            recommendedItems.put(item.key, item);
        }
        // remove items of v which also appear in w
        for (final ItemInfo recommendedItem : w) {
            final ItemInfo duplicatedItem = recommendedItems.get(recommendedItem.key);
            if (duplicatedItem != null) {
                v.remove(duplicatedItem);
            }
        }
    }

    /**
     * Cancels and forgets the outstanding request; with none pending it does nothing.
     */
    private void cancelPendingCall() {

        AppUtils.logCaller();

        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
    }

    /**
     * Pages are created through this factory with the no-argument constructor.
     */
    static EveryonePage newInstance() {
        AppUtils.logCaller();
        return new EveryonePage();
    }

    /**
     * Parse game (default) list from a server.
     */
    protected static List<ItemInfo> parseGames(final String data) {

        // Reads the recommendations JSON: an object keyed by the value from
        // HttpClientFactory.getCountryCode, each key holding an array of items.
        final List<ItemInfo> items = new ArrayList<>();

        try {
            final JSONObject json = new JSONObject(data);
            // get by country
            JSONArray games = AppUtils.getJsonArraySafe(json, HttpClientFactory.getCountryCode("api_country_value"));
            // Example: with keys us and de, a country value of de uses the de array, and any other
            // value falls back to us. If neither key is present, the result is an empty list.
            if (games == null) {
                // fall back to the US list
                games = AppUtils.getJsonArraySafe(json, "us");
                if (games == null) {
                    return new ArrayList<>(0);
                }
            }
            // Entries for which getJsonObjectAt or ItemInfo.fromJson gives null are skipped, so
            // one bad entry does not drop the rest.
            for (int i = 0; i < games.length(); i++) {
                final JSONObject jsonGame = AppUtils.getJsonObjectAt(games, i);
                if (jsonGame == null) {
                    continue;
                }
                final ItemInfo item = ItemInfo.fromJson(jsonGame);
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (final JSONException e) {
            // A parse error keeps the items added before it, so a broken payload gives an empty or
            // partial list and never null.
            AppUtils.logError(e);
        }

        return items;
    }

    /**
     * Turns the sections JSON into Section objects in server order and marks installed apps. Rows
     * that fail any check below are dropped. forced passes to getInstalledPackageSet.
     */
    private static List<SectionAdapter.Section> parseRows(final String data, final boolean forced) {

        AppUtils.logValue(data);

        final App app = App.getInstance();
        // loadGames handles a null here the same way as a parse failure.
        if (app == null || app.packageMonitor == null) {
            return null;
        }
        final List<SectionAdapter.Section> rows = new ArrayList<>();
        try {
            final JSONObject json = new JSONObject(data);
            final JSONArray jsonArray = json.getJSONArray("rows");
            for (int i = 0; i < jsonArray.length(); i++) {

                // A row for which getJsonObjectAt gives null is skipped, and the next row is read.
                final JSONObject jsonObject = AppUtils.getJsonObjectAt(jsonArray, i);
                if (jsonObject == null) {
                    continue;
                }

                // parse items in the section
                final JSONArray jsonRows = AppUtils.getJsonArraySafe(jsonObject, "items");
                // A row without an items array is skipped, but an empty array still makes a
                // section with no items.
                if (jsonRows == null) {
                    continue;
                }
                final List<ItemInfo> items = new ArrayList<>();
                for (int j = 0; j < jsonRows.length(); j++) {
                    // getJSONObject throws for a non-object entry, and the catch below then turns
                    // the whole response into null.
                    final ItemInfo item = ItemInfo.fromJson(jsonRows.getJSONObject(j));
                    if (item != null) {
                        items.add(item);
                    }
                }
                // determine layout type
                final String layoutType = AppUtils.getStringOrEmpty(jsonObject, "layout_type");
                final android.support.v4.h.j<Integer, Integer> layout = layoutsByType.get(layoutType);
                // Example: layout_type grid yields row_grid and item_grid_complex. An unknown or
                // missing layout_type skips the row.
                if (layout == null || layout.a == null || layout.b == null) {
                    continue;
                }
                // create a section
                final String key = AppUtils.getStringOrEmpty(jsonObject, "key");
                // A section needs a non-empty key. Example: a row keyed recommends is kept and
                // later receives the user's recommendations.
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                // The ad check looks at the row's key, not its layout_type. Example: when there is
                // no ad manager or shouldShowAd refuses ad_everyone, the row keyed ad is dropped,
                // but a row keyed promo with layout_type ad is kept.
                if ("ad".equals(key)) {
                    // decide to show an ad or not
                    final AdManager adManager = app.adManager;
                    if (adManager == null || !AdManager.shouldShowAd("ad_everyone")) {
                        continue;
                    }
                }
                // A row whose localized name comes back empty is skipped.
                final String name = AppUtils.getLocalizedString(jsonObject, "names");
                if (TextUtils.isEmpty(name)) {
                    // cannot find such key
                    continue;
                }

                // loadGames later edits this items list in place when merging recommendations. The
                // two layouts come from layoutsByType.
                final SectionAdapter.Section section = new SectionAdapter.Section(
                        key,
                        name,
                        items,
                        layout.a,
                        layout.b
                );
                // add to list
                rows.add(section);
            }

            // load the installed packages
            final Set<String> installed = app.packageMonitor.getInstalledPackageSet(forced);

            // show "checked" marks for installed applications
            for (final SectionAdapter.Section section : rows) {
                // Only items of type app are touched; other types keep the checked value fromJson
                // gave them. Installation is looked up by key.
                for (final ItemInfo item : section.items) {
                    if ("app".equals(item.type)) {
                        // it has "checked = true" if it's installed
                        item.selected = installed.contains(item.key);
                    }
                }
            }
        } catch (final Exception e) {
            // Any exception, such as a missing rows array, gives null instead of a partial list of
            // rows.
            AppUtils.logError(e);
            return null;
        }

        return rows;
    }

    /**
     * Load a list of rows from network and show them to user.
     */
    private void loadGames(final boolean forced) {

        // Once the rows parse, there are three paths. If test_user_recommends is not use, the rows
        // are shown as they are. Otherwise the user's recommendations are merged into every
        // section keyed recommends. They are read from the cache only when forced is true and a
        // cached copy exists, and fetched over the network in every other case. forced is also
        // passed on to getInstalledPackageSet.
        AppUtils.logCaller();

        // The refresh indicator starts first, and the callbacks below stop it on the main thread.
        startRefresh();

        final App app = App.getInstance();
        if (app == null) {
            return;
        }

        final String url = HttpClientFactory.buildLocalizedUrl(
                "https",
                "launcher.example",
                "res",
                "v1/jsons/country/100/everyone.json",
                "api_country_value"
        );
        AppUtils.logValue(url);

        // clear any previous request
        final Request request = new Request.Builder().url(url).build();
        // A new load drops whatever request is in flight, whether it fetches sections or
        // recommendations.
        cancelPendingCall();
        pendingCall = app.getClient().newCall(request);
        if (pendingCall == null) {
            return;
        }

        // OkHttp runs these callbacks off the main thread, so every view change below is posted to
        // the main looper.
        pendingCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                AppUtils.logError(e);

                // post action to the UI thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {

                        AppUtils.logCaller();

                        // A call that a newer load cancelled leaves that load's views alone.
                        if (L || call != pendingCall) {
                            return;
                        }
                        stopRefresh();

                        // show a message about failed process to user
                        AppUtils.logCaller();
                        // Without a host activity there is nowhere to put the retry button, so the
                        // failure only stops the indicator.
                        final LauncherActivity activity = getHostActivity();
                        if (activity == null) {
                            return;
                        }
                        // The retry button is bound into the activity's container view, and a tap
                        // starts a fresh load with forced false.
                        final View view = activity.findViewById(R.id.container);
                        InquiryDialog.bindButton(view, R.string.failed_process, R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {

                                AppUtils.logCaller();

                                if (L) {
                                    return;
                                }

                                // retry to load
                                loadGames(false);
                            }
                        });
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws EOFException {

                AppUtils.logCaller();

                final ResponseBody body = response.body();
                // With no body, the refresh only stops, and the rows shown before stay as they
                // are.
                if (body == null) {
                    // post action to the UI thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            AppUtils.logCaller();

                            if (L) {
                                return;
                            }

                            stopRefresh();
                        }
                    });
                    return;
                }

                // parse response data
                final List<SectionAdapter.Section> rows = parseRows(body.string(), forced);
                // The current rows stay on screen; only the indicator stops.
                if (rows == null) {
                    // post action to the UI thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            AppUtils.logCaller();

                            if (L) {
                                return;
                            }

                            stopRefresh();
                        }
                    });
                    return;
                }
                final App app = App.getInstance();
                if (app == null) {
                    return;
                }
                // Read now, but used only when recommendations are enabled and the load is forced.
                final String cachedJson = PreferenceManager.getDefaultSharedPreferences(app).getString("user_recommend_games_json", null);

                // user recommendations can be turned off by the remote config
                final String everyoneMode = app.firebaseConfig.getStringOrDefault("test_user_recommends", "use");
                if (!"use".equals(everyoneMode)) {
                    // post action to the UI thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            AppUtils.logCaller();

                            // While L is set the whole update is skipped, leaving rows and the
                            // indicator unchanged.
                            if (L) {
                                return;
                            }

                            stopRefresh();

                            if (rows == null) {
                                final LauncherActivity activity = getHostActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.showErrorMessage(R.string.failed_process);
                                return;
                            }

                            // it's ready
                            EveryonePage.this.rows.clear();
                            // The list is replaced as a whole on the main thread, after parsing
                            // has finished on the callback thread.
                            EveryonePage.this.rows.addAll(rows);

                            AppUtils.logCaller();
                            // When S is null, only the data is updated and nothing else is done.
                            final View view = S;
                            if (view == null) {
                                return;
                            }
                            final RecyclerView recyclerView = view.findViewById(android.R.id.list);
                            final RecyclerView.a adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.d.b();
                            }
                        }
                    });
                    return;
                }

                // cached recommendations are used only on forced loads, otherwise they are fetched
                if (TextUtils.isEmpty(cachedJson) || !forced) {
                    // post action to the UI thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            AppUtils.logCaller();

                            AppUtils.logCaller();

                            // Runs on the main thread when the cache is empty or the load is not
                            // forced, and requests this user's recommendations. The parsed rows
                            // wait until that request ends. Example: a forced load with no cached
                            // copy, or any pull to refresh, comes here.
                            final App app = App.getInstance();
                            if (app == null) {
                                return;
                            }
                            final String userId = App.getUserId(app);
                            // The user id from App.getUserId forms the file name in the
                            // recommendations URL.
                            final String url = HttpClientFactory.buildLocalizedUrl(
                                    "https",
                                    "launcher.example",
                                    "res",
                                    "v1/jsons/recs/" + userId + ".json",
                                    "api_country_value"
                            );
                            AppUtils.logValue(url);

                            // clear any previous request
                            final Request request = new Request.Builder().url(url).build();
                            // pendingCall now switches to the recommendations request, so a later
                            // load cancels this one instead.
                            cancelPendingCall();
                            final App app1 = App.getInstance();
                            if (app1 == null) {
                                return;
                            }
                            pendingCall = app1.getClient().newCall(request);
                            if (pendingCall == null) {
                                return;
                            }
                            // These callbacks hold the rows parsed from the first response and
                            // apply them whatever this request's outcome.
                            pendingCall.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, final IOException e) {

                                    AppUtils.logError(e);

                                    // post action to the UI thread
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                                        @Override
                                        public void run() {

                                            AppUtils.logCaller();

                                            // The update ends here if L is set or a newer load has
                                            // replaced pendingCall. Otherwise the parsed rows are
                                            // still shown without recommendations, and no retry is
                                            // offered.
                                            if (L || call != pendingCall) {
                                                return;
                                            }
                                            stopRefresh();

                                            if (rows == null) {
                                                final LauncherActivity activity = getHostActivity();
                                                if (activity == null) {
                                                    return;
                                                }
                                                activity.showErrorMessage(R.string.failed_process);
                                                return;
                                            }

                                            // it's ready
                                            EveryonePage.this.rows.clear();
                                            EveryonePage.this.rows.addAll(rows);

                                            AppUtils.logCaller();
                                            final View view = S;
                                            if (view == null) {
                                                return;
                                            }
                                            final RecyclerView recyclerView = view.findViewById(android.R.id.list);
                                            final RecyclerView.a adapter = recyclerView.getAdapter();
                                            if (adapter != null) {
                                                adapter.d.b();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, final Response response) {

                                    AppUtils.logCaller();

                                    try {

                                        final ResponseBody body = response.body();
                                        // A missing body falls back to the rows without
                                        // recommendations.
                                        if (body == null) {
                                            // post action to the UI thread
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    AppUtils.logCaller();

                                                    if (L) {
                                                        return;
                                                    }

                                                    stopRefresh();

                                                    if (rows == null) {
                                                        final LauncherActivity activity = getHostActivity();
                                                        if (activity == null) {
                                                            return;
                                                        }
                                                        activity.showErrorMessage(R.string.failed_process);
                                                        return;
                                                    }

                                                    // it's ready
                                                    EveryonePage.this.rows.clear();
                                                    EveryonePage.this.rows.addAll(rows);

                                                    AppUtils.logCaller();
                                                    final View view = S;
                                                    if (view == null) {
                                                        return;
                                                    }
                                                    final RecyclerView recyclerView = view.findViewById(android.R.id.list);
                                                    final RecyclerView.a adapter = recyclerView.getAdapter();
                                                    if (adapter != null) {
                                                        adapter.d.b();
                                                    }
                                                }
                                            });
                                            return;
                                        }

                                        final App app = App.getInstance();
                                        if (app == null) {
                                            return;
                                        }
                                        // The body is read in full before the status code is
                                        // checked, so the text of an error reply is read and then
                                        // dropped.
                                        final String json = body.string();
                                        // Only a non-empty body that starts with { and comes with a
                                        // success status is cached and merged. Anything else shows
                                        // the rows without recommendations and keeps the previous
                                        // cache.
                                        if (!TextUtils.isEmpty(json) && json.startsWith("{")
                                                && response.code() >= 200 && response.code() < 300) {
                                            // cache data
                                            AppUtils.getPrefsEditor(app).putString("user_recommend_games_json", json).apply();
                                            // A later forced load merges this saved copy instead
                                            // of requesting again.
                                            AppUtils.logCaller();
                                            final List<ItemInfo> recommendedItems = parseGames(json);
                                            // add all recommended items to the top of list
                                            for (final SectionAdapter.Section section : rows) {
                                                // Every section keyed recommends gets the same list
                                                // inserted at its front in server order. First its
                                                // own items that share a key with a
                                                // recommendation are removed. Example: section
                                                // [P(key 1), Q(key 2)] with recommendations [R(key
                                                // 2)] becomes [R, P].
                                                if (TextUtils.equals(section.key, "recommends")) {
                                                    // remove any item which has the same ID as recommended one
                                                    // because it would looks like duplicated items in the list
                                                    removeDuplicateItems(section.items, recommendedItems);
                                                    // The merge runs here on the callback thread and
                                                    // edits the Section item lists before they are
                                                    // posted.
                                                    section.items.addAll(0, recommendedItems);
                                                }
                                            }
                                        }

                                        // post action to the UI thread
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {

                                                AppUtils.logCaller();

                                                if (L) {
                                                    return;
                                                }

                                                stopRefresh();

                                                if (rows == null) {
                                                    final LauncherActivity activity = getHostActivity();
                                                    if (activity == null) {
                                                        return;
                                                    }
                                                    activity.showErrorMessage(R.string.failed_process);
                                                    return;
                                                }

                                                // it's ready
                                                EveryonePage.this.rows.clear();
                                                EveryonePage.this.rows.addAll(rows);

                                                AppUtils.logCaller();
                                                final View view = S;
                                                if (view == null) {
                                                    return;
                                                }
                                                final RecyclerView recyclerView = view.findViewById(android.R.id.list);
                                                final RecyclerView.a adapter = recyclerView.getAdapter();
                                                if (adapter != null) {
                                                    adapter.d.b();
                                                }
                                            }
                                        });
                                    } catch (final Exception e) {
                                        // Any exception from reading or merging takes the failure
                                        // path above. That path shows the rows without
                                        // recommendations if this call is still pending.
                                        AppUtils.logError(e);
                                        // shown as a failed recommendations request
                                        onFailure(call, new IOException(e));
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // use cache instead
                    AppUtils.logCaller();
                    // Reached only on a forced load with a saved copy, so no second request is
                    // made and pendingCall stays the sections call.
                    final List<ItemInfo> recommendedItems = parseGames(cachedJson);
                    // add all recommended items to the top of list
                    for (final SectionAdapter.Section section : rows) {
                        // Only sections whose key equals recommends receive the recommendations;
                        // the others are shown as parsed.
                        if (TextUtils.equals(section.key, "recommends")) {
                            // remove any item which has the same ID as recommended one
                            // because it would looks like duplicated items in the list
                            removeDuplicateItems(section.items, recommendedItems);
                            // Same merge as on the network path: items that share a key with a
                            // recommendation are removed, then the recommendations go first in
                            // server order.
                            section.items.addAll(0, recommendedItems);
                        }
                    }

                    // post action to the UI thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            AppUtils.logCaller();

                            if (L) {
                                return;
                            }

                            stopRefresh();

                            if (rows == null) {
                                final LauncherActivity activity = getHostActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.showErrorMessage(R.string.failed_process);
                                return;
                            }

                            // it's ready
                            EveryonePage.this.rows.clear();
                            EveryonePage.this.rows.addAll(rows);

                            AppUtils.logCaller();
                            final View view = S;
                            if (view == null) {
                                return;
                            }
                            final RecyclerView recyclerView = view.findViewById(android.R.id.list);
                            final RecyclerView.a adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.d.b();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads only while rows is empty, so a page that already has rows keeps them until a pull to
     * refresh. The summary check runs on every call but shows the toast at most once.
     */
    @Override
    final void onBecomeVisible() {

        AppUtils.logCaller();

        final App app = App.getInstance();
        if (app == null) {
            return;
        }

        // show the summary of the page at the first time
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The flag is saved on the first visit, so the summary toast appears only once for as long
        // as the preference is kept.
        if (!prefs.getBoolean("shown_everyone_summary", false)) {
            // do not show the summary again
            prefs.edit().putBoolean("shown_everyone_summary", true).apply();
            // show a message about the screen
            AppUtils.showToast(app, R.string.everyone_summary);
        }

        // update list if it's empty
        if (rows.size() == 0) {
            // The boolean from app.cacheAppsIfChanged() becomes forced. Example: true uses cached
            // recommendations if a copy is saved; false always requests them.
            loadGames(app.cacheAppsIfChanged());
        }
    }

    /**
     * Hiding the page leaves any pending request running.
     */
    @Override
    final void onBecomeHidden() {
        AppUtils.logCaller();
    }

    @Override
    final String getCacheKey() {
        return TAG;
    }

    @Override
    final int getLayoutId() {
        return R.layout.page_everyone;
    }

    /**
     * Builds on the parent's view: a vertical list over rows with item and action handlers, and a
     * pull to refresh that reloads. When the app or host activity is missing, it returns the view
     * without these.
     */
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppUtils.logCaller();

        // A null view from the parent is returned as null, and nothing is set up.
        final View view = super.a(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        }

        final App app = App.getInstance();
        if (app == null) {
            return view;
        }

        // prepare list
        final RecyclerView recyclerView = view.findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(app, RecyclerView.VERTICAL, false));

        final WeakReference<LauncherActivity> hostActivityRef = getHostActivityRef();
        if (hostActivityRef == null) {
            return view;
        }
        // hostActivityRef goes to the adapter, while the direct reference is needed here only for
        // its resources.
        final LauncherActivity hostActivity = getHostActivity();
        if (hostActivity == null) {
            return view;
        }
        // rows itself is passed here, and it is the list that later loads clear and refill.
        recyclerView.setAdapter(new SectionAdapter(app, hostActivityRef, hostActivity.getResources(), rows, inflater, new SectionAdapter.ItemClickListener() {
            @Override
            public void onItemClick(final ItemInfo item) {

                AppUtils.logValues(item.type, item.key, item.subcategory, item.title);

                if (L) {
                    return;
                }

                final LauncherActivity activity = getHostActivity();
                if (activity == null) {
                    return;
                }
                // Only app and ad items react to a tap, and TAG is passed as the launch source.
                // Taps on any other type do nothing.
                if ("app".equals(item.type)) {
                    activity.launchItem(item, TAG);
                } else if ("ad".equals(item.type)) {
                    activity.launchAd(item, TAG);
                }
            }
        }, new SectionAdapter.ActionListener() {
            @Override
            public void onAction(final String key, final String label) {

                AppUtils.logValues(key, label);

                if (L) {
                    return;
                }

                final LauncherActivity activity = getHostActivity();
                if (activity == null) {
                    return;
                }
                AppUtils.logCaller();

                if (AppUtils.isActivityGone(activity)) {
                    // do not crash
                    return;
                }

                final App app = App.getInstance();
                if (app == null) {
                    return;
                }
                // a page showing a list of items will be launched
                final Intent intent = new Intent(app, ItemsActivity.class);
                // The section key and label reach ItemsActivity as the extras key and title, under
                // request code 3. The shared-element transition on the app bar, named header, runs
                // only from Lollipop on and when Settings.isImportantPerformance() is false.
                intent.putExtra("key", key);
                intent.putExtra("title", label);

                // pass key to separate sections
                if (!AppUtils.startActivityForResultCompat(
                        activity,
                        intent,
                        3,
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Settings.isImportantPerformance() ? null : ActivityOptions.makeSceneTransitionAnimation(
                                activity,
                                new Pair<View, String>(activity.findViewById(R.id.app_bar), "header")).toBundle()
                )) {
                    // Shown when startActivityForResultCompat returns false.
                    activity.showErrorMessage(R.string.failed_launch);
                }
            }
        }));

        final SwipeRefreshLayout refreshLayout = view.findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.b() {
            @Override
            public void a() {

                AppUtils.logCaller();

                if (L) {
                    return;
                }

                // With forced false, recommendations are fetched over the network instead of read
                // from the cache.
                loadGames(false);
            }
        });

        return view;
    }
}
