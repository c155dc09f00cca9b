/*
 * Drives the main screen's My games page with three fake installed apps, two of them games, and a
 * content server serving target/no-content. Each test calls start to build the screen and wait
 * until the grid shows the plus tile. It then acts on the grid by click, long press or drag, and
 * checks stored game lists, launch times, preferences, started intents or pinned shortcuts.
 * Screens started for a result are answered through returnResult, which walks the lifecycle as a
 * device would before delivering the result. Asynchronous effects are polled with waitFor.
 */
package com.zenvetra;

import static com.zenvetra.CheatsTest.drag;
import static com.zenvetra.CheatsTest.titles;
import static com.zenvetra.DeviceApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** The main screen and its My games page: grid, launch, drag, item menu, shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String PUZZLE = "com.example.game.puzzle", RACING = "com.example.game.racing";
    /**
     * Game keys are package/activity, and stored lists end each entry with a comma, e.g.
     * RACING_KEY + ",".
     */
    static final String PUZZLE_KEY = PUZZLE + "/" + PUZZLE + ".Main", RACING_KEY = RACING + "/" + RACING + ".Main";
    /**
     * Title of the last tile, which opens the editor instead of a game.
     */
    static final String PLUS = "Edit My Games";

    private App app;
    private ContentServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        server = DeviceApp.startContentServer(new File("target/no-content"), Launch.HOSTS);
        DeviceApp.installApp(app, PUZZLE, "Puzzle", PUZZLE + ".Main");
        DeviceApp.installApp(app, RACING, "Racing", RACING + ".Main");
        DeviceApp.installApp(app, "com.example.tool", "Tool", "com.example.tool.Main");
    }

    @After
    public void tearDown() {
        DeviceApp.stopContentServer(server);
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The plus tile appears once the list has loaded, so its presence means the first load is
        // done.
        waitFor(() -> titles(grid()).contains(PLUS));
    }

    /** The started screen covers this one, then returns its result as a device does. */
    private void returnResult(ShadowActivity.IntentForResult started, Intent data) {
        // pause, stop, restart and start mirror the screen being covered and shown again; the
        // result is delivered before resume, the order Android uses.
        controller.pause().stop().restart().start();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        controller.resume();
    }

    private RecyclerView grid() {
        // pages holds one child per tab; child 0 is My games, and its list view is the grid.
        return ((ViewGroup) activity.findViewById(R.id.pages)).getChildAt(0).findViewById(android.R.id.list);
    }

    private SharedPreferences games() {
        // games, decontrol_keys, launched_ats and boost_counts live in the package monitor's own
        // prefs, apart from the default prefs.
        return app.packageMonitor.getGamesPrefs(app);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private PopupMenu longPress(int index) {
        grid().getChildAt(index).performLongClick();
        // The menu shows asynchronously, so wait until Robolectric records one.
        waitFor(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private void confirm() {
        // Takes the newest dialog, so exactly one confirmation must have been opened before this
        // is called.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void myGamesShowsMasterGamesWithPlusTileAndReloadsAfterEdit() throws Exception {
        start();
        assertEquals(Arrays.asList("Puzzle", "Racing", PLUS), titles(grid()));
        // each load's worker thread ends with its work
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "worker".equals(t.getName())));
        // The plus tile sits at index 2, after Puzzle and Racing; it starts the editor with
        // request code 2.
        grid().getChildAt(2).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditGamesActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(2, edit.requestCode);

        // Stands in for the editor's save: only Racing stays and Puzzle moves to decontrol_keys,
        // so the reload must drop Puzzle.
        games().edit().putString("games", RACING_KEY + ",").putString("decontrol_keys", PUZZLE_KEY + ",").commit();
        returnResult(edit, new Intent());
        waitFor(() -> titles(grid()).equals(Arrays.asList("Racing", PLUS)));

        ViewGroup tabs = activity.findViewById(R.id.tabs);
        ViewGroup pages = activity.findViewById(R.id.pages);
        // Tab index matches page index: selecting a tab shows that page and sets the others to
        // GONE.
        tabs.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, pages.getChildAt(2).getVisibility());
        assertEquals(View.GONE, pages.getChildAt(0).getVisibility());
        tabs.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, pages.getChildAt(1).getVisibility());
        assertEquals(View.GONE, pages.getChildAt(2).getVisibility());
        assertTrue(tabs.getChildAt(1).isSelected());
        // A new screen opens on tab 1, the last selected one, so the choice outlives the instance.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, ((ViewGroup) reopened.findViewById(R.id.pages)).getChildAt(1).getVisibility());
    }

    @Test
    public void tapLaunchesGameInNewTaskAndRecordsLaunchTime() throws Exception {
        // With boost timing off, the tap launches at once without the 300 ms boost delay tested
        // next.
        prefs().edit().putBoolean("boost_timing_launch_game", false).commit();
        // Seeded launch times: Racing's 5 must be replaced by a fresh time while Puzzle's 1000
        // stays untouched.
        games().edit().putString("launched_ats", PUZZLE + "/1000," + RACING + "/5,").commit();
        start();
        grid().getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RACING + ".Main", next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        String launched = games().getString("launched_ats", "");
        assertTrue(launched, launched.contains(PUZZLE + "/1000,") && launched.contains(RACING + "/1"));
        assertFalse(launched, launched.contains(RACING + "/5,"));
    }

    @Test
    public void tapWithBoostTimingBoostsThenLaunchesAfter300ms() throws Exception {
        start();
        grid().getChildAt(0).performClick();
        String boosting = app.getString(R.string.boosting);
        assertEquals(boosting, ShadowToast.getTextOfLatestToast());
        // Idle 250 ms and nothing has started; after 60 ms more (310 in all) the delayed launch
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(PUZZLE + ".Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Waits until another toast replaces the boosting one before checking the launch and boost
        // records.
        waitFor(() -> !boosting.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(games().getString("launched_ats", "").startsWith(PUZZLE + "/"));
        // One boost of Puzzle gives the single entry "package/1,".
        assertEquals(PUZZLE + "/1,", games().getString("boost_counts", null));
        // The shadow records a killed background package; one must have been killed, and it must
        // not be the game being launched.
        String killed = shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage();
        assertNotNull("background apps were killed", killed);
        assertFalse(killed.equals(PUZZLE));
    }

    /** With an ad tile shown, only the games are saved. */
    @Test
    public void dragReordersAndTurnsAutoSortOff() throws Exception {
        // Enables the My games ad tile through AdSlotTest's config helper, so an ad tile shows
        // between the games and the plus tile.
        AdSlotTest ads = new AdSlotTest();
        ads.app = app;
        ads.config("ad_my_games_enabled", "true");
        start();
        // Dragging tile 0 onto 1 swaps Puzzle and Racing. The ad tile stays after the games, and
        // the saved list holds only the two game keys.
        drag(grid(), 0, 1);
        assertEquals(Arrays.asList("Racing", "Puzzle", app.getString(R.string.ad_mark_in_title, "Example Game"), PLUS), titles(grid()));
        assertEquals(RACING_KEY + "," + PUZZLE_KEY + ",", games().getString("games", null));
        // A manual drag sets manual_sorted_games and switches auto sort off.
        assertTrue(prefs().getBoolean("manual_sorted_games", false));
        assertEquals("off", prefs().getString("my_games_auto_sort", null));
    }

    @Test
    public void dragOntoPlusTileIsRefused() throws Exception {
        start();
        String saved = games().getString("games", null);
        // Dropping Racing on the plus tile must change nothing: titles, saved list, and no
        // manual_sorted_games key at all.
        drag(grid(), 1, 2);
        assertEquals(Arrays.asList("Puzzle", "Racing", PLUS), titles(grid()));
        assertEquals(saved, games().getString("games", null));
        assertFalse(prefs().contains("manual_sorted_games"));
    }

    @Test
    public void itemMenuOpensAppInfoAndUninstallAndRemovesGame() throws Exception {
        start();
        PopupMenu menu = longPress(0);
        // Four actions: app info, uninstall, remove from My games and add boost shortcut.
        assertEquals(4, menu.getMenu().size());
        menu.getMenu().performIdentifierAction(R.id.action_app_info, 0);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:" + PUZZLE, info.getDataString());
        // The same menu is used again; each action starts its own intent for package:PUZZLE.
        menu.getMenu().performIdentifierAction(R.id.action_uninstall, 0);
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + PUZZLE, delete.getDataString());

        // Removal asks for confirmation. Afterwards Puzzle is gone from games and listed in
        // decontrol_keys.
        menu.getMenu().performIdentifierAction(R.id.action_delete, 0);
        confirm();
        waitFor(() -> titles(grid()).equals(Arrays.asList("Racing", PLUS)));
        assertEquals(RACING_KEY + ",", games().getString("games", null));
        assertTrue(games().getString("decontrol_keys", "").contains(PUZZLE_KEY));
    }

    @Test
    public void itemMenuPinsBoostShortcut() throws Exception {
        start();
        // Index 1 is Racing; the pinned shortcut carries a boost link naming its package and
        // activity.
        longPress(1).getMenu().performIdentifierAction(R.id.action_add_boost_shortcut, 0);
        confirm();
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        waitFor(() -> !shortcuts.getPinnedShortcuts().isEmpty());
        ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("Racing", pinned.getShortLabel().toString());
        String uri = pinned.getIntent().getDataString();
        // startsWith, because further query parameters may follow class_name.
        assertTrue(uri, uri.startsWith("zenvetra://boost?package_name=" + RACING + "&class_name=" + RACING + ".Main"));
    }

    @Test
    public void addShortcutMenuPicksAppThenAsksToPin() throws Exception {
        start();
        // The options-menu action starts the picker for a result with from set to MainActivity; as
        // the boost screens test shows, the picker then returns the chosen class_name.
        shadowOf(activity).clickMenuItem(R.id.action_add_shortcut);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BoostShortcutActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("MainActivity", pick.intent.getStringExtra("from"));
        // The returned package_name and class_name lead to the same pin confirmation the item menu
        // uses.
        returnResult(pick, new Intent().putExtra("package_name", PUZZLE).putExtra("class_name", PUZZLE + ".Main"));
        confirm();
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        waitFor(() -> !shortcuts.getPinnedShortcuts().isEmpty());
        assertTrue(shortcuts.getPinnedShortcuts().get(0).getIntent().getDataString().contains(PUZZLE + ".Main"));
    }
}
