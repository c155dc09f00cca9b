/*
 * Robolectric tests of the boost flow. The Killer shadow records every killBackgroundProcesses
 * call and raises the reported free memory, so the app's before and after readings give a freed
 * amount. setUp installs three launchable apps and white-lists one of them. Each test starts
 * BoostActivity, drives the main looper and checks the kill list, the toast, the notification, and
 * whether the scheduled job kills again when memory is tight. The kill list and freedPerKill are
 * static and reset in setUp, and tearDown cancels the job by Booster.TAG so it cannot run into the
 * next test.
 */
package com.zenvetra;

import static com.zenvetra.DeviceApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Boosts (jobs 15, 16, 20, 21): what is killed, what is reported, what runs again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTest.Killer.class)
public class BoostTest {
    /**
     * The boost target. A boost is expected never to kill it.
     */
    static final String GAME = "com.example.game.racing";
    /**
     * The one app a boost for GAME is expected to kill.
     */
    static final String OTHER = "com.example.other";
    /**
     * White-listed in setUp, so every boost is expected to skip it.
     */
    static final String KEPT = "com.example.kept";

    /** A device's activity manager: records each kill, and each kill frees 100 MiB. */
    @Implements(ActivityManager.class)
    public static class Killer extends ShadowActivityManager {
        /**
         * Static because the tests read it without the shadow instance. Access is synchronized on
         * the list, since DeviceApp notes that the app's work runs on "worker" threads.
         */
        static final List<String> killed = new ArrayList<>();
        /**
         * Bytes added to free memory per kill. setUp sets 100 MiB; 0 models a boost that frees
         * nothing.
         */
        static long freedPerKill;

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            synchronized (killed) {
                killed.add(packageName);
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                getMemoryInfo(info);
                DeviceApp.setFreeMemory(App.getInstance(), info.availMem + freedPerKill);
            }
        }

        /**
         * Returns a copy taken under the lock, so an assertion never compares against a list that
         * is still growing.
         */
        static List<String> list() {
            synchronized (killed) {
                return new ArrayList<>(killed);
            }
        }
    }

    App app;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        // The list is static and outlives a test, so it is emptied here.
        Killer.killed.clear();
        // 100L << 20 = 104,857,600 bytes, or 100 MiB.
        Killer.freedPerKill = 100L << 20;
        DeviceApp.installApp(app, GAME, "Racing", GAME + ".Main");
        DeviceApp.installApp(app, OTHER, "Other", OTHER + ".Main");
        DeviceApp.installApp(app, KEPT, "Kept", KEPT + ".Main");
        // "white_list" is a comma-terminated package list. commit() writes it before any test
        // reads it.
        app.packageMonitor.getGamesPrefs(app).edit().putString("white_list", KEPT + ",").commit();
    }

    @After
    public void tearDown() {
        // Cancels the job a regular boost schedules, so it cannot fire during a later test.
        new FirebaseJobDispatcher(new GooglePlayDriver(app)).cancel(Booster.TAG);
    }

    NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Waits for the boost notification (id 1), which is posted from a timer 1.6 s after a boost. */
    android.app.Notification waitForNotification() throws Exception {
        // Polls through waitFor, which idles the main looper and fails after 10 s.
        waitFor(() -> shadowOf(manager()).getNotification(1) != null);
        return shadowOf(manager()).getNotification(1);
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void deepLinkBoostsKillsOthersLaunchesGameAndReportsFreedMemory() throws Exception {
        // launch=true asks the boost to start GAME's Main activity once it is done.
        Uri uri = Uri.parse("zenvetra://boost?package_name=" + GAME + "&class_name=" + GAME + ".Main&title=Racing&launch=true");
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        // The activity finishes at once; the boost itself goes on in the background.
        assertTrue(activity.isFinishing());
        // Advances the main looper 300 ms so that delayed steps of the boost run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> lastToast().startsWith("Boost complete"));

        // Only OTHER is killed: GAME is the target and KEPT is white-listed.
        assertEquals(Arrays.asList(OTHER), Killer.list());
        // One kill at 100 MiB gives "100 MB".
        assertEquals("Boost complete: 100 MB freed", lastToast());
        assertEquals(GAME + ".Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    void setBoostRegularly(boolean on) {
        // commit() is synchronous, so the boost that follows reads the new value.
        AppUtils.getPrefsEditor(app).putBoolean("boost_regularly", on).commit();
    }

    /** A boost from a shortcut (no launch) for the game; returns its notification. */
    android.app.Notification boostFromShortcut() throws Exception {
        // Same link without launch, so no activity is started afterwards.
        Uri uri = Uri.parse("zenvetra://boost?package_name=" + GAME + "&class_name=" + GAME + ".Main&title=Racing");
        Robolectric.buildActivity(BoostActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        waitFor(() -> lastToast().startsWith("Boost complete"));
        return waitForNotification();
    }

    /** Runs the clock past the job's window and waits for the run to end (each run re-posts the notification). */
    void runJobWindow() throws Exception {
        // Clears notifications so that waitForNotification can only be satisfied by a fresh post
        // from the job run.
        manager().cancelAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitForNotification();
        // A short real-time sleep followed by an idle lets the run on its worker thread finish and
        // its main-thread posts execute before the test asserts.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the clock past two windows with memory tight, and waits long enough for a run to kill. */
    static void advanceTight() throws Exception {
        // TOTAL / 8 = 512 MiB free of 4 GiB, so 87.5% is in use, which is well above the boost
        // threshold.
        DeviceApp.setFreeMemory(App.getInstance(), DeviceApp.TOTAL / 8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // About 1 s of real time (50 × 20 ms), with the looper idled each round, so a job run on a
        // worker thread has time to kill.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void notificationTapBoostsAndSwipeStopsRegularBoost() throws Exception {
        setBoostRegularly(true);
        android.app.Notification notification = boostFromShortcut();
        assertEquals("boost_notify", notification.getChannelId());
        // Starts at 2 GiB free of 4 GiB (50% used). One kill frees 100 MiB, leaving 1948 MiB used
        // of 4096, or 47.6%. That rounds to 48%, a change of -2%.
        assertEquals("48%(-2%) Tap to boost", notification.extras.getString(android.app.Notification.EXTRA_TEXT));
        assertEquals("Boosting regularly: Racing", notification.extras.getString(android.app.Notification.EXTRA_INFO_TEXT));
        // actions[1] takes its label from the title parameter of the link.
        assertEquals("Play Racing", notification.actions[1].title);

        // Resets kills and notifications so the tap's boost is measured alone.
        Killer.killed.clear();
        manager().cancelAll();
        // Tapping the notification body fires contentIntent, which is expected to boost again.
        notification.contentIntent.send();
        waitForNotification();
        assertEquals("Boost complete: 100 MB freed", lastToast());
        assertEquals(Arrays.asList(OTHER), Killer.list());

        // deleteIntent is what a swipe fires. The test expects it to switch off regular boosting,
        // so two tight windows kill nothing.
        notification.deleteIntent.send();
        Killer.killed.clear();
        advanceTight();
        assertEquals(Arrays.asList(), Killer.list());
    }

    @Test
    public void regularBoostRunsEachWindowAndBoostsOnlyAboveThreshold() throws Exception {
        setBoostRegularly(true);
        boostFromShortcut();
        Killer.killed.clear();
        // 30% free means about 70% used. freedMemoryMessage puts the default cut between 70 and
        // 71, so no run kills here.
        DeviceApp.setFreeMemory(app, DeviceApp.TOTAL * 30 / 100);
        runJobWindow();
        assertEquals(Arrays.asList(), Killer.list());
        // 29% free is about 71% used, above the cut, so the next run kills OTHER.
        DeviceApp.setFreeMemory(app, DeviceApp.TOTAL * 29 / 100);
        runJobWindow();
        assertEquals(Arrays.asList(OTHER), Killer.list());
    }

    @Test
    public void noRegularBoostWhenSwitchedOff() throws Exception {
        // boost_regularly is never set in this test, so no job is expected and tight memory kills
        // nothing.
        boostFromShortcut();
        Killer.killed.clear();
        advanceTight();
        assertEquals(Arrays.asList(), Killer.list());
    }

    @Test
    public void generalBoostKillsAllButWhiteListAndSaysGoodEnoughWhenNothingFreed() throws Exception {
        // With no memory freed per kill, the result message falls back to "good shape".
        Killer.freedPerKill = 0;
        // No intent data, so this is a general boost rather than one for a game.
        Robolectric.buildActivity(BoostActivity.class).setup();
        waitFor(() -> "Memory is already in good shape".equals(lastToast()));
        // Compared as sets because the order of kills is not fixed. KEPT is absent because it is
        // white-listed.
        assertEquals(new HashSet<>(Arrays.asList(GAME, OTHER)), new HashSet<>(Killer.list()));
        waitForNotification();
    }

    /**
     * Builds BoostStats directly to test formatting alone: release is in MB and rateAfter is usage
     * in percent.
     */
    String message(float freedMb, int usageAfter) {
        BoostStats stats = new BoostStats();
        stats.release = freedMb;
        stats.rateAfter = usageAfter;
        return app.formatSizeMessage(stats, R.string.toast_boost_launch_game);
    }

    @Test
    public void freedMemoryMessage() {
        // Three significant digits throughout: 5.234 → "5.23", 45.67 → "45.7", 512 → "512". From
        // 1000 up the unit is GB at 1000 MB each, so 1536 → 1.536 → "1.54 GB".
        assertEquals("Boost complete: 5.23 MB freed", message(5.234f, 50));
        assertEquals("Boost complete: 45.7 MB freed", message(45.67f, 50));
        assertEquals("Boost complete: 512 MB freed", message(512f, 50));
        assertEquals("Boost complete: 1.54 GB freed", message(1536f, 50));
        // With nothing freed, usage above the threshold still reports "0.00 MB freed", while usage
        // at 70 or below gives "good shape".
        assertEquals("Boost complete: 0.00 MB freed", message(0f, 71));
        assertEquals("Memory is already in good shape", message(0f, 70));
        // Raising boost_regularly_threshold to 80 moves the cut, so 75% now counts as good shape.
        AppUtils.getPrefsEditor(app).putInt("boost_regularly_threshold", 80).commit();
        assertEquals("Memory is already in good shape", message(0f, 75));
    }
}
