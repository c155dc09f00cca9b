/*
 * Exercises three editors that write selections into preference files, with boost kills routed
 * through the BoostTest.Killer shadow. The cheats test seeds master rows and saved keys, toggles
 * them and saves. It then adds a direct entry, checks the combined Cheats list, and checks that
 * the editor passes on the direct screen's OK. The games and white-list tests seed the "_games"
 * file, flip two tiles and save. The white-list test then runs a boost to show that only the
 * unprotected app is killed.
 */
package com.zenvetra;

import static com.zenvetra.CheatsTest.checks;
import static com.zenvetra.CheatsTest.titles;
import static com.zenvetra.DeviceApp.tile;
import static com.zenvetra.DeviceApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvetra.ui.cheats.EditCheatsActivity;
import com.zenvetra.ui.directinput.DirectInputActivity;
import com.zenvetra.ui.game.EditGamesActivity;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.zenvetra.ui.whitelist.WhiteListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Jobs: the other version's edit screens (cheats, games, white list). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTest.Killer.class)
public class EditScreensTest {
    private App app;
    private SharedPreferences games;

    @After
    public void tearDown() {
        // Cancels the boost job by its tag so a job scheduled during one test does not outlive it.
        new FirebaseJobDispatcher(new GooglePlayDriver(app)).cancel(Booster.TAG);
    }

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        games = app.getSharedPreferences(app.getPackageName() + "_games", Context.MODE_PRIVATE);
    }

    /** Masters in row order, the saved ones checked; save keeps the kept ones, appends new ones by
     *  name and remembers removed ones; a direct save adds to that list; the direct entry's OK is passed on. */
    @Test
    public void cheatsEditorSavesChecksAndPassesOnTheDirectEntry() {
        SharedPreferences others = app.packageMonitor.getOthersPrefs(app);
        // Rows come in zed, mid, alpha order; mid is saved and alpha is hidden, so only mid starts
        // checked.
        others.edit().putString("cheat_masters_json", "{\"rows\":["
                + "{\"type\":\"cheat\",\"first\":\"zed\",\"names\":{\"en\":\"Zed Cheats\"},\"action_url\":\"https://z.example/\"},"
                + "{\"type\":\"cheat\",\"first\":\"mid\",\"names\":{\"en\":\"Mid Guide\"},\"action_url\":\"https://m.example/\"},"
                + "{\"type\":\"cheat\",\"first\":\"alpha\",\"names\":{\"en\":\"Alpha Tips\"},\"action_url\":\"https://a.example/\"}]}")
                .putString("cheats", "mid,").putString("decontrol_cheat_keys", "alpha,").commit();
        EditCheatsActivity edit = Robolectric.buildActivity(EditCheatsActivity.class).setup().get();
        RecyclerView list = edit.findViewById(android.R.id.list);
        // The list fills asynchronously, so the test waits until all three rows are attached.
        waitFor(() -> titles(list).size() == 3);
        assertEquals(Arrays.asList("Zed Cheats", "Mid Guide", "Alpha Tips"), titles(list));
        assertEquals(Arrays.asList(false, true, false), checks(list));
        // Clicking every row flips each check: zed and alpha become checked, mid unchecked.
        for (int i = 0; i < 3; i++) list.getChildAt(i).performClick();
        shadowOf(edit).clickMenuItem(R.id.action_done_all);
        DeviceApp.waitForOkResult(edit);
        // No kept entries remain, so the list is just the new ones sorted by name ("Alpha Tips"
        // before "Zed Cheats"), written without a trailing comma; unchecked mid becomes the only
        // hidden key.
        assertEquals("alpha,zed", others.getString("cheats", null));
        assertEquals("mid", others.getString("decontrol_cheat_keys", null));

        // a direct save after it adds a key of its own, which the Cheats page lists and opens
        DirectInputActivity input = Robolectric.buildActivity(DirectInputActivity.class).setup().get();
        ((TextView) input.findViewById(android.R.id.title)).setText("Guide");
        ((TextView) input.findViewById(android.R.id.copyUrl)).setText("https://g.example/guide.html");
        shadowOf(input).clickMenuItem(R.id.action_done_all);
        DeviceApp.waitForOkResult(input);
        List<ItemInfo> cheats = app.packageMonitor.getCheats(true);
        // The direct entry follows the masters, and its URL becomes the entry's action URL.
        assertEquals(Arrays.asList("Alpha Tips", "Zed Cheats", "Guide"), titles(cheats));
        assertEquals("https://g.example/guide.html", cheats.get(2).actionUrl);

        EditCheatsActivity again = Robolectric.buildActivity(EditCheatsActivity.class).setup().get();
        shadowOf(again).clickMenuItem(R.id.action_direct);
        // The direct action starts the entry screen for a result, which is what lets the editor
        // react to its outcome.
        ShadowActivity.IntentForResult direct = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(DirectInputActivity.class.getName(), direct.intent.getComponent().getClassName());
        // A RESULT_OK with no data is enough for the editor to finish with RESULT_OK itself.
        shadowOf(again).receiveResult(direct.intent, Activity.RESULT_OK, null);
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    /** All launcher apps, the games checked; save writes the games and the unchecked game's key. */
    @Test
    public void gamesEditorSavesGamesAndDecontrolKeys() {
        DeviceApp.installApp(app, "com.example.game.puzzle", "Puzzle", "com.example.game.puzzle.Main");
        DeviceApp.installApp(app, "com.other.app", "Other", "com.other.app.Main");
        // Here the saved games list, not a default, marks puzzle as a game.
        games.edit().putString("games", "com.example.game.puzzle/com.example.game.puzzle.Main,").commit();
        Activity edit = Robolectric.buildActivity(EditGamesActivity.class).setup().get();
        View puzzle = tile(edit, "Puzzle");
        View other = tile(edit, "Other");
        assertTrue(puzzle.isSelected());
        assertFalse(other.isSelected());
        puzzle.performClick();
        other.performClick();
        shadowOf(edit).clickMenuItem(R.id.action_done_all);
        DeviceApp.waitForOkResult(edit);
        // The outcome matches the request-2 path: other is the only game, and puzzle's key is
        // hidden.
        assertEquals("com.other.app/com.other.app.Main,", games.getString("games", null));
        assertEquals("com.example.game.puzzle/com.example.game.puzzle.Main,", games.getString("decontrol_keys", null));
    }

    /** Installed apps, the white-listed ones checked; save writes each checked app, which a boost spares. */
    @Test
    public void whiteListSavesEachCheckedPackageAndTheBoostSparesIt() {
        DeviceApp.installApp(app, "com.keep.app", "Keep", "com.keep.app.Main");
        DeviceApp.installApp(app, "com.other.app", "Other", "com.other.app.Main");
        // com.gone.app is listed but not installed, so it has no tile and must survive the save
        // untouched.
        games.edit().putString("white_list", "com.keep.app,com.gone.app,").commit();
        Activity white = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        View keep = tile(white, "com.keep.app");
        View other = tile(white, "com.other.app");
        assertTrue(keep.isSelected());
        assertFalse(other.isSelected());
        keep.performClick();
        other.performClick();
        shadowOf(white).clickMenuItem(R.id.action_done_all);
        DeviceApp.waitForOkResult(white);
        // Compared as a set: the uninstalled entry is kept, other is added and keep is removed.
        assertEquals(new HashSet<>(Arrays.asList("com.gone.app", "com.other.app")), app.packageMonitor.getWhiteList());

        // Clears the shadow's record of kills and sets the amount freed per kill to 100 × 2^20 =
        // 104,857,600.
        BoostTest.Killer.killed.clear();
        BoostTest.Killer.freedPerKill = 100L << 20;
        Robolectric.buildActivity(BoostActivity.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Boost complete"));
        // After the edit only com.keep.app is unprotected, so it is the only package killed and
        // com.other.app is spared.
        assertEquals(Arrays.asList("com.keep.app"), BoostTest.Killer.list());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Finishing the boost also posts notification id 1, polled because it arrives
        // asynchronously.
        waitFor(() -> shadowOf(manager).getNotification(1) != null);
    }
}
