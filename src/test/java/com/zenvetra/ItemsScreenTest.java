/*
 * Tests the items list screen for key "tips" against a temporary folder served as the content
 * hosts. The list file is rewritten between steps, so a pull-to-refresh picks up a second item.
 * Taps on an installed and an uninstalled item are then checked. Finally the server is stopped and
 * the activity recreated, showing the list survives without a fetch.
 */
package com.zenvetra;

import static com.zenvetra.DeviceApp.waitFor;
import static com.zenvetra.EveryoneTest.findText;
import static com.zenvetra.EveryoneTest.itemOf;
import static com.zenvetra.EveryoneTest.nextStarted;
import static com.zenvetra.EveryoneTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvetra.ui.items.ItemsActivity;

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

import java.io.File;
import java.nio.file.Files;

/** Job: the other version's items screen (ui.items.ItemsActivity) with extras key and title. */
@RunWith(RobolectricTestRunner.class)
public class ItemsScreenTest {
    @Rule public TemporaryFolder content = new TemporaryFolder();
    private final App app = (App) RuntimeEnvironment.getApplication();
    private ContentServer server;
    private File list;

    @Before
    public void setUp() throws Exception {
        // The screen is expected to fetch this path for key "tips"; the parent folders are created
        // before the first write.
        list = new File(content.getRoot(), "v1/jsons/us/100/tips.json");
        list.getParentFile().mkdirs();
        serve("{\"items\": [{\"type\": \"app\", \"first\": \"com.example.game.puzzle\", \"names\": {\"en\": \"Puzzle\"}}]}");
        // The file is written before the server starts, and later rewrites change what the next
        // fetch returns without a restart.
        server = DeviceApp.startContentServer(content.getRoot(), "res.content.example", "res.sample-assets.example", "res.example");
        DeviceApp.installApp(app, "com.example.game.puzzle", "Puzzle", "com.example.game.puzzle.Main");
    }

    @After
    public void tearDown() {
        DeviceApp.stopContentServer(server);
    }

    private void serve(String json) throws Exception {
        // Overwrites the whole file as UTF-8, replacing the previous list.
        Files.write(list.toPath(), json.getBytes("UTF-8"));
    }

    private static void pull(View view) {
        // All three events share one timestamp; the move from y=5 to y=600 at x=10 is a long
        // downward drag that triggers the refresh layout.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
    }

    @Test
    public void fetchesRefreshesLaunchesAndKeepsItsListOnRecreation() throws Exception {
        Intent intent = new Intent(app, ItemsActivity.class).putExtra("key", "tips").putExtra("title", "Tips");
        ActivityController<ItemsActivity> controller = Robolectric.buildActivity(ItemsActivity.class, intent).setup();
        ItemsActivity activity = controller.get();
        waitFor(() -> "Puzzle Installed".equals(rows(activity.findViewById(android.R.id.list))));
        // The title extra becomes the action bar title.
        assertEquals("Tips", activity.getActionBar().getTitle().toString());

        serve("{\"items\": [{\"type\": \"app\", \"first\": \"com.example.game.puzzle\", \"names\": {\"en\": \"Puzzle\"}},"
                + " {\"type\": \"app\", \"first\": \"com.example.game.racing\", \"names\": {\"en\": \"Racing\"}}]}");
        // Racing exists only in the rewritten file, so it can show up only after the refresh
        // fetches again.
        pull(activity.findViewById(R.id.swipe_refresh));
        waitFor(() -> "Puzzle Installed|Racing Install".equals(rows(activity.findViewById(android.R.id.list))));

        View root = activity.getWindow().getDecorView();
        itemOf(findText(root, "Puzzle")).performClick();
        // Puzzle is installed, so its tap launches its main class; racing is not, so its tap opens
        // a page naming its id.
        assertEquals("com.example.game.puzzle.Main", nextStarted(activity).getComponent().getClassName());
        itemOf(findText(root, "Racing")).performClick();
        assertTrue(nextStarted(activity).getDataString().contains("id=com.example.game.racing"));

        server.stop();
        // The field is cleared once stopped, so tearDown is not handed this server a second time.
        server = null;
        // With no server running, the rows after recreation must come from what the screen kept,
        // not from a new fetch.
        ItemsActivity recreated = controller.recreate().get();
        RecyclerView shown = recreated.findViewById(android.R.id.list);
        waitFor(() -> "Puzzle Installed|Racing Install".equals(rows(shown)));
    }
}
