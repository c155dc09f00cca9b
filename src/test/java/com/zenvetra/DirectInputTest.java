/*
 * Drives the direct-entry screen under Robolectric against a local content server that answers for
 * the shared page's host. One test feeds in a shared link and waits for the fetched title and
 * icon. It then swaps the icon through a content pick, survives a leave-and-return lifecycle, and
 * saves, checking the stored key, the bitmap and the Cheats list. The other test checks field
 * validation and the confirmation shown on back. Both read saved entries from the others'
 * preferences through cheats(), and the server is started before and stopped after every test.
 */
package com.zenvetra;

import static com.zenvetra.DeviceApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvetra.ui.directinput.DirectInputActivity;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Job: the other version's direct input screen (ui.directinput.DirectInputActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DirectInputTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ContentServer server;
    private App app;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        // The files under src/test/resources/content are served for this one host, so the page
        // named in the shared text loads without a real network.
        server = DeviceApp.startContentServer(new File("src/test/resources/content"), "www.cheat-page.example");
    }

    @After
    public void tearDown() {
        DeviceApp.stopContentServer(server);
    }

    private String cheats() {
        // An empty string means no entry has been saved yet, which the validation test relies on
        // to show that a refused save stored nothing.
        return app.packageMonitor.getOthersPrefs(app).getString("cheats", "");
    }

    /** Shared text in; the page's title and icon come in; a picked image replaces the icon; save stores both. */
    @Test
    public void sharedPageIsFetchedPickedIconTakenAndSaved() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A nonzero marker set before saving; the save must reset it to 0, which is checked after
        // the OK result.
        prefs.edit().putLong("cache_apps_cleared_at", 123L).commit();
        Intent share = new Intent(app, DirectInputActivity.class).setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, "Look: " + DirectActivityTest.PAGE);
        ActivityController<DirectInputActivity> controller = Robolectric.buildActivity(DirectInputActivity.class, share).setup();
        DirectInputActivity activity = controller.get();
        // Both conditions are needed: the icon can arrive before loading clears, and the title is
        // asserted only once the fetch has ended.
        waitFor(() -> activity.icon != null && !activity.loading);
        assertEquals("Speed Run Tips", ((TextView) activity.findViewById(android.R.id.title)).getText().toString());

        // An 8×8 solid blue PNG written to a temporary file; its colour later shows which icon was
        // stored.
        Bitmap blue = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        File picked = folder.newFile("picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Kept by reference so the wait below detects the replacement by identity rather than by
        // pixels.
        Bitmap fetched = activity.icon;
        activity.findViewById(R.id.icon_frame).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Feeds the pick back as a file Uri, as a content picker would return it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> activity.icon != fetched);
        // home, then back to the same screen: the picked icon stays
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        // Waits for any load started on return to end, so the save below does not run while
        // loading.
        waitFor(() -> !activity.loading);

        shadowOf(activity).clickMenuItem(R.id.action_done_all);
        DeviceApp.waitForOkResult(activity);
        assertEquals(0L, prefs.getLong("cache_apps_cleared_at", -1L));
        // The new entry's key is taken as the text after the last '/' with the final character
        // dropped; for example, a stored value ending in '/K,' yields 'K'.
        String uuid = cheats().substring(cheats().lastIndexOf('/') + 1, cheats().length() - 1);
        Bitmap icon = BitmapStorage.loadBitmap(app, "cheats", uuid);
        // Reading the centre pixel of whatever size was stored shows that the picked blue image
        // was kept, not the fetched icon.
        assertEquals(Color.BLUE, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        // the first version's Cheats page lists it with its icon
        app.packageMonitor.getOthersPrefs(app).edit()
                .putString("cheat_masters_json", "{\"rows\":[{\"type\":\"cheat\",\"first\":\"m\",\"names\":{\"en\":\"M\"}}]}")
                .commit();
        List<ItemInfo> items = app.packageMonitor.getCheats(true);
        assertEquals("Speed Run Tips", items.get(0).title);
        // The icon must point at the bitmap saved under the same key, not at the page's own icon.
        assertEquals(App.directUri("cheats", uuid), items.get(0).iconUri);
    }

    /** The error text shown under a field's layout, or "". */
    private static String errorOf(int layout, Activity activity) {
        // Only direct children are searched. EditText is excluded because it is itself a TextView,
        // and hidden views are skipped, so a cleared error reads as "".
        ViewGroup group = activity.findViewById(layout);
        for (int n = 0; n < group.getChildCount(); n++) {
            if (group.getChildAt(n) instanceof TextView && !(group.getChildAt(n) instanceof android.widget.EditText)
                    && group.getChildAt(n).getVisibility() == android.view.View.VISIBLE) {
                return ((TextView) group.getChildAt(n)).getText().toString();
            }
        }
        return "";
    }

    /** Empty or bad fields are refused with their errors; back with unsaved changes asks before leaving. */
    @Test
    public void badFieldsAreRefusedAndBackAsksFirst() throws Exception {
        // Built with no intent, so both fields start empty and the first save is refused.
        DirectInputActivity activity = Robolectric.buildActivity(DirectInputActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_done_all);
        assertEquals("Please enter a valid Title", errorOf(R.id.title_layout, activity));
        assertEquals("Please enter a valid URL", errorOf(R.id.url_layout, activity));

        ((TextView) activity.findViewById(android.R.id.title)).setText("Tips");
        ((TextView) activity.findViewById(android.R.id.copyUrl)).setText("cheat page");
        // On the second save the title error clears while the URL error stays, since "cheat page"
        // is not a valid URL. The screen must not finish, and nothing is stored.
        shadowOf(activity).clickMenuItem(R.id.action_done_all);
        assertEquals("", errorOf(R.id.title_layout, activity));
        assertEquals("Please enter a valid URL", errorOf(R.id.url_layout, activity));
        assertFalse(activity.isFinishing());
        assertEquals("", cheats());

        activity.onBackPressed();
        // The confirmation is posted, so the main looper must run before the dialog can be
        // fetched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.confirm_changed), shadowOf(dialog).getMessage().toString());
        // Confirming discards the edits: the screen finishes with RESULT_CANCELED and no save
        // happens.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
