/*
 * Tests of the Cheats tab in MainActivity and of EditCheatsActivity, backed by a local
 * ContentServer that serves the cheats-f folder on Launch.HOSTS so the app's downloads read from
 * disk. The tests share state through the "others" preferences. "cheats" holds the shown keys in
 * order, each comma-terminated, either master keys or direct entries. "decontrol_cheat_keys" holds
 * keys the user removed, and "cheat_masters_json" holds the cached download. Each test seeds
 * these, drives the UI and checks the tile titles and the saved keys. setUp starts the server and
 * tearDown stops whatever the server field then holds, so tests that replace the server must
 * reassign the field.
 */
package com.zenvetra;

import static com.zenvetra.DeviceApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 6 and 9: the cheats page and the cheats editor. */
@RunWith(RobolectricTestRunner.class)
public class CheatsTest {
    /**
     * The masters JSON used by every test is read from v1/jsons/us/100/cheats.json under this
     * folder.
     */
    static final File CONTENT = new File("src/test/resources/content/cheats-f");
    /** A user's "direct" entry as DirectActivity keys it: enc(url)/enc(title)/enc(icon name). */
    static final String DIRECT = "https%3A%2F%2Fnotes.example%2Fa%2Cb/My+Notes/f00d";
    private App app;
    private SharedPreferences others;
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        others = app.packageMonitor.getOthersPrefs(app);
        // Maps the app's web hosts onto the local server, so the cheats download reaches the
        // folder.
        server = DeviceApp.startContentServer(CONTENT, Launch.HOSTS);
    }

    @After
    public void tearDown() {
        DeviceApp.stopContentServer(server);
    }

    /**
     * Reads only the children that are currently laid out, not the adapter's items, so callers
     * wait until the expected count appears.
     */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(android.R.id.title)).getText().toString());
        }
        return titles;
    }

    /** The grid of the page that MainActivity shows. */
    static RecyclerView shownList(Activity activity) {
        ViewGroup pages = activity.findViewById(R.id.pages);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
                return pages.getChildAt(i).findViewById(android.R.id.list);
            }
        }
        return null;
    }

    private String masters() throws Exception {
        // Read as UTF-8 so it can be compared exactly with the cached copy in the preferences.
        return new String(Files.readAllBytes(new File(CONTENT, "v1/jsons/us/100/cheats.json").toPath()), "UTF-8");
    }

    /** Starts MainActivity with a master and a direct entry saved and shows the Cheats tab. */
    private Activity openCheats() throws Exception {
        // The trailing comma follows the saved format. apply() updates the in-memory preferences
        // at once, before MainActivity reads them.
        others.edit().putString("cheats", "wiki.general," + DIRECT + ",").apply();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
        // Three tiles: the two saved entries plus the trailing edit tile.
        waitFor(() -> titles(shownList(main)).size() == 3);
        return main;
    }

    @Test
    public void cheatsPageOpensDeletesAndEdits() throws Exception {
        Activity main = openCheats();
        String plus = app.getString(R.string.edit_cheats);
        RecyclerView list = shownList(main);
        // Tiles follow the saved order, and the edit tile always comes last.
        assertEquals(Arrays.asList("Game Wiki", "My Notes", plus), titles(list));
        // The download is cached byte for byte.
        assertEquals(masters(), others.getString("cheat_masters_json", null));

        // Tile 1 is the direct entry. It opens ACTION_VIEW on its decoded URL.
        list.getChildAt(1).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://notes.example/a,b", view.getDataString());

        // A long press opens the tile's popup; choosing delete shows a confirm dialog, which the
        // next line accepts.
        list.getChildAt(0).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(R.id.action_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> titles(list).size() == 2);
        assertEquals(Arrays.asList("My Notes", plus), titles(list));
        // The deleted master leaves "cheats" and goes to "decontrol_cheat_keys". As
        // mastersJoinByRequiredInstalledAndRemoved shows, this keeps it from rejoining.
        assertEquals(DIRECT + ",", others.getString("cheats", null));
        assertEquals("wiki.general,", others.getString("decontrol_cheat_keys", null));

        // After the delete, the edit tile is at index 1. It opens the editor for a result with
        // request code 4.
        list.getChildAt(1).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditCheatsActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(4, edit.requestCode);
    }

    /** Dragging a tile saves the new order; the plus tile cannot be moved onto. */
    @Test
    public void dragReordersAndSaves() throws Exception {
        RecyclerView list = shownList(openCheats());
        // Dropping tile 0 on tile 1 swaps them, and the new order is saved immediately.
        drag(list, 0, 1);
        assertEquals(DIRECT + ",wiki.general,", others.getString("cheats", null));
        // Index 2 is the edit tile, so this drop changes neither the tiles nor the saved order.
        drag(list, 1, 2);
        assertEquals(Arrays.asList("My Notes", "Game Wiki", app.getString(R.string.edit_cheats)), titles(list));
        assertEquals(DIRECT + ",wiki.general,", others.getString("cheats", null));
    }

    static void drag(RecyclerView list, int from, int to) {
        View a = list.getChildAt(from), b = list.getChildAt(to);
        // Start the drag at the centre of the tile being dragged.
        float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout, plus a 50 ms margin, starts the drag before the
        // move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        // Shift by the offset between the two tiles, so the pointer ends at the centre of the
        // target tile.
        x += b.getLeft() - a.getLeft();
        y += b.getTop() - a.getTop();
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A failed download offers a retry; the retry loads the list. */
    @Test
    public void failedDownloadRetries() throws Exception {
        // With the server down before MainActivity loads, the download fails. The field is
        // reassigned below, so tearDown stops the new server.
        server.stop();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
        View decor = main.getWindow().getDecorView();
        // The failure is expected to show a Snackbar, which is found in the window by its tag.
        waitFor(() -> decor.findViewWithTag(Snackbar.class) != null);
        server = DeviceApp.startContentServer(CONTENT, Launch.HOSTS);
        ViewGroup bar = (ViewGroup) decor.findViewWithTag(Snackbar.class);
        // The second child of the bar is taken as the retry action.
        bar.getChildAt(1).performClick();
        RecyclerView list = shownList(main);
        // No cheats are saved in this test, so the list shows the one master that joins with
        // nothing installed, plus the edit tile.
        waitFor(() -> titles(list).size() == 2);
        assertEquals(Arrays.asList("Game Wiki", app.getString(R.string.edit_cheats)), titles(list));
    }

    /** An error answer is not kept as the cheat list; a retry is offered. */
    @Test
    public void errorAnswerIsNotCachedAndOffersRetry() throws Exception {
        DeviceApp.stopContentServer(server);
        // A folder without the content, so the download gets an error answer instead of JSON.
        server = DeviceApp.startContentServer(new File("target/no-content"), Launch.HOSTS);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
        waitFor(() -> main.getWindow().getDecorView().findViewWithTag(Snackbar.class) != null);
        // A null value shows the error answer was never stored as the cache.
        assertNull(others.getString("cheat_masters_json", null));
    }

    /** Masters join the list when marked "yes" or when their game is installed, never when
     *  marked "no" or removed by the user; with nothing saved they keep the JSON order. */
    @Test
    public void mastersJoinByRequiredInstalledAndRemoved() throws Exception {
        DeviceApp.installApp(app, "com.example.game.puzzle", "Puzzle", "com.example.game.puzzle.Main");
        DeviceApp.installApp(app, "com.example.game.racing", "Racing", "com.example.game.racing.Main");
        // Seeding the cache lets getCheats build the list without any download.
        others.edit().putString("cheat_masters_json", masters()).apply();
        // Racing Tips stays out even though the racing game is installed, while the installed
        // puzzle game brings in Puzzle Guide.
        assertEquals(Arrays.asList("Game Wiki", "Puzzle Guide"), titles(app.packageMonitor.getCheats(false)));
        // getCheats writes the keys it joined back to "cheats", in JSON order.
        assertEquals("wiki.general,com.example.game.puzzle,", others.getString("cheats", null));
        // An empty "cheats" with wiki.general marked as removed: the removed master stays out even
        // though it would join otherwise.
        others.edit().putString("cheats", "").putString("decontrol_cheat_keys", "wiki.general,").apply();
        assertEquals(Arrays.asList("Puzzle Guide"), titles(app.packageMonitor.getCheats(false)));
    }

    /**
     * An overload of titles for item lists, used where no view is involved.
     */
    static List<String> titles(List<ItemInfo> items) {
        List<String> titles = new ArrayList<>();
        for (ItemInfo item : items) titles.add(item.title);
        return titles;
    }

    /** The editor lists the masters, the shown ones checked; saving keeps saved entries (direct
     *  ones too) in order, appends new ones by name and moves unchecked ones to the removed keys. */
    @Test
    public void editorSavesChecks() throws Exception {
        // Seeds a direct entry and wiki.general as shown, and the racing master as removed.
        others.edit().putString("cheat_masters_json", masters()).putString("cheats", DIRECT + ",wiki.general,")
                .putString("decontrol_cheat_keys", "com.example.game.racing,").apply();
        EditCheatsActivity edit = Robolectric.buildActivity(EditCheatsActivity.class).setup().get();
        RecyclerView list = edit.findViewById(android.R.id.list);
        waitFor(() -> titles(list).size() == 3);
        // The editor lists only the masters, in JSON order. The direct entry is not among them.
        assertEquals(Arrays.asList("Game Wiki", "Puzzle Guide", "Racing Tips"), titles(list));
        // A row's selected state marks it as checked: only the shown master is checked.
        assertEquals(Arrays.asList(true, false, false), checks(list));
        // Toggles every row: wiki.general becomes unchecked, and Puzzle Guide and Racing Tips
        // become checked.
        for (int i = 2; i >= 0; i--) list.getChildAt(i).performClick();
        shadowOf(edit).clickMenuItem(R.id.action_done_all);
        DeviceApp.waitForOkResult(edit);
        // The direct entry keeps its place, the newly checked masters are appended by name, and
        // racing is no longer among the removed keys.
        assertEquals(DIRECT + ",com.example.game.puzzle,com.example.game.racing,", others.getString("cheats", null));
        assertEquals("wiki.general,", others.getString("decontrol_cheat_keys", null));
    }

    /**
     * A row's isSelected() is read as its check state.
     */
    static List<Boolean> checks(RecyclerView list) {
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) checks.add(list.getChildAt(i).isSelected());
        return checks;
    }

    /** Adding a direct entry: the editor opens DirectActivity (request 5) and passes its OK on. */
    @Test
    public void editorForwardsDirectResult() throws Exception {
        EditCheatsActivity edit = Robolectric.buildActivity(EditCheatsActivity.class).setup().get();
        shadowOf(edit).clickMenuItem(R.id.action_direct);
        ShadowActivity.IntentForResult direct = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(DirectActivity.class.getName(), direct.intent.getComponent().getClassName());
        assertEquals(5, direct.requestCode);
        // Returning OK from DirectActivity makes the editor finish with OK as well.
        shadowOf(edit).receiveResult(direct.intent, Activity.RESULT_OK, null);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    /** Leaving with unsaved checks asks first; confirming drops them (RESULT_CANCELED, nothing saved). */
    @Test
    public void editorBackWithChangesAsks() throws Exception {
        others.edit().putString("cheat_masters_json", masters()).putString("cheats", "wiki.general,").apply();
        EditCheatsActivity edit = Robolectric.buildActivity(EditCheatsActivity.class).setup().get();
        RecyclerView list = edit.findViewById(android.R.id.list);
        waitFor(() -> titles(list).size() == 3);
        // Toggling row 1 leaves an unsaved change, which makes back ask for confirmation.
        list.getChildAt(1).performClick();
        // The back key is sent on ACTION_UP. With a change pending, the editor stays open behind a
        // dialog.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(edit.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the finish that the confirm button posts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        // Nothing was saved: "cheats" is unchanged.
        assertEquals("wiki.general,", others.getString("cheats", null));
    }
}
