/*
 * Shows a grid of items fetched for the key passed in the starting intent. onCreate reads the
 * title and key and sets up the RecyclerView with an ItemsAdapter bound to the items list and a
 * density bucket. When a saved state holds a list, onCreate refills items from it; otherwise it
 * turns the spinner on and onStart calls fetchItems while the list is empty. fetchItems builds the
 * URL from the key, cancels any pending call and enqueues a new one with an ItemsCallback.
 * pendingCall is shared by fetchItems and onDestroy, and items is written to the saved-state
 * bundle under "items".
 */
package com.zenvetra.ui.items;

import android.content.SharedPreferences;
import android.os.Build;
import android.transition.Fade;
import android.transition.Transition;
import android.util.DisplayMetrics;

import androidx.appcompat.app.ActionBar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenvetra.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import adapters.ItemsAdapter;

import analytics.ScreenTracker;

import base.BaseActivity;
import base.ItemClickListener;

import callbacks.ScreenCallback;

import compat.BundleCompatHelper;

import decorations.GridSpacingDecoration;

import http.HttpClientProvider;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

import okhttp3.Request;
import okhttp3.internal.connection.RealCall;

import requests.ItemsCallback;

import urls.UrlBuilder;

public final class ItemsActivity extends BaseActivity {

    /**
     * Set from the intent extra "key"; when it is null or empty, onCreate stops before building
     * the list and onStart never fetches.
     */
    public java.lang.String key;

    /**
     * The latest enqueued request, or null. fetchItems replaces it and onDestroy cancels it.
     */
    public RealCall pendingCall;

    /**
     * The list is handed to ItemsAdapter, restored from the "items" bundle entry in onCreate and
     * saved back in onSaveInstanceState.
     */
    public final java.util.ArrayList items = new java.util.ArrayList();

    public static final void stopRefreshing(final ItemsActivity aActivity) {
        Logger.trace();
        final android.view.View viewById = aActivity.findViewById(R.id.swipe_refresh);
        Intrinsics.checkNotNullExpressionValue(viewById, "findViewById(...)");
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) viewById;
        // setRefreshing(false) is called only when the layout's l field is true.
        if (swipeRefreshLayout.l) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * force is passed unchanged to ItemsCallback along with this activity.
     */
    public final void fetchItems(final boolean force) {
        Logger.trace();
        Logger.trace();
        final android.view.View viewById = findViewById(R.id.swipe_refresh);
        Intrinsics.checkNotNullExpressionValue(viewById, "findViewById(...)");
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) viewById;
        // This is the reverse of the guard in stopRefreshing: the spinner is switched on only when
        // l is false.
        if (!swipeRefreshLayout.l) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // Example: key "abc" gives the path "v1/jsons/country/100/abc.json", which buildApiUrl
        // receives together with this activity.
        final java.lang.String string = UrlBuilder.buildApiUrl(this, "v1/jsons/country/100/" + this.key + ".json");
        Logger.traceValue(string);
        Request.Builder builder = new Request.Builder();
        builder.url(string);
        final Request request = builder.build();
        Logger.trace();
        // Any earlier call is cancelled and dropped before the new one is enqueued. This way
        // pendingCall only ever refers to the latest request.
        final RealCall kStartRequestResult = this.pendingCall;
        if (kStartRequestResult != null) {
            kStartRequestResult.cancel();
        }
        this.pendingCall = null;
        final RealCall call = new RealCall(HttpClientProvider.getClient(this), request, false);
        // The call is enqueued through FirebasePerfOkHttpClient, so the response goes to
        // ItemsCallback asynchronously.
        FirebasePerfOkHttpClient.enqueue(call, new ItemsCallback(0, this, force));
        // pendingCall is assigned only after the enqueue, so it holds the call that was just
        // started.
        this.pendingCall = call;
    }

    @Override
    public final void onCreate(final android.os.Bundle bundle) {
        Logger.trace();
        super.onCreate(bundle);
        this.setContentView(R.layout.items);
        boolean restored;
        // Fade transitions are set only when performance mode is off. The status and navigation
        // bar backgrounds are excluded from the fade.
        if (!getAppPreferences().preferences.getBoolean("important_performance", false)) {
            final android.view.Window window = getWindow();
            Intrinsics.checkNotNullExpressionValue(window, "getWindow(...)");
            final Transition transition = new Fade();
            transition.excludeTarget(android.R.id.navigationBarBackground, true);
            transition.excludeTarget(android.R.id.statusBarBackground, true);
            window.setEnterTransition(transition);
            final Transition transition2 = new Fade();
            transition2.excludeTarget(android.R.id.navigationBarBackground, true);
            transition2.excludeTarget(android.R.id.statusBarBackground, true);
            window.setExitTransition(transition2);
        }
        final MaterialToolbar materialToolbar = findViewById(R.id.toolbar);
        if (materialToolbar != null) {
            final android.util.TypedValue typedValue = new android.util.TypedValue();
            // The toolbar background comes from the theme's colorPrimary attribute.
            getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            materialToolbar.setBackgroundColor(typedValue.data);
            setSupportActionBar(materialToolbar);
        }
        final android.content.Intent intent = getIntent();
        // Without an intent, no title, key, list or refresh listener is set up, and onStart then
        // finds no key.
        if (intent == null) return;
        final ActionBar p = getSupportActionBar();
        if (p != null) {
            p.setDisplayHomeAsUpEnabled(true);
            p.setTitle(intent.getStringExtra("title"));
        }
        this.key = intent.getStringExtra("key");
        final java.lang.String key = this.key;
        if ((key == null || key.length() == 0)) {
            return;
        }
        final RecyclerView recyclerView = findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(true);
        // The column count from list_col_size drives both the grid and the spacing decoration.
        final int integer = this.getResources().getInteger(R.integer.list_col_size);
        recyclerView.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(integer));
        final android.content.res.Resources resources = this.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "getResources(...)");
        recyclerView.addItemDecoration(new GridSpacingDecoration(resources, integer, false, false));
        // A weak reference lets the click listener reach the RecyclerView without keeping it
        // strongly reachable.
        final java.lang.ref.WeakReference weakReference = new java.lang.ref.WeakReference(recyclerView);
        final int densityDpi = this.getResources().getDisplayMetrics().densityDpi;
        final SharedPreferences sharedPreferences = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), 0);
        Intrinsics.checkNotNull(sharedPreferences);
        // In performance mode icons are capped at hdpi.
        String s = "mdpi";
        // Buckets: up to 160 dpi gives mdpi, 161 to 240 hdpi, 241 to 320 xhdpi, and above that
        // xxhdpi. For example 420 dpi gives xxhdpi, or hdpi in performance mode. The flag is read
        // here from the default shared preferences.
        if (densityDpi > DisplayMetrics.DENSITY_MEDIUM) {
            if (!sharedPreferences.getBoolean("important_performance", false)) {
                if (densityDpi > DisplayMetrics.DENSITY_HIGH) {
                    if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
                        s = "xhdpi";
                    } else {
                        s = "xxhdpi";
                    }
                } else {
                    s = "hdpi";
                }
            } else {
                s = "hdpi";
            }
        }
        // The adapter receives the density bucket, the screen name and the same items list this
        // activity fills.
        final ItemsAdapter adapter = new ItemsAdapter(this, s, "ItemsActivity", this.items);
        recyclerView.setAdapter(adapter);
        adapter.itemLayoutId = R.layout.item_linear_complex;
        adapter.itemClickListener = new ItemClickListener(1, this, weakReference);
        adapter.iconSize = this.getResources().getDimensionPixelSize(R.dimen.item_linear_icon_size);
        final android.content.res.Resources resources2 = this.getResources();
        adapter.iconColor = resources2.getColor(R.color.colorIcon, null);
        adapter.accentColor = this.getResources().getColor(R.color.colorAccent, null);
        // A list restored from the saved state is shown at once, and the
        // spinner stays off.
        restore: {
            if (bundle != null) {
                java.util.ArrayList parcelableArrayList;
                // On API 33 and above the list is read through BundleCompatHelper; older versions
                // read it directly under "items", the same key onSaveInstanceState writes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    parcelableArrayList = BundleCompatHelper.getItemList(bundle);
                }
                else {
                    parcelableArrayList = bundle.getParcelableArrayList("items");
                }
                if (parcelableArrayList != null) {
                    // items is still empty from its initializer at this point, so after addAll it
                    // equals the saved list.
                    this.items.addAll(parcelableArrayList);
                    Logger.trace();
                    final RecyclerView.Adapter adapter2 = ((RecyclerView)this.findViewById(android.R.id.list)).getAdapter();
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                    restored = true;
                    break restore;
                }
            }
            // Reached when there is no bundle, or when the bundle holds no list.
            restored = false;
        }
        final SwipeRefreshLayout refreshLayout = findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setOnRefreshListener(new ScreenCallback(this, 1));
        if (!restored) {
            // When nothing was restored, the spinner shows at once and onStart starts the fetch
            // because the list is still empty.
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public final void onDestroy() {
        Logger.trace();
        Logger.trace();
        // The pending call is cancelled and cleared so that no reference to it outlives the
        // activity.
        final RealCall kStartRequestResult = this.pendingCall;
        if (kStartRequestResult != null) {
            kStartRequestResult.cancel();
        }
        this.pendingCall = null;
        try {
            // A tracker failure is only logged, so super.onDestroy still runs.
            ScreenTracker.getInstance().onScreenDestroyed("ItemsActivity");
        } catch (Throwable e) {
            Logger.logError(e);
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        Logger.trace();
        super.onPause();
        ScreenTracker.getInstance().onScreenPaused("ItemsActivity");
    }

    @Override
    public final void onResume() {
        Logger.trace();
        super.onResume();
        ScreenTracker.getInstance().onScreenResumed("ItemsActivity");
    }

    @Override
    public final void onSaveInstanceState(final android.os.Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "outState");
        Logger.trace();
        // The whole current list is saved under "items", which onCreate reads back.
        bundle.putParcelableArrayList("items", this.items);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onStart() {
        Logger.trace();
        super.onStart();
        // Fetches only when the list is empty and onCreate got a key, so a restored or already
        // loaded list is not reloaded on every start, and no list is asked for without a key.
        if (this.items.size() == 0 && this.key != null && this.key.length() != 0) {
            this.fetchItems(true);
        }
    }

}
