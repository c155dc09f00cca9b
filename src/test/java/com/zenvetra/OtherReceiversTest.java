/*
 * Robolectric tests that drive the boost worker, the notification receiver and the package event
 * receiver by calling them directly. They check which apps the shadow Killer records, the
 * notification and toast shown, whether the unique "Booster" work is enqueued, and the app cache
 * timestamp. setUp resets the Killer's static record and installs the target game plus one other
 * app. tearDown cancels the unique work so a boost scheduled in one test cannot still be enqueued
 * in the next.
 */
package com.zenvetra;

import static com.zenvetra.DeviceApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.google.common.util.concurrent.ListenableFuture;
import com.zenvetra.boost.Booster;
import com.zenvetra.notification.NotificationReceiver;
import com.zenvetra.receiver.AppEventReceiver;

import apps.AppEvents;

import core.BoostTarget;

import events.PackageAddedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import scheduling.BoostScheduler;

/** The other version's recurring boost work, notification receiver and package event receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTest.Killer.class)
public class OtherReceiversTest {
    /**
     * Reuses BoostTest's package name so the Killer's records and the installed apps use the same
     * names.
     */
    static final String GAME = BoostTest.GAME;
    private App app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The Killer's list is static and shared by all tests, so without clearing it, kills from
        // an earlier test would show up in Killer.list().
        BoostTest.Killer.killed.clear();
        // 100L << 20 is 104,857,600 bytes, 100 MB per kill, which is why one killed app gives the
        // toast "Boost complete: 100 MB freed" in the notification test.
        BoostTest.Killer.freedPerKill = 100L << 20;
        // GAME is the boost target and OTHER is the app expected to be killed; the assertions show
        // that only OTHER is killed and the target is left alone.
        DeviceApp.installApp(app, GAME, "Racing", GAME + ".Main");
        DeviceApp.installApp(app, BoostTest.OTHER, "Other", BoostTest.OTHER + ".Main");
    }

    @After
    public void tearDown() {
        // Cancels by the same unique name the scheduler's work is checked under in the
        // notification test.
        WorkManagerImpl.getInstance(app).cancelUniqueWork("Booster");
    }

    /**
     * Builds a worker whose input carries the same three keys as the notification click intent,
     * with a fresh UUID each time so the two workers in one test are distinct.
     */
    private Booster worker() {
        Bundle data = new Bundle();
        data.putString("package_name", GAME);
        data.putString("class_name", GAME + ".Main");
        data.putString("title", "Racing");
        return new Booster(app, new WorkerParameters(UUID.randomUUID(), data));
    }

    @Test
    public void boosterBoostsAboveThresholdNotifiesSucceedsAndStopCancels() throws Exception {
        DeviceApp.setFreeMemory(app, DeviceApp.TOTAL / 8); // 88% used, above the default 70
        // The future is polled until done before get() is called, so get() never blocks the test.
        ListenableFuture future = worker().startWork();
        waitFor(future::isDone);
        assertEquals(ListenableWorker.Result.success(), future.get());
        assertEquals(Arrays.asList(BoostTest.OTHER), BoostTest.Killer.list());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 1 is polled rather than asserted at once, so it may appear
        // after the future has completed.
        waitFor(() -> shadowOf(manager).getNotification(1) != null);

        // A second worker, stopped right after it starts, must end with failure instead of the
        // success the first one returned.
        Booster stopped = worker();
        ListenableFuture cancelled = stopped.startWork();
        stopped.stop();
        waitFor(cancelled::isDone);
        assertEquals(ListenableWorker.Result.failure(), cancelled.get());
    }

    @Test
    public void notificationClickBoostsForItsAppAndDeleteStopsRegularBoost() {
        Intent click = new Intent("com.zenvetra.intent.action.CLICK_NOTIFICATION")
                .putExtra("package_name", GAME).putExtra("class_name", GAME + ".Main").putExtra("title", "Racing");
        new NotificationReceiver().onReceive(app, click);
        // The toast is polled because the boost started by the click completes only after
        // onReceive returns.
        waitFor(() -> "Boost complete: 100 MB freed".equals(BoostTest.lastToast()));
        assertEquals(Arrays.asList(BoostTest.OTHER), BoostTest.Killer.list());

        // commit writes the flag synchronously, so it is stored before the scheduling call.
        prefs.edit().putBoolean("boost_regularly", true).commit();
        BoostScheduler.schedule(new BoostTarget(GAME, GAME + ".Main", "Racing"));
        assertTrue(WorkManagerImpl.getInstance(app).isUniqueWorkEnqueued("Booster"));
        // The delete intent carries only the package name; that is enough for the enqueued unique
        // work to be cancelled.
        new NotificationReceiver().onReceive(app, new Intent("com.zenvetra.intent.action.DELETE_NOTIFICATION")
                .putExtra("package_name", GAME));
        waitFor(() -> !WorkManagerImpl.getInstance(app).isUniqueWorkEnqueued("Booster"));
    }

    /**
     * Records the package name of every PackageAddedEvent posted on AppEvents.eventBus while it is
     * registered.
     */
    public static class Listener {
        final List<String> added = new ArrayList<>();

        @Subscribe
        public void onAdded(PackageAddedEvent event) {
            added.add(event.packageName);
        }
    }

    /**
     * Builds the intent the way a package broadcast looks, with data "package:<pkg>" and uid
     * 10001, adds the flag as a true extra when one is given, and calls onReceive directly instead
     * of broadcasting it.
     */
    private static void send(String action, String pkg, String flag) {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_UID, 10001);
        if (flag != null) intent.putExtra(flag, true);
        new AppEventReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    @Test
    public void packageEventsReachListenersOrTheAppLists() {
        // With the page's update callback removed, nothing listens for package changes, which is
        // the case the first assertion checks.
        AppUtils.CallbackRegistry.getInstance().unregister(Page.EVENT_UPDATED);
        SharedPreferences games = app.packageMonitor.getGamesPrefs(app);
        // The games list is stored as "package/class" entries, each ending in a comma, so GAME
        // counts as a known game for the update case.
        games.edit().putString("games", GAME + "/" + GAME + ".Main,").commit();
        // The timestamp is set to 1 beforehand so that a reset to 0 can be told apart from no
        // change.
        prefs.edit().putLong("cache_apps_cleared_at", 1L).commit();
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.new", null);
        assertEquals(0, prefs.getLong("cache_apps_cleared_at", -1)); // nobody listens: the cache is stale

        Listener listener = new Listener();
        AppEvents.eventBus.register(listener);
        try {
            prefs.edit().putLong("cache_apps_cleared_at", 1L).commit();
            send(Intent.ACTION_PACKAGE_ADDED, "com.example.new", null);
            assertEquals(Arrays.asList("com.example.new"), listener.added);
            // With a subscriber registered, the new package goes to the event bus and the cache
            // timestamp is left at 1.
            assertEquals(1, prefs.getLong("cache_apps_cleared_at", -1));
        } finally {
            AppEvents.eventBus.unregister(listener);
        }

        send(Intent.ACTION_PACKAGE_ADDED, GAME, Intent.EXTRA_REPLACING); // an update of a game: the cache is stale
        waitFor(() -> prefs.getLong("cache_apps_cleared_at", -1) == 0);

        // The package is removed from the shadow package manager first, so the installed names no
        // longer include it once the removal broadcast is handled.
        shadowOf(app.getPackageManager()).removePackage(GAME);
        send(Intent.ACTION_PACKAGE_REMOVED, GAME, Intent.EXTRA_DATA_REMOVED);
        waitFor(() -> !games.getString("games", "").contains(GAME));
        assertFalse(app.packageMonitor.getInstalledPackageNames().contains(GAME));
    }
}
