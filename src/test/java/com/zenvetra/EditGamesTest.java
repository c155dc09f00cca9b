/*
 * Checks the games picker using installed fake launcher apps and the "_games" preferences file,
 * where choices are stored as "package/class," keys. The first test follows the real request path
 * from MainActivity and saves toggled choices. The second seeds a hidden key, toggles, then leaves
 * with back and checks that the edit is thrown away. A content server for Launch.HOSTS runs around
 * every test.
 */
package com.zenvetra;

import static com.zenvetra.DeviceApp.tile;
import static com.zenvetra.DeviceApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Choosing which launcher apps are games (EditGamesActivity, request 2). */
@RunWith(RobolectricTestRunner.class)
public class EditGamesTest {
    @Rule public TemporaryFolder content = new TemporaryFolder();
    private ContentServer server;
    App app;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        // Serves an empty temporary folder for the app's hosts, so any fetch the screens make is
        // answered locally.
        server = DeviceApp.startContentServer(content.getRoot(), Launch.HOSTS);
    }

    @After
    public void tearDown() {
        DeviceApp.stopContentServer(server);
    }

    @Test
    public void togglingTilesAndSavingWritesGamesAndHiddenKeys() {
        DeviceApp.installApp(app, "com.example.game.puzzle", "Puzzle", "com.example.game.puzzle.Main");
        DeviceApp.installApp(app, "com.other.app", "Other", "com.other.app.Main");
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
        host.get().openEditGames();
        // The request is captured rather than run, and the host is then paused and stopped as it
        // would be under the new screen.
        ShadowActivity.IntentForResult request = shadowOf(host.get()).getNextStartedActivityForResult();
        host.pause().stop();
        assertEquals(2, request.requestCode);
        // The editor is built from the captured intent, so it sees the same extras the main screen
        // sent.
        Activity edit = Robolectric.buildActivity(EditGamesActivity.class, request.intent).setup().get();

        View puzzle = tile(edit, "Puzzle");
        View other = tile(edit, "Other");
        // With nothing saved, the puzzle app starts selected as a game and the other app does not.
        assertTrue(puzzle.isSelected());
        assertFalse(other.isSelected());
        // Each click flips one tile: puzzle becomes unselected and other becomes selected.
        puzzle.performClick();
        other.performClick();
        shadowOf(edit).clickMenuItem(R.id.action_done_all);
        DeviceApp.waitForOkResult(edit);

        SharedPreferences games = app.getSharedPreferences(app.getPackageName() + "_games", Context.MODE_PRIVATE);
        // The checked app is written to games, and the game that was turned off is recorded in
        // decontrol_keys.
        assertEquals("com.other.app/com.other.app.Main,", games.getString("games", null));
        assertEquals("com.example.game.puzzle/com.example.game.puzzle.Main,", games.getString("decontrol_keys", null));
    }

    @Test
    public void hiddenMasterGameStaysOffAndBackDropsUnsavedEdits() {
        String puzzleKey = "com.example.game.puzzle/com.example.game.puzzle.Main,";
        DeviceApp.installApp(app, "com.example.game.puzzle", "Puzzle", "com.example.game.puzzle.Main");
        SharedPreferences games = app.getSharedPreferences(app.getPackageName() + "_games", Context.MODE_PRIVATE);
        // Seeding the puzzle's key as hidden makes it start unselected even though it would
        // otherwise count as a game.
        games.edit().putString("decontrol_keys", puzzleKey).commit();
        Activity edit = Robolectric.buildActivity(EditGamesActivity.class, new Intent(app, EditGamesActivity.class)).setup().get();
        View puzzle = tile(edit, "Puzzle");
        assertFalse(puzzle.isSelected());
        puzzle.performClick();

        // Back is sent as a down and up key pair; the unsaved toggle must keep the screen from
        // finishing.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(edit.isFinishing());
        // The positive button confirms leaving without saving.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        // games reads as an empty string rather than a saved list, and decontrol_keys keeps the
        // seeded key, so the dropped click changed neither.
        assertEquals("", games.getString("games", null));
        assertEquals(puzzleKey, games.getString("decontrol_keys", null));
    }
}
