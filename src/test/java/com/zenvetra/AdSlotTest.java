/*
 * Robolectric tests of native ad slots. config loads a remote config map into the app's remote
 * config, with fixed values for trial hours, country and recommends, and lets later pairs override
 * them. AdManager.shouldShowAd is checked against the enabled flag, the frequency cap and
 * performance mode. setupSlot builds a slot in a fresh ad row, and asked returns, in order, which
 * networks were started and what the callback heard. A content server, when one was started, is
 * stopped after each test.
 */
package com.zenvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Native ad slots: when an ad may show, which network is asked, and an empty slot on no fill. */
@RunWith(RobolectricTestRunner.class)
public class AdSlotTest {
    App app;
    ContentServer server;

    @Before
    public void setUp() {
        // The application Robolectric created for this test; config changes its remote config.
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Only everyoneAdRowStaysEmptyWithoutFill sets server, so the other tests pass null here.
        DeviceApp.stopContentServer(server);
    }

    /** Remote config as the server would send it: the ad keys given, the rest as the defaults have them. */
    void config(String... keysAndValues) {
        Map<String, Object> values = new HashMap<>();
        values.put("trial_expire_hours", "24");
        values.put("api_country_value", "us");
        values.put("test_user_recommends", "off");
        // Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException. A
        // pair whose key is already in the map replaces that value.
        for (int i = 0; i < keysAndValues.length; i += 2) values.put(keysAndValues[i], keysAndValues[i + 1]);
        app.firebaseConfig.remoteConfig.a(values, "configns:firebase");
    }

    @Test
    public void everyoneAdRowStaysEmptyWithoutFill() throws Exception {
        config("ad_everyone_enabled", "true", "ad_everyone_frequency_cap_minute", "30");
        server = DeviceApp.startContentServer(new File("src/test/resources/content/ads"), "res.launcher.example");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(1).performClick();
        DeviceApp.waitFor(() -> activity.findViewById(R.id.ad_everyone) != null);
        // Runs the posted main-thread tasks so the slot finishes its no-fill handling before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        View container = activity.findViewById(R.id.ad_everyone);
        // With no fill, the container is left INVISIBLE rather than GONE, and the loading view has
        // been removed.
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertNull(activity.getWindow().getDecorView().findViewWithTag("loading_view"));
    }

    @Test
    public void adShowsOnlyWhenEnabledOutsidePerformanceModeAndCap() {
        config("ad_everyone_enabled", "false");
        assertFalse(AdManager.shouldShowAd("ad_everyone"));

        config("ad_everyone_enabled", "true", "ad_everyone_frequency_cap_minute", "30");
        // With a 30-minute cap, the first call returns true and records the show, so the immediate
        // second call falls inside the cap.
        assertTrue(AdManager.shouldShowAd("ad_everyone"));
        assertFalse(AdManager.shouldShowAd("ad_everyone"));
        // Moving the show time back 31 minutes puts it past the 30-minute cap, so the ad is
        // allowed again.
        AppUtils.getPrefsEditor(app).putLong("ad_everyone_shown_at", System.currentTimeMillis() - 31 * 60000L).commit();
        assertTrue(AdManager.shouldShowAd("ad_everyone"));

        config("ad_everyone_enabled", "true", "ad_everyone_frequency_cap_minute", "0");
        // A cap of 0 lets every call through, twice in a row.
        assertTrue(AdManager.shouldShowAd("ad_everyone"));
        assertTrue(AdManager.shouldShowAd("ad_everyone"));

        // Performance mode blocks the ad even when it is enabled and uncapped.
        AppUtils.getPrefsEditor(app).putBoolean("important_performance", true).commit();
        assertFalse(AdManager.shouldShowAd("ad_everyone"));
    }

    /**
     * Set by setupSlot for each slot and read by asked and the tests.
     */
    View root;
    /**
     * Collects the callback's reports as space-led words.
     */
    final StringBuilder reports = new StringBuilder();

    /** Sets up a slot in a fresh ad row; the caller's callback records what the slot reports. */
    AdManager.AdSlot setupSlot(LauncherActivity activity, String slotName) {
        // Inflated with a throwaway parent for its layout params but not attached, so each slot
        // gets its own row.
        root = activity.getLayoutInflater().inflate(R.layout.row_ad, new FrameLayout(activity), false);
        // Cleared so that a second slot in the same test reports only its own events.
        reports.setLength(0);
        AdManager.AdSlot slot = new AdManager.AdSlot(activity.getResources(), slotName, R.id.ad_everyone_stub, R.id.ad_everyone, false);
        new AdManager.AdSlotRegistry().setupSlot(activity.activityRef, slot, root, new AdManager.AdCallback() {
            @Override
            public void onAdShown(AdManager.AdSlot s, ViewGroup container) {
                reports.append(" shown");
            }

            @Override
            public void onAdFailed(AdManager.AdSlot s, ViewGroup container) {
                reports.append(" failed");
            }

            @Override
            public void onAdClosed(AdManager.AdSlot s, ViewGroup container) {
                reports.append(" closed");
            }
        });
        // Straight after setup, before the main looper runs, the slot shows its loading view.
        assertNotNull(root.findViewWithTag("loading_view"));
        return slot;
    }

    /** Returns the networks asked, in order, and what the caller heard once all of them had no fill. */
    String asked(LauncherActivity activity, String slotName) {
        AdManager.AdSlot slot = setupSlot(activity, slotName);
        // Idling lets every network in the waterfall report no fill.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(root.findViewWithTag("loading_view"));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.ad_everyone).getVisibility());
        StringBuilder networks = new StringBuilder();
        // slot.started lists the ads in the order they were started. Names are joined with commas
        // and the reports are appended, e.g. "admob,fan" plus " failed".
        for (NativeAdBase ad : slot.started) networks.append(networks.length() > 0 ? "," : "").append(ad.network);
        return networks.append(reports).toString();
    }

    @Test
    public void waterfallOrderComesFromConfig() {
        // ad_everyone asks admob and then fan. The expected results show that ad_boosted, whose
        // list holds an empty entry, gets the same fan,admob order as ad_my_games, which has no
        // entry at all.
        config("ad_waterfalls_json", "{\"ad_everyone\":[\"admob\",\"fan\"],\"ad_boosted\":[\"admob\",\"\"]}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("admob,fan failed", asked(activity, "ad_everyone"));
        assertEquals("fan,admob failed", asked(activity, "ad_boosted"));
        assertEquals("fan,admob failed", asked(activity, "ad_my_games"));
    }

    @Test
    public void shownAdEndsTheWaterfall() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdManager.AdSlot slot = setupSlot(activity, "ad_everyone");
        // The network asked first fills the slot: its loader reports the ad shown.
        slot.started.get(0).listener.onAdShown(slot, root.findViewById(R.id.ad_everyone));
        // Only the first network was started, because a shown ad stops the waterfall before the
        // next network is asked.
        assertEquals(1, slot.started.size());
        assertNull(root.findViewWithTag("loading_view"));
        // Exactly one report is heard, with no " failed" after it.
        assertEquals(" shown", reports.toString());
    }
}
