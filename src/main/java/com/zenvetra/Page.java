/*
 * Abstract fragment base for launcher pages: subclasses supply a layout, a cache key and
 * visibility hooks, and this class wires them to the fragment callbacks. b(boolean) either calls
 * onBecomeVisible at once or defers it through pendingVisible to n(), and hiding always calls
 * onBecomeHidden. n, o and p each pass getCacheKey() to a call on u.a(application). p also
 * dismisses the page's dialog. The helpers resolve the host LauncherActivity and toggle the
 * swipe_refresh spinner.
 */
package com.zenvetra;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.c.b.u;

import java.lang.ref.WeakReference;

public abstract class Page extends android.support.v4.app.g {

    private static final String TAG = "Page";
    /**
     * Event names are "Page" plus a suffix; for example, EVENT_RENEWAL is "PageRenewal".
     */
    static final String EVENT_ADDED = TAG + "Added";
    static final String EVENT_UPDATED = TAG + "Updated";
    static final String EVENT_REMOVED = TAG + "Removed";
    static final String EVENT_RENEWAL = TAG + "Renewal";
    /**
     * Set when visibility arrives early; cleared by hiding or by n().
     */
    private boolean pendingVisible = false;
    android.support.v7.app.b_2 dialog = null;

    abstract int getLayoutId();

    abstract String getCacheKey();

    abstract void onBecomeVisible();

    abstract void onBecomeHidden();

    /**
     * Returns the host's own activityRef only when the host is a live LauncherActivity; otherwise
     * it returns null.
     */
    protected final WeakReference<LauncherActivity> getHostActivityRef() {
        AppUtils.logCaller();

        android.support.v4.app.h activity = j();
        if (!AppUtils.isActivityGone(activity) && activity instanceof LauncherActivity) {
            return ((LauncherActivity) activity).activityRef;
        }

        return null;
    }

    /**
     * Does nothing before the view exists, or when layout.b is already set. The page layout must
     * contain R.id.swipe_refresh.
     */
    protected final void startRefresh() {
        AppUtils.logCaller();

        final View view = S;
        if (null == view) return;

        SwipeRefreshLayout layout = view.findViewById(R.id.swipe_refresh);
        if (layout.b) return;

        layout.setRefreshing(true);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.logCaller();

        return inflater.inflate(getLayoutId(), container, false);
    }

    protected final void stopRefresh() {
        AppUtils.logCaller();

        final View view = S;
        if (null == view) return;

        SwipeRefreshLayout layout = view.findViewById(R.id.swipe_refresh);
        if (!layout.b) return;

        layout.setRefreshing(false);
    }

    /**
     * Null when there is no reference, the reference is cleared, or the activity is gone.
     */
    final LauncherActivity getHostActivity() {
        AppUtils.logCaller();

        WeakReference<LauncherActivity> ref = getHostActivityRef();
        if (null == ref) return null;

        LauncherActivity activity = ref.get();
        return AppUtils.isActivityGone(activity) ? null : activity;
    }

    public final void b(boolean visible) {
        AppUtils.logValue(visible);

        super.b(visible);

        if (visible) {
            // A page shown before k reaches 5 defers onBecomeVisible until n(), unless it is
            // hidden first.
            if (k >= 5) onBecomeVisible();
            else pendingVisible = true;
        } else {
            // Clearing the flag stops a later n() from showing a page that was already hidden.
            pendingVisible = false;
            onBecomeHidden();
        }
    }

    public final void n() {
        AppUtils.logCaller();

        super.n();

        // Delivers a visibility that arrived early, at most once.
        if (pendingVisible) {
            pendingVisible = false;
            onBecomeVisible();
        }

        App application = App.getInstance();
        if (null == application) return;

        u.a(application).c(getCacheKey());
    }

    public final void o() {
        AppUtils.logCaller();

        super.o();

        App application = App.getInstance();
        if (null == application) return;

        u.a(application).b(getCacheKey());
    }

    public void p() {
        AppUtils.logCaller();

        super.p();

        App application = App.getInstance();
        if (null == application) return;

        // The dialog is dismissed only when the application instance exists, because the method
        // returns earlier otherwise. Errors from the cache call are logged, not thrown.
        AppUtils.dismissQuietly(dialog);
        dialog = null;

        try {
            u.a(application).a(getCacheKey());
        } catch (Throwable t) {
            AppUtils.logError(t);
        }
    }
}
