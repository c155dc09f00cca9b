/*
 * Tests the settings screen as SettingsActivity shows it: the defaults it writes, the preference
 * keys each row changes, the white list it opens and the rules its listeners apply. Every test
 * runs with a content server started on a temporary folder in setUp and stopped in tearDown. The
 * static helpers row, find, views and getters are shared with OtherSettingsTest: getters fixes the
 * order of the compared values, and row finds a preference row in the live view tree by its title.
 */
package com.zenvetra;

import static com.zenvetra.DeviceApp.tile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The Settings screen (SettingsActivity hosting the Settings fragment) and the white list it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit creates the folder before each test and deletes it afterwards, so every content server
     * starts from an empty folder.
     */
    @Rule public TemporaryFolder content = new TemporaryFolder();
    private ContentServer server;
    App app;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        server = DeviceApp.startContentServer(content.getRoot(), Launch.HOSTS);
    }

    @After
    public void tearDown() {
        DeviceApp.stopContentServer(server);
    }

    @Test
    public void editingPreferencesWritesTheirKeys() {
        // Read before open(), while none of the keys is stored yet, so these are the getters'
        // fallback values.
        Object[] fallbacks = getters();
        Activity settings = open();
        // the screen's XML defaults are the getters' own fallbacks
        assertArrayEquals(new Object[] {true, false, false, 70, 10, true, true, false, false}, getters());
        // Opening the screen must leave every getter unchanged.
        assertArrayEquals(fallbacks, getters());
        for (int title : new int[] {R.string.pref_launch_game, R.string.pref_launch_me, R.string.boost_regularly,
                R.string.pref_status_bar, R.string.pref_boost_count, R.string.pref_login_point, R.string.pref_performance}) {
            row(settings, title).performClick();
        }
        // The priority row opens a list popup, so the choice is made through the application's
        // latest ListPopupWindow.
        row(settings, R.string.pref_priority).performClick();
        shadowOf(app).getLatestListPopupWindow().performItemClick(0); // High = -2
        SeekBar bar = find(row(settings, R.string.pref_threshold), SeekBar.class);
        long now = SystemClock.uptimeMillis();
        // A press and a release at the bar's right edge set the threshold to its maximum, 100.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() - 1, 1, 0));

        assertArrayEquals(new Object[] {false, true, true, 100, -2, false, false, true, true}, getters());
        // Priority is stored as a string ("-2") even though its getter returns an int, while the
        // threshold is stored as an int.
        assertEquals("-2", prefs.getString("boost_regularly_priority", null));
        assertEquals(100, prefs.getInt("boost_regularly_threshold", 0));
    }

    @Test
    public void whiteListEntryOpensWhiteListThatSavesToGamesPrefs() {
        DeviceApp.installApp(app, "com.keep.app", "Keep", "com.keep.app.Main");
        DeviceApp.installApp(app, "com.other.app", "Other", "com.other.app.Main");
        // The white list lives in "<package>_games" as package names that each end in a comma;
        // com.gone.app is not installed.
        SharedPreferences games = app.getSharedPreferences(app.getPackageName() + "_games", Context.MODE_PRIVATE);
        games.edit().putString("white_list", "com.keep.app,com.gone.app,").commit();
        Activity settings = open();
        row(settings, R.string.boost_white_list).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(WhiteListActivity.class.getName(), intent.getComponent().getClassName());

        Activity white = Robolectric.buildActivity(WhiteListActivity.class, intent).setup().get();
        View keep = tile(white, "com.keep.app");
        View other = tile(white, "com.other.app");
        // The selected state of each tile mirrors the saved list: keep is on and other is off.
        assertTrue(keep.isSelected());
        assertFalse(other.isSelected());
        // Each click toggles its tile, so afterwards keep is off and other is on.
        keep.performClick();
        other.performClick();
        // The done item closes the screen, and waitForOkResult waits for it to finish with
        // RESULT_OK.
        shadowOf(white).clickMenuItem(R.id.action_done_all);
        DeviceApp.waitForOkResult(white);
        // an entry not shown (no longer installed) is kept
        assertEquals(new HashSet<>(Arrays.asList("com.gone.app", "com.other.app")), app.packageMonitor.getWhiteList());
    }

    @Test
    public void listenersApplyTheirRules() {
        AppUtils.CallbackRegistry.getInstance().unregister(Page.EVENT_RENEWAL); // My games paused below Settings
        // Seeds an unparsable priority, an icon timestamp of "1" and a cache time of 5, so each
        // listener's change can be seen.
        prefs.edit().putString("boost_regularly_priority", "abc").putString("cache_icon_timestamp", "1")
                .putLong("cache_apps_cleared_at", 5).commit();
        Activity settings = open();
        assertEquals("10", prefs.getString("boost_regularly_priority", null)); // unparsable: reset

        row(settings, R.string.pref_performance).performClick();
        assertNotEquals("1", prefs.getString("cache_icon_timestamp", null)); // icon URIs renewed
        row(settings, R.string.pref_boost_count).performClick();
        assertEquals(0, prefs.getLong("cache_apps_cleared_at", -1)); // no page listening: cache stale
        row(settings, R.string.pref_auto_sort).performClick();
        shadowOf(app).getLatestListPopupWindow().performItemClick(3); // Manual
        // The Manual entry, at index 3, is stored as "off" and turns auto sorting off.
        assertEquals("off", prefs.getString("my_games_auto_sort", null));
        assertFalse(app.isAutoSorted());
    }

    /**
     * The order of this array is the contract that every expected array in both settings test
     * classes relies on; threshold and priority come back as boxed ints, the rest as booleans.
     */
    static Object[] getters() {
        return new Object[] {Settings.isBoostTimingLaunchGame(), Settings.isBoostTimingLaunchMe(),
                Settings.isBoostRegularly(), Settings.getBoostRegularlyThreshold(), Settings.getBoostRegularlyPriority(),
                Settings.isNotificationStatusBar(), Settings.isMyGamesBoostCount(), Settings.isMyGamesNotifyLoginPoint(),
                Settings.isImportantPerformance()};
    }

    /**
     * Idling the main looper after setup runs the posted work, so the rows exist when a test looks
     * for them.
     */
    Activity open() {
        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The row of the preference titled titleRes, as shown now. */
    static View row(Activity activity, int titleRes) {
        String title = activity.getString(titleRes);
        for (TextView text : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (!title.contentEquals(text.getText())) continue;
            for (View view = text; view.getParent() instanceof View; view = (View) view.getParent()) {
                if (view.getTag() instanceof Preference) return view;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Returns the first view of the type in depth-first order and fails the test if there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        List<T> found = views(root, type);
        assertFalse(found.isEmpty());
        return found.get(0);
    }

    /**
     * Collects recursively in pre-order, so the root comes before its children and a matching root
     * is included.
     */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
