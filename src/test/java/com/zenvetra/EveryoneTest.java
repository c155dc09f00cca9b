/*
 * Covers the Everyone tab of the main screen and the section list screen, both fed from a local
 * server over the test content folder. Setup stores user id u1, which picks the recommendation
 * file, and installs one game, so items show either "Installed" and launch directly or "Install"
 * and open a page naming their id. Static helpers find views by exact text, climb to list items,
 * read list rows as "Title Action|…" strings and poll for started activities. The other screen
 * tests reuse these helpers.
 */
package com.zenvetra;

import static com.zenvetra.DeviceApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Everyone page (sections + recommendations) and the section "more" list (ItemsActivity). */
@RunWith(RobolectricTestRunner.class)
public class EveryoneTest {
    /**
     * Root served for all hosts; the recommendation file for user u1 lives under it at
     * v1/jsons/recs/u1.json.
     */
    static final File CONTENT = new File("src/test/resources/content/everyone");
    private final App app = (App) RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = serve();
        // The user id selects which recommendation file is fetched and cached.
        AppUtils.getPrefsEditor(app).putString("user_id", "u1").commit();
        // Puzzle is the only installed item, so it alone shows as Installed and launches directly.
        DeviceApp.installApp(app, "com.example.game.puzzle", "Puzzle", "com.example.game.puzzle.Main");
    }

    @After
    public void tearDown() {
        DeviceApp.stopContentServer(server);
    }

    /** The app's web hosts, icon hosts included, served from CONTENT. */
    static ContentServer serve() throws Exception {
        return DeviceApp.startContentServer(CONTENT, "res.launcher.example", "res.content.example", "www.site.example",
                "res.sample-assets.example", "res.example");
    }

    @Test
    public void everyonePageShowsSectionsWithRecommendationsAndOpensItems() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(1).performClick();
        // The second tab is the Everyone page; its sections are built at run time, so all lookups
        // start from the decor view.
        View root = activity.getWindow().getDecorView();
        // recommendations come first, replacing the section's own racing entry; only puzzle is installed
        waitFor(() -> "Racing Pro Install|Quest Install|Puzzle Installed".equals(rows(row(root, "For you"))));
        // "Cards" carries no action text, meaning its item has no action view at all.
        assertEquals("Cards", rows(row(root, "New")));
        // The fetched recommendations are cached in the default preferences, which the section
        // list test later relies on.
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app)
                .getString("user_recommend_games_json", "").contains("Racing Pro"));

        // An uninstalled item opens a page whose data names the package id.
        itemOf(findText(root, "Quest")).performClick();
        assertTrue(nextStarted(activity).getDataString().contains("id=com.example.game.quest"));
        // An installed item launches its main activity component.
        itemOf(findText(root, "Puzzle")).performClick();
        assertEquals("com.example.game.puzzle.Main", nextStarted(activity).getComponent().getClassName());

        ((View) findText(root, "New").getParent()).findViewById(R.id.more).performClick();
        // The section's "more" button, found beside its title, opens the full list for result code
        // 3 with the section key and title as extras.
        ShadowActivity.IntentForResult more = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, more.requestCode);
        assertEquals(ItemsActivity.class.getName(), more.intent.getComponent().getClassName());
        assertEquals("new", more.intent.getStringExtra("key"));
        assertEquals("New", more.intent.getStringExtra("title"));
    }

    @Test
    public void recommendationWithoutLocalizedNameIsSkipped() {
        // Entries need a name for the locale: "a" has an empty names map and is dropped, leaving
        // only "B".
        List<ItemInfo> items = EveryonePage.parseGames("{\"us\":[{\"type\":\"app\",\"first\":\"a\",\"names\":{}},"
                + "{\"type\":\"app\",\"first\":\"b\",\"names\":{\"en\":\"B\"}}]}");
        assertEquals(1, items.size());
        assertEquals("B", items.get(0).title);
    }

    @Test
    public void sectionListShowsItemsAndCachedRecommendations() throws Exception {
        // Caches the same recommendation text the server would return for u1, so the list can
        // merge it in.
        AppUtils.getPrefsEditor(app).putString("user_recommend_games_json",
                new String(Files.readAllBytes(new File(CONTENT, "v1/jsons/recs/u1.json").toPath()))).commit();
        ItemsActivity activity = startItems("recommends", "For you");
        View root = activity.getWindow().getDecorView();
        RecyclerView list = activity.findViewById(android.R.id.list);
        // the server's racing entry gives way to the cached recommendation, appended after the server items
        waitFor(() -> "Puzzle Installed|Racing Pro Install|Quest Install".equals(rows(list)));
        assertNotNull(findText(root, "For you"));

        itemOf(findText(root, "Quest")).performClick();
        assertTrue(nextStarted(activity).getDataString().contains("id=com.example.game.quest"));
        itemOf(findText(root, "Puzzle")).performClick();
        assertEquals("com.example.game.puzzle.Main", nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void failedListFetchShowsErrorAndRetryReloads() throws Exception {
        // A key with no file on the server makes the list show the error view together with a
        // contact link.
        View missing = startItems("missing", "Missing").getWindow().getDecorView();
        waitFor(() -> findText(missing, "Something went wrong") != null);
        assertNotNull(findText(missing, "Contact us"));

        // With the server down the fetch fails and a Retry button appears.
        server.stop();
        ItemsActivity activity = startItems("recommends", "For you");
        View root = activity.getWindow().getDecorView();
        waitFor(() -> findText(root, "Retry") != null);
        assertNotNull(findText(root, "Something went wrong"));
        // The new server is stored in the field so tearDown stops this one rather than the old
        // one.
        server = serve();
        findText(root, "Retry").performClick();
        // No recommendations are cached in this test, so the server's own Racing entry stays in
        // the list.
        waitFor(() -> "Puzzle Installed|Racing Install".equals(rows(activity.findViewById(android.R.id.list))));
    }

    private ItemsActivity startItems(String key, String title) {
        Intent intent = new Intent(app, ItemsActivity.class).putExtra("key", key).putExtra("title", title);
        return Robolectric.buildActivity(ItemsActivity.class, intent).setup().get();
    }

    static Intent nextStarted(Activity activity) {
        // A one-slot array lets the lambda hand back the intent it finds.
        Intent[] started = new Intent[1];
        waitFor(() -> { // the clock runs too: a game starts 300 ms after its tap (boost first)
            // Each poll advances the main looper by 20 ms, so a launch delayed by 300 ms appears
            // after about 15 polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return (started[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        return started[0];
    }

    /** The shown TextView with exactly this text, or null. */
    static TextView findText(View view, String text) {
        // An invisible view hides its whole subtree, so text inside it never matches.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (!(view instanceof ViewGroup)) return null;
        // Depth-first search; the first match in child order wins.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The list item holding the view. */
    static View itemOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        // The view must lie inside a RecyclerView; the result is the list's direct child, that is,
        // the whole item that takes the click.
        return view;
    }

    private static RecyclerView row(View root, String title) {
        TextView titleView = findText(root, title);
        // A section's title and its list share a parent; a missing title yields null, so polling
        // callers keep waiting.
        return titleView == null ? null : ((View) titleView.getParent()).findViewById(android.R.id.list);
    }

    /** Each item's title and install mark, "|" between items. */
    static String rows(RecyclerView list) {
        // Returning null while the list is absent lets waitFor keep polling instead of failing.
        if (list == null) return null;
        StringBuilder text = new StringBuilder();
        // Only items currently attached as child views are read, joined like "Puzzle
        // Installed|Racing Install".
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView action = item.findViewById(R.id.action_name);
            text.append(i > 0 ? "|" : "").append(((TextView) item.findViewById(android.R.id.title)).getText())
                    .append(action == null ? "" : " " + action.getText());
        }
        return text.toString();
    }
}
