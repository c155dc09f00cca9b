/*
 * Tests of DirectActivity, which saves a web page as a "direct" cheat. Input comes as shared text,
 * typed fields or a picked icon. The saved key goes into the "cheats" preference as the encoded
 * URL, a slash, the encoded title, a slash and an icon id, followed by a comma. The icon bitmap is
 * stored through BitmapStorage under "cheats" and that same id. A ContentServer serves the
 * resources folder on two hosts, so fetching the title and icon reads local files.
 */
package com.zenvetra;

import static com.zenvetra.DeviceApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Job 10: a web page saved as a "direct" cheat (title and icon fetched from the page). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DirectActivityTest {
    /**
     * Served from the content folder on the first mapped host.
     */
    static final String PAGE = "https://www.cheat-page.example/cheat-page/page.html";
    private ContentServer server;
    private App app;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        server = DeviceApp.startContentServer(new File("src/test/resources/content"), "www.cheat-page.example", "www.site.example");
    }

    @After
    public void tearDown() {
        DeviceApp.stopContentServer(server);
    }

    private String cheats() {
        // Returns "" when nothing has been saved, which the refusal test relies on.
        return app.packageMonitor.getOthersPrefs(app).getString("cheats", "");
    }

    @Test
    public void sharedUrlFetchesTitleAndIconAndSavesTheCheat() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Set to 123 so the final assertion can show that saving resets it to 0.
        prefs.edit().putLong("cache_apps_cleared_at", 123L).commit();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look: " + PAGE);
        // Resolves which component handles the share and targets it explicitly, so the intent
        // reaches DirectActivity through its own filter.
        share.setComponent(app.getPackageManager().resolveActivity(share, 0).getComponentInfo().getComponentName());
        DirectActivity activity = Robolectric.buildActivity(DirectActivity.class, share).setup().get();
        TextView title = activity.findViewById(android.R.id.title);
        // Only the URL is taken from the shared text; the "Look: " before it is dropped.
        assertEquals(PAGE, ((TextView) activity.findViewById(android.R.id.copyUrl)).getText().toString());

        // Waits until the page fetch has set an icon and cleared the loading flag.
        waitFor(() -> activity.icon != null && !activity.loading);
        assertEquals("Speed Run Tips", title.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_done_all);
        DeviceApp.waitForOkResult(activity);

        // URLEncoder uses form encoding, so spaces become '+': "Speed Run Tips" →
        // "Speed+Run+Tips".
        String prefix = URLEncoder.encode(PAGE, StandardCharsets.UTF_8) + "/" + URLEncoder.encode("Speed Run Tips", StandardCharsets.UTF_8) + "/";
        // Each '+' is escaped because '+' is a regex quantifier. The 36 characters of hex digits
        // and hyphens are the icon id.
        assertTrue(cheats(), cheats().matches(prefix.replace("+", "\\+") + "[-0-9a-f]{36},"));
        // The id is the text between the prefix and the trailing comma.
        String uuid = cheats().substring(prefix.length(), cheats().length() - 1);
        Bitmap icon = BitmapStorage.loadBitmap(app, "cheats", uuid);
        // The stored icon is checked by its centre pixel.
        assertEquals(0xFFE53935, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        assertEquals(0L, prefs.getLong("cache_apps_cleared_at", -1L));
    }

    /**
     * Takes the first visible TextView in the layout that is not the input field as the error
     * line, or returns null if there is none.
     */
    private static String errorOf(ViewGroup layout) {
        for (int n = 0; n < layout.getChildCount(); n++) {
            View child = layout.getChildAt(n);
            if (child instanceof TextView && !(child instanceof EditText) && child.getVisibility() == View.VISIBLE) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void emptyOrInvalidFieldsAreRefused() throws Exception {
        DirectActivity activity = Robolectric.buildActivity(DirectActivity.class).setup().get();
        ViewGroup titleLayout = activity.findViewById(R.id.title_layout), urlLayout = activity.findViewById(R.id.url_layout);
        // Saving with both fields empty shows an error on each.
        shadowOf(activity).clickMenuItem(R.id.action_done_all);
        assertEquals("Please enter a valid Title", errorOf(titleLayout));
        assertEquals("Please enter a valid URL", errorOf(urlLayout));

        ((TextView) activity.findViewById(android.R.id.title)).setText("Tips");
        ((TextView) activity.findViewById(android.R.id.copyUrl)).setText("cheat page");
        shadowOf(activity).clickMenuItem(R.id.action_done_all);
        // A real-time wait followed by an idle lets any background check finish before asserting
        // that nothing was saved.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(errorOf(titleLayout));
        assertEquals("Please enter a valid URL", errorOf(urlLayout));
        assertFalse(activity.isFinishing());
        assertEquals("", cheats());
    }

    /** The stored key is read back by BoostManager.getCheats: TextCodec.decode undoes the encoder. */
    @Test
    public void keyRoundTripsThroughGetCheats() throws Exception {
        // The URL and title contain spaces, commas, slashes, '+' and '%', all of which would clash
        // with the key's separators or its encoding if left raw.
        String url = "https://www.cheat-page.example/a b,c/d?q=1+2", title = "C++ tips / tricks, 100%";
        DirectActivity activity = Robolectric.buildActivity(DirectActivity.class).setup().get();
        ((TextView) activity.findViewById(android.R.id.copyUrl)).setText(url);
        ((TextView) activity.findViewById(android.R.id.title)).setText(title);
        shadowOf(activity).clickMenuItem(R.id.action_done_all);
        waitFor(activity::isFinishing);

        // Taking the text after the last '/' works because the slash in the title is encoded.
        String uuid = cheats().substring(cheats().lastIndexOf('/') + 1, cheats().length() - 1);
        // Seeds a cached masters list so getCheats(true) can build items. Its one master does not
        // appear among the returned items.
        app.packageMonitor.getOthersPrefs(app).edit()
                .putString("cheat_masters_json", "{\"rows\":[{\"type\":\"cheat\",\"first\":\"m\",\"names\":{\"en\":\"M\"}}]}")
                .commit();
        List<ItemInfo> items = app.packageMonitor.getCheats(true);
        assertEquals(1, items.size());
        assertEquals(url, items.get(0).actionUrl);
        assertEquals(title, items.get(0).title);
        // The icon URI is built from the same "cheats" folder and id that BitmapStorage uses.
        assertEquals(App.directUri("cheats", uuid), items.get(0).iconUri);
    }

    /** A picked icon is still there, and saved, after home and a return to the same screen. */
    @Test
    public void pickedIconSurvivesHomeAndReturn() throws Exception {
        // Writes an 8×8 blue PNG to a temporary file to act as the picked image.
        File picked = File.createTempFile("picked", ".png");
        Bitmap blue = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<DirectActivity> controller = Robolectric.buildActivity(DirectActivity.class).setup();
        DirectActivity activity = controller.get();
        activity.findViewById(R.id.icon_frame).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Returns the temporary file as the picker's result.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> activity.icon != null);
        // Runs the home-and-return lifecycle with state saved on the same activity instance.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();

        ((TextView) activity.findViewById(android.R.id.title)).setText("Tips");
        ((TextView) activity.findViewById(android.R.id.copyUrl)).setText(PAGE);
        shadowOf(activity).clickMenuItem(R.id.action_done_all);
        waitFor(activity::isFinishing);
        Bitmap icon = BitmapStorage.loadBitmap(app, "cheats", cheats().substring(cheats().lastIndexOf('/') + 1, cheats().length() - 1));
        // The saved icon is the blue image that was picked.
        assertEquals(Color.BLUE, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
    }
}
