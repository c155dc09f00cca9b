/*
 * Robolectric tests of app start-up as it runs when the process begins. They check that the App
 * instance, its packageMonitor and adManager exist, that a user id is created and given to
 * Firebase Analytics, that data_version reaches 2 and that remote config defaults are loaded. Icon
 * URIs from App.iconUri and App.directUri are fetched through load on a worker thread to see what
 * each kind of URI yields. OldDataApp seeds old-format data into the default preferences before
 * start, so the move into the games file can be checked.
 */
package com.zenvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.c.b.u;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

/** App.onCreate as Robolectric runs it when the process starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    /**
     * A saved game key in "package/activity" form.
     */
    static final String GAME = "com.example.game.puzzle/com.example.game.puzzle.Main";

    /** A device that ran an older version: its data sits in the default prefs at data_version 0. */
    public static class OldDataApp extends DeviceApp {
        @Override
        public void onCreate() {
            // A system package installed before start, so that version 0's white-list step has a
            // system package to add.
            installApp(this, "com.android.bluetooth", "Bluetooth", "com.android.bluetooth.Main");
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("user_id", "old-user")
                    .putString("games", GAME + ",")
                    .putString("decontrol_keys", "com.x/com.x.Main,")
                    .putString("white_list", "com.keep,")
                    .putString("boost_counts", "com.example.game.puzzle/3,")
                    .putString("hid_ad_keys", "ad1,").commit();
            // The seeding must be committed before super.onCreate, where start-up reads and moves
            // it.
            super.onCreate();
        }
    }

    @Test
    public void startSetsUpPrefsConfigImagesAndAds() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getInstance());
        assertNotNull(app.packageMonitor);
        assertNotNull(app.adManager);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String userId = prefs.getString("user_id", "");
        // A user id is generated when none is stored, and the same id is set on Firebase
        // Analytics.
        assertFalse(userId.isEmpty());
        assertEquals(userId, FirebaseAnalytics.getInstance(app).userId);
        // A fresh install ends at data_version 2, the same as after moving old data.
        assertEquals(2, prefs.getInt("data_version", 0));
        // remote_config_defaults.xml
        assertEquals("us", app.firebaseConfig.getString("api_country_value"));
        assertEquals(6L, app.firebaseConfig.getLong("cache_apps_expire_hours"));

        // An 8x8 red bitmap, which becomes Puzzle's application icon.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        DeviceApp.installApp(app, "com.example.game.puzzle", "Puzzle", "com.example.game.puzzle.Main");
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.game.puzzle", new BitmapDrawable(app.getResources(), red));
        Bitmap icon = load(app, App.iconUri("com.example.game.puzzle", "com.example.game.puzzle.Main"));
        // With an activity given, only a positive size is checked, not the pixels.
        assertTrue(icon.getWidth() > 0 && icon.getHeight() > 0);
        // no activity: the app's own icon
        assertEquals(Color.RED, load(app, App.iconUri("com.example.game.puzzle", "")).getPixel(24, 24));
        // An app that is not installed loads nothing, so load returns null.
        assertNull(load(app, App.iconUri("com.not.installed", "com.not.installed.Main")));
        // a plain colour has no intrinsic size (-1): drawn at the requested size
        DeviceApp.installApp(app, "com.example.notes", "Notes", "com.example.notes.Main");
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.notes", new ColorDrawable(Color.BLUE));
        // Pixel (24, 24) lies at the centre of the 48x48 request, so it is blue only if the whole
        // requested size was painted.
        assertEquals(Color.BLUE, load(app, App.iconUri("com.example.notes", "")).getPixel(24, 24));

        // saveBitmap returns the name it stored the bitmap under. The directUri for that folder
        // and name loads the same red bitmap, checked at a pixel inside its 8x8 size.
        assertEquals("c1", BitmapStorage.saveBitmap(app, "cheats", "c1", red));
        assertEquals(Color.RED, load(app, App.directUri("cheats", "c1")).getPixel(4, 4));
    }

    @Test
    @Config(application = OldDataApp.class)
    public void startMovesOldDataIntoGamesPrefs() {
        App app = (App) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        SharedPreferences games = app.getSharedPreferences(app.getPackageName() + "_games", Context.MODE_PRIVATE);
        // The old user_id is kept and not replaced by a new one.
        assertEquals("old-user", FirebaseAnalytics.getInstance(app).userId);
        assertEquals(2, prefs.getInt("data_version", 0));
        // Each moved value arrives in the games file unchanged, trailing comma included.
        assertEquals(GAME + ",", games.getString("games", null));
        assertEquals("com.x/com.x.Main,", games.getString("decontrol_keys", null));
        assertEquals("com.example.game.puzzle/3,", games.getString("boost_counts", null));
        // version 0 adds system packages to the white list before it moves
        assertEquals(new HashSet<>(Arrays.asList("com.keep", "com.android.bluetooth")), app.packageMonitor.getWhiteList());
        // The moved keys stay in the default preferences as empty strings and are not removed;
        // with the null default, a removed key would fail the check.
        for (String key : new String[] {"games", "decontrol_keys", "white_list", "boost_counts"}) {
            assertEquals(key, "", prefs.getString(key, null));
        }
        // hid_ad_keys is read back through BoostManager.getHiddenAdKeys as the set {ad1}.
        assertEquals(new HashSet<>(Arrays.asList("ad1")), BoostManager.getHiddenAdKeys(app));
    }

    /** Picasso's get() off the main thread; null when nothing loads. */
    static Bitmap load(App app, Uri uri) throws InterruptedException {
        // AtomicReference carries the bitmap from the worker thread back to the caller.
        AtomicReference<Bitmap> result = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                result.set(u.a(app).a(uri).a(48, 48).a());
            } catch (Exception e) {
                result.set(null);
            }
        });
        thread.start();
        // Waits at most 5000 ms. If the thread has not finished by then, the reference is still
        // null.
        thread.join(5000);
        return result.get();
    }
}
