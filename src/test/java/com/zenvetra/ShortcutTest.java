/*
 * Tests the boost shortcut picker and the "My games" folder shortcut through the result intents
 * their activities finish with. Native graphics mode gives the bitmaps real pixels, so the icons
 * can be checked pixel by pixel. install() gives each app a solid-coloured icon, so any pixel of
 * that colour comes from the app icon and any other colour from the badge or the folder grid. A
 * content server runs around each test, and size, the expected icon width, is read from the
 * shortcut_icon_size dimension.
 */
package com.zenvetra;

import static com.zenvetra.DeviceApp.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 13 and 14: the home-screen boost shortcut and the "My games" folder shortcut. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortcutTest {
    private App app;
    private int size;

    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        // Every shortcut icon is expected to be exactly this many pixels wide.
        size = app.getResources().getDimensionPixelSize(R.dimen.shortcut_icon_size);
        server = DeviceApp.startContentServer(CheatsTest.CONTENT, Launch.HOSTS);
    }

    @After
    public void tearDown() {
        DeviceApp.stopContentServer(server);
    }

    /** Installs an app whose icon is one colour. */
    private void install(String pkg, String label, int color) {
        DeviceApp.installApp(app, pkg, label, pkg + ".Main");
        // A 192×192 bitmap filled with one colour, set as the app's unbadged icon in the shadow
        // package manager.
        Bitmap icon = Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888);
        icon.eraseColor(color);
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(pkg, new BitmapDrawable(app.getResources(), icon));
    }

    /** Starts the picker and taps the entry titled label; returns the finished activity's result. */
    private Intent pick(Intent start, String label) {
        // The start intent decides the picker's mode, tile finds the entry by its label, and
        // waitForOkResult returns the data the picker finished with.
        Activity picker = Robolectric.buildActivity(BoostShortcutActivity.class, start).setup().get();
        tile(picker, label).performClick();
        return DeviceApp.waitForOkResult(picker);
    }

    @Test
    public void boostShortcutForChosenApp() throws Exception {
        install("com.example.tool", "Tool & Co", Color.RED);
        Intent result = pick(new Intent(Intent.ACTION_CREATE_SHORTCUT), "Tool & Co");
        Intent boost = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_VIEW, boost.getAction());
        // The title is form-encoded in the query, with "&" as %26 and each space as "+", and
        // getQueryParameter decodes it back to "Tool & Co".
        assertEquals("zenvetra://boost?package_name=com.example.tool&class_name=com.example.tool.Main"
                + "&title=Tool+%26+Co&launch=true", boost.getDataString());
        assertEquals("Tool & Co", boost.getData().getQueryParameter("title"));
        assertEquals("Tool & Co", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Bitmap icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        assertEquals(size, icon.getWidth());
        // A quarter of the way in from the top left lies on the app icon, clear of the badge.
        assertEquals(Color.RED, icon.getPixel(size / 4, size / 4));
        // The boost badge fills the bottom-right corner.
        int badge = app.getResources().getDimensionPixelSize(R.dimen.shortcut_badge_area_size);
        // The pixel on the right edge, three quarters of a badge height above the bottom, lies
        // inside the badge; with a size of 96 and a badge area of 32 it is pixel (95, 72).
        assertEquals(app.getColor(R.color.colorPrimary), icon.getPixel(size - 1, size - badge * 3 / 4));
    }

    /** Picked for MainActivity, the result names the entry and carries no shortcut. */
    @Test
    public void pickForMainActivityReturnsEntry() throws Exception {
        install("com.example.tool", "Tool", Color.RED);
        // The "from" extra set to "MainActivity" makes the picker return the entry's names instead
        // of a shortcut.
        Intent result = pick(new Intent().putExtra("from", "MainActivity"), "Tool");
        assertEquals("com.example.tool", result.getStringExtra("package_name"));
        assertEquals("com.example.tool.Main", result.getStringExtra("class_name"));
        assertFalse(result.hasExtra(Intent.EXTRA_SHORTCUT_INTENT));
    }

    /**
     * Starts the folder activity with the create-shortcut action and returns its OK result.
     */
    private Intent folder() {
        return DeviceApp.waitForOkResult(Robolectric.buildActivity(BoostFolderActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get());
    }

    @Test
    public void myGamesFolderShortcut() throws Exception {
        install("com.example.game.puzzle", "Puzzle", Color.RED);
        Intent result = folder();
        assertEquals(app.getString(R.string.my_games), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(new ComponentName(app, MainActivity.class), target.getComponent());
        assertEquals(Intent.ACTION_MAIN, target.getAction());
        assertTrue(target.hasCategory(Intent.CATEGORY_LAUNCHER));
        // One game: a 2x2 grid with the game's icon in the first cell only.
        Bitmap icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        assertEquals(size, icon.getWidth());
        // With a size of 100, (28, 28) lies in the top-left cell and (66, 28) in the top-right
        // cell, which stays empty with only one game.
        assertEquals(Color.RED, icon.getPixel(size * 28 / 100, size * 28 / 100));
        assertNotEquals(Color.RED, icon.getPixel(size * 66 / 100, size * 28 / 100));
    }

    /** With no games the folder shows the app's own launcher icon. */
    @Test
    public void emptyFolderUsesLauncherIcon() throws Exception {
        Bitmap icon = folder().getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        // sameAs compares dimensions and pixels, so the icon must equal the launcher drawable
        // drawn at size × size.
        assertTrue(AppUtils.drawToBitmap(app.getDrawable(R.mipmap.ic_launcher), size, size).sameAs(icon));
    }
}
