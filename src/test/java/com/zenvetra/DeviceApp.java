/*
 * Sets Robolectric's activity manager and package manager to device-like values, and holds the
 * polling and server helpers that all the tests import. Memory is always reported against a fixed
 * 4 GiB total.
 */
package com.zenvetra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import contentserver.ContentServer;

import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * The app as a device runs it (robolectric.properties names it): the host reports 4 GB of memory
 * with half of it free before App's own onCreate reads it, and installs launchable apps the way a
 * device has them. Robolectric reports no memory and no apps. Each test ends with the background
 * work it started. Also the helpers the tests share.
 */
public class DeviceApp extends App {
    /**
     * 4L << 30 = 4,294,967,296 bytes.
     */
    static final long TOTAL = 4L << 30;

    @Override
    public void onCreate() {
        setFreeMemory(this, TOTAL / 2);
        super.onCreate();
    }

    /**
     * Robolectric ends each test here. The app's background work runs on "worker" threads and reads
     * the app through the static App.getInstance(), so work left running (a boost that sleeps before
     * its cleanup) would record into the next test's app. Each worker ends once its work is done;
     * this waits for that.
     */
    @Override
    public void onTerminate() {
        // Scans every live thread and picks out the HandlerThreads named "worker".
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "worker".equals(thread.getName())) {
                try {
                    // Waits up to 30 s for each thread. After that, the loop moves on whether or
                    // not the thread has ended.
                    thread.join(30000);
                } catch (InterruptedException e) {
                    // An interrupted wait fails the test rather than being swallowed.
                    throw new AssertionError(e);
                }
            }
        }
        super.onTerminate();
    }

    static void setFreeMemory(App app, long free) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // totalMem is always TOTAL, so usage follows from free alone. For example, TOTAL / 2 gives
        // 50% used.
        info.totalMem = TOTAL;
        info.availMem = free;
        // Stored on the shadow, so later getMemoryInfo calls, including the one in
        // BoostTest.Killer, return it.
        shadowOf((ActivityManager) app.getSystemService(ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** Installs a package with one MAIN/LAUNCHER activity. */
    static void installApp(App app, String packageName, String label, String activityName) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName component = new ComponentName(packageName, activityName);
        // Returns the existing entry if one is present, so calling this twice for a package does
        // not add a second activity.
        ActivityInfo activity = pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter makes the activity show up in launcher queries.
        pm.addIntentFilterForActivity(component, filter);
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        // Re-registers the activity so the label and the exported flag take effect.
        pm.addOrUpdateActivity(activity);
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time. Each round runs the main-looper tasks that are due,
        // then sleeps 20 ms so background threads can progress.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity finishes with RESULT_OK; returns its result data. */
    static Intent waitForOkResult(Activity activity) {
        // Waits for the finish first, because the result code is only final once the activity is
        // finishing.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /** The tile of the activity's grid whose title is text, once the list has loaded and laid out. */
    static View tile(Activity activity, String text) {
        ViewGroup grid = activity.findViewById(android.R.id.list);
        // A one-slot array lets the lambda hand back the view. If several tiles match, the last
        // one wins.
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View child = grid.getChildAt(i);
                TextView title = child.findViewById(android.R.id.title);
                if (title != null && text.contentEquals(title.getText())) found[0] = child;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A content server serving folder to the given web hosts of the app. */
    static ContentServer startContentServer(File folder, String... hosts) throws IOException {
        ContentServer server = new ContentServer(folder);
        server.start();
        server.mapHosts(hosts);
        return server;
    }

    /** Unmaps the web hosts and stops the server (if one started). */
    static void stopContentServer(ContentServer server) {
        // Cleared before the null check, so the host mapping is removed even when no server
        // started.
        System.clearProperty("okhttp.hosts");
        if (server != null) server.stop();
    }
}
