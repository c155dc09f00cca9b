/*
 * Runs the settings screen and the about screen through their views, reusing SettingsTest's row,
 * find and getters helpers. The settings test flips every switch row, picks the first priority
 * entry, drags the threshold bar to its right end, and compares the Settings getters with the
 * expected array. It then checks that the white list row starts WhiteListActivity and that the
 * toolbar's navigation button finishes the screen. The about test checks the version line and the
 * two links it opens.
 */
package com.zenvetra;

import static com.zenvetra.SettingsTest.find;
import static com.zenvetra.SettingsTest.getters;
import static com.zenvetra.SettingsTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toolbar;

import com.zenvetra.ui.settings.AboutActivity;
import com.zenvetra.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The other version's settings screen and its about screen. */
@RunWith(RobolectricTestRunner.class)
public class OtherSettingsTest {

    @Test
    public void settingsShowsAndSavesEachPreferenceOpensWhiteListAndCloses() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs the work posted to the main looper, so the preference rows exist before row() looks
        // for them.
        shadowOf(Looper.getMainLooper()).idle();
        // Each click flips one boolean, so defaults {true, false, false, ..., true, true, false,
        // false} become the inverted values in the expected array.
        for (int title : new int[] {R.string.pref_launch_game, R.string.pref_launch_me, R.string.boost_regularly,
                R.string.pref_status_bar, R.string.pref_boost_count, R.string.pref_login_point, R.string.pref_performance}) {
            row(settings, title).performClick();
        }
        row(settings, R.string.pref_priority).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(0); // High = -2
        SeekBar bar = find(row(settings, R.string.pref_threshold), SeekBar.class);
        long now = SystemClock.uptimeMillis();
        // A press and a release at x = width - 1 move the bar to its maximum, which the expected
        // array shows is stored as a threshold of 100.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() - 1, 1, 0));
        // The array order is the one SettingsTest.getters() uses: launch game, launch me,
        // regularly, threshold, priority, status bar, boost count, login point, performance.
        assertArrayEquals(new Object[] {false, true, true, 100, -2, false, false, true, true}, getters());

        row(settings, R.string.boost_white_list).performClick();
        // The activity is matched by class name as a string.
        assertEquals("com.zenvetra.ui.whitelist.WhiteListActivity",
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        Toolbar toolbar = settings.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // Tapping the navigation button must finish the activity.
        toolbar.getNavigationView().performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndOpensSiteAndLicense() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        android.content.pm.PackageInfo info = about.getPackageManager().getPackageInfo(about.getPackageName(), 0);
        // The text is "Version <versionName> (<long version code>)", so a versionName of 1.2 with
        // code 7 must read "Version 1.2 (7)".
        assertEquals("Version " + info.versionName + " (" + info.getLongVersionCode() + ")",
                ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.web_site).performClick();
        // The site row opens the site address as the intent's data; the license row opens its page
        // with ACTION_VIEW.
        assertEquals("https://www.site.example", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.license).performClick();
        Intent license = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, license.getAction());
        assertEquals("https://www.site.example/license", license.getDataString());
    }
}
