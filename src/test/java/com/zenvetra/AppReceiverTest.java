/*
 * Robolectric tests that deliver package broadcasts straight to AppReceiver and then check the
 * games preference file and the My games page. Each test starts EveryoneTest's content server,
 * clears the page event callbacks and installs the Puzzle game. startMyGames opens MainActivity
 * and waits for Puzzle to appear. Saved games are a list of "package/activity," tokens, so the
 * checks look for those tokens. The last test covers CallbackRegistry's rule that dispatch reaches
 * only a callback declared for the data's type.
 */
package com.zenvetra;

import static com.zenvetra.DeviceApp.waitFor;
import static com.zenvetra.EveryoneTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Package events from the system keep the saved games and the visible My games page in sync. */
@RunWith(RobolectricTestRunner.class)
public class AppReceiverTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * The file named after the app package plus "_games", where the saved games list is checked.
     */
    private final SharedPreferences games = app.getSharedPreferences(app.getPackageName() + "_games", 0);
    /**
     * The default preferences hold the cache markers that the tests set and then wait on.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = EveryoneTest.serve();
        // the registry outlives each test's app; no page is listening yet
        for (String event : new String[] {Page.EVENT_ADDED, Page.EVENT_UPDATED, Page.EVENT_REMOVED, Page.EVENT_RENEWAL}) {
            // Unregistered so that dispatch finds no callback until a page in this test registers
            // one.
            AppUtils.CallbackRegistry.getInstance().unregister(event);
        }
        DeviceApp.installApp(app, "com.example.game.puzzle", "Puzzle", "com.example.game.puzzle.Main");
    }

    @After
    public void tearDown() {
        DeviceApp.stopContentServer(server);
    }

    /** Delivers a package broadcast to the receivers the manifest registers for its action. */
    private void send(String action, String pkg, String flag) {
        // The package goes in the data Uri. The uid is a fixed test value.
        Intent intent = new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_UID, 10001);
        // flag names a boolean extra such as EXTRA_REPLACING or EXTRA_DATA_REMOVED; null sends no
        // extra.
        if (flag != null) intent.putExtra(flag, true);
        // Robolectric registers them without the package: data scheme, so sendBroadcast would miss them
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(new Intent(action));
        // Exactly one receiver, AppReceiver, must be declared for the action, so a change in the
        // manifest fails here first.
        assertEquals(1, receivers.size());
        assertEquals(AppReceiver.class, receivers.get(0).getClass());
        // Called directly with the full intent, so the receiver sees the package Uri.
        receivers.get(0).onReceive(app, intent);
    }

    private View startMyGames() {
        View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // Puzzle, installed in setUp, appearing means the page has loaded its games.
        waitFor(() -> findText(root, "Puzzle") != null);
        return root;
    }

    @Test
    public void installedGameJoinsVisibleMyGames() {
        View root = startMyGames();
        DeviceApp.installApp(app, "com.example.game.racing", "Racing", "com.example.game.racing.Main");
        // Racing is installed before the broadcast so the package manager knows it. The receiver
        // must both show Racing and save its key followed by a comma.
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.game.racing", null);
        waitFor(() -> findText(root, "Racing") != null);
        assertTrue(games.getString("games", "").contains("com.example.game.racing/com.example.game.racing.Main,"));
    }

    @Test
    public void gameAddedAfterRemovalOnEmptyGamesLoads() {
        games.edit().putString("games", "").commit();
        // Starting from 1 lets the wait below pass only once the value has been set to 0 after
        // removeGame.
        prefs.edit().putLong("cache_apps_cleared_at", 1L).commit();
        app.packageMonitor.removeGame("com.example.game.puzzle", "com.example.game.puzzle.Main");
        waitFor(() -> prefs.getLong("cache_apps_cleared_at", -1) == 0);
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.game.puzzle", null);
        waitFor(() -> games.getString("games", "").contains("com.example.game.puzzle/"));
        startMyGames(); // the saved list may start with an empty token; My games still loads
    }

    @Test
    public void replacedGameTakesUpdatePath() {
        String saved = "com.example.game.puzzle/com.example.game.puzzle.Main,";
        games.edit().putString("games", saved).commit();
        // Nonzero markers let the test see the update path reset cache_apps_cleared_at to 0 and
        // change cache_icon_timestamp away from "1".
        prefs.edit().putLong("cache_apps_cleared_at", 1L).putString("cache_icon_timestamp", "1").commit();
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.game.puzzle", Intent.EXTRA_REPLACING);
        // with no page listening, the update marks the app cache stale; the games are not added again
        waitFor(() -> prefs.getLong("cache_apps_cleared_at", -1) == 0);
        assertFalse("1".equals(prefs.getString("cache_icon_timestamp", "1")));
        // The games text is unchanged, so no duplicate entry was appended.
        assertEquals(saved, games.getString("games", ""));
    }

    @Test
    public void removedPackageLeavesOnlyItsOwnGames() {
        DeviceApp.installApp(app, "com.example.game.racing", "Racing", "com.example.game.racing.Main");
        DeviceApp.installApp(app, "com.example.game.racing.lite", "Racing Lite", "com.example.game.racing.lite.Main");
        // Only Racing Lite is saved, yet the page also shows Racing. The lite package shares
        // Racing's name prefix and must survive Racing's removal.
        games.edit().putString("games", "com.example.game.racing.lite/com.example.game.racing.lite.Main,").commit();
        View root = startMyGames();
        assertNotNull(findText(root, "Racing"));
        assertNotNull(findText(root, "Racing Lite"));

        // a removal that keeps the data (an update) is ignored
        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.game.puzzle", Intent.EXTRA_REPLACING);
        // Racing is removed from the package manager first, so it is really gone when the receiver
        // runs.
        shadowOf(app.getPackageManager()).removePackage("com.example.game.racing");
        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.game.racing", Intent.EXTRA_DATA_REMOVED);
        waitFor(() -> findText(root, "Racing") == null);
        assertNotNull(findText(root, "Racing Lite"));
        assertNotNull(findText(root, "Puzzle"));
        String saved = games.getString("games", "");
        // Checking for "racing/" with the slash separates the removed package from racing.lite,
        // which shares its prefix.
        assertFalse(saved, saved.contains("com.example.game.racing/"));
        assertTrue(saved, saved.contains("com.example.game.racing.lite/") && saved.contains("com.example.game.puzzle/"));
    }

    @Test
    public void dispatchNeedsCallbackTypedForTheData() {
        AppUtils.CallbackRegistry registry = AppUtils.CallbackRegistry.getInstance();
        String[] got = new String[1];
        // A callback typed for Integer must not receive a String.
        registry.register(Page.EVENT_ADDED, new AppUtils.ValueCallback<Integer>() {
            @Override
            public void accept(Integer data) {
                got[0] = "Integer";
            }
        });
        // dispatch returns false when no registered callback matches the given class.
        assertFalse(registry.dispatch(Page.EVENT_ADDED, "pkg", String.class));
        registry.register(Page.EVENT_ADDED, new AppUtils.ValueCallback<String>() {
            @Override
            public void accept(String data) {
                got[0] = data;
            }
        });
        // After a String-typed callback is registered under the same event, dispatch reaches it
        // and passes "pkg" through.
        assertTrue(registry.dispatch(Page.EVENT_ADDED, "pkg", String.class));
        assertEquals("pkg", got[0]);
    }
}
