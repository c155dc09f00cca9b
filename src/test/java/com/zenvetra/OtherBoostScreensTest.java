/*
 * Starts the boost, boost-shortcut and folder-shortcut screens from intents and checks what
 * happens after the screen itself finishes. Checked effects are apps killed through
 * BoostTest.Killer, toasts, analytics events, started activities, a notification and scheduled
 * work. setUp clears the killed list, sets each kill to free 100 MB and installs the game and one
 * other app. tearDown cancels the unique Booster work and stops the content server, so one test's
 * schedule does not reach the next.
 */
package com.zenvetra;

import static com.zenvetra.DeviceApp.tile;
import static com.zenvetra.DeviceApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvetra.notification.NotificationReceiver;
import com.zenvetra.ui.boost.BoostActivity;
import com.zenvetra.ui.boost.BoostFolderActivity;
import com.zenvetra.ui.boost.BoostShortcutActivity;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/** The other version's boost screens: link and game boosts, the boost and folder shortcuts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTest.Killer.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherBoostScreensTest {
    static final String GAME = BoostTest.GAME;
    private App app;
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        BoostTest.Killer.killed.clear();
        // 100L << 20 is 100 MiB in bytes, so two kills produce the 200 MB toast in
        // noLinkBoostsAllApps.
        BoostTest.Killer.freedPerKill = 100L << 20;
        DeviceApp.installApp(app, GAME, "Racing", GAME + ".Main");
        DeviceApp.installApp(app, BoostTest.OTHER, "Other", BoostTest.OTHER + ".Main");
        server = DeviceApp.startContentServer(CheatsTest.CONTENT, Launch.HOSTS);
    }

    @After
    public void tearDown() {
        WorkManagerImpl.getInstance(app).cancelUniqueWork("Booster");
        DeviceApp.stopContentServer(server);
    }

    private Bundle event(String name) {
        // Returns the first logged event with that name, or null while none exists, which waitFor
        // polls on.
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(app).events) {
            if (name.equals(event.first)) return event.second;
        }
        return null;
    }

    /**
     * setup runs create, start and resume, so a screen that finishes during them reports
     * isFinishing right away.
     */
    private static Activity start(Class<? extends Activity> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A link boost with launch: boosts, opens the link, records the launch, notifies, boosts again later. */
    @Test
    public void linkBoostOpensUrlRecordsLaunchNotifiesAndSchedules() throws Exception {
        // boost_regularly must be on for the link boost to enqueue the unique Booster work checked
        // below.
        AppUtils.getPrefsEditor(app).putBoolean("boost_regularly", true).commit();
        String url = "https://www.site.example/tips";
        // The target URL is encoded as one query value so its own separators do not split the
        // boost link.
        Uri data = Uri.parse("zenvetra://boost?from=web&launch=true&package_name=" + GAME + "&title=Racing&url="
                + Uri.encode(url));
        assertTrue(start(BoostActivity.class, new Intent(Intent.ACTION_VIEW, data)).isFinishing());
        assertEquals("boost_by_outside", event("click_button").getString("action_name"));

        // By the time launch_game is logged, the link's VIEW intent has been started.
        waitFor(() -> event("launch_game") != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
        assertEquals(url, event("launch_game").getString("url"));
        // The game named in the link is spared; only the other app is killed.
        assertEquals(Arrays.asList(BoostTest.OTHER), BoostTest.Killer.list());
        assertTrue(WorkManagerImpl.getInstance(app).isUniqueWorkEnqueued("Booster"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getNotification(1) != null);
        // The notification's tap intent targets NotificationReceiver rather than a screen.
        Intent click = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(new ComponentName(app, NotificationReceiver.class), click.getComponent());
    }

    /** Without a link it boosts in general: every app but the white-listed ones. */
    @Test
    public void noLinkBoostsAllApps() throws Exception {
        assertTrue(start(BoostActivity.class, new Intent()).isFinishing());
        // Both installed apps are killed at 100 MB each, giving 200 MB.
        waitFor(() -> "Boost complete: 200 MB freed".equals(BoostTest.lastToast()));
        assertEquals(new HashSet<>(Arrays.asList(GAME, BoostTest.OTHER)), new HashSet<>(BoostTest.Killer.list()));
    }

    /** A game link with its activity boosts, then launches that activity. */
    @Test
    public void gameLinkBoostsAndLaunchesGame() throws Exception {
        Uri data = Uri.parse("zenvetra://boost?launch=true&package_name=" + GAME + "&class_name=" + GAME + ".Main&title=Racing");
        start(BoostActivity.class, new Intent(Intent.ACTION_VIEW, data));
        // Idles past the 300 ms launch delay so the game activity gets started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> "Boost complete: 100 MB freed".equals(BoostTest.lastToast()));
        assertEquals(Arrays.asList(BoostTest.OTHER), BoostTest.Killer.list());
        assertEquals(GAME + ".Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boostShortcutAndFolderShortcut() throws Exception {
        Activity picker = start(BoostShortcutActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT));
        tile(picker, "Racing").performClick();
        // Under ACTION_CREATE_SHORTCUT the picker answers with a shortcut result: a boost link
        // with launch=true and a Bitmap icon.
        Intent result = DeviceApp.waitForOkResult(picker);
        Intent boost = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("zenvetra://boost?package_name=" + GAME + "&class_name=" + GAME + ".Main&title=Racing&launch=true",
                boost.getDataString());
        assertTrue(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap);

        // Started with from set to MainActivity, the same pick returns the chosen class_name
        // instead.
        picker = start(BoostShortcutActivity.class, new Intent().putExtra("from", "MainActivity"));
        tile(picker, "Racing").performClick();
        assertEquals(GAME + ".Main", DeviceApp.waitForOkResult(picker).getStringExtra("class_name"));

        // The folder screen needs no pick; it returns at once a shortcut named after My games that
        // opens MainActivity.
        Intent folder = DeviceApp.waitForOkResult(start(BoostFolderActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)));
        assertEquals(app.getString(R.string.my_games), folder.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = folder.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(new ComponentName(app, MainActivity.class), target.getComponent());
        assertTrue(folder.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap);
    }
}
