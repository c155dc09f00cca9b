/*
 * Checks the jobs every launcher screen runs, against a local content server that records POSTs.
 * These are the device achievement report, the sponsored-item tap and the inquiry dialog behind
 * the error snackbar. The report is sent on screen start at most once per interval and counts as
 * sent only when the upload succeeds. The tap opens a store, logs the ad and reports its value to
 * analytics. setUp starts a server for the test content folder before each test and tearDown stops
 * it, so each test sees only its own posts. Timing checks sleep on the test thread and then idle
 * the main looper so results of background work are delivered.
 */
package com.zenvetra;

import static com.zenvetra.DeviceApp.waitFor;
import static com.zenvetra.EveryoneTest.findText;
import static com.zenvetra.SettingsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.widget.ListView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs of every LauncherActivity: the achievement report, sponsored-item taps, the inquiry dialog. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * Recreated for each test; its recorded posts are the only evidence of uploads.
     */
    private ContentServer server;
    private App app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        // The default preferences hold suiro_achieve_sent_at, which the report tests read to tell
        // whether a report counted as sent.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        server = DeviceApp.startContentServer(new File("src/test/resources/content"), Launch.HOSTS);
    }

    @After
    public void tearDown() {
        DeviceApp.stopContentServer(server);
    }

    /** The form fields of the POSTs to path, oldest first. */
    private List<Uri> posts(String path) {
        // Each body is parsed as a query string by prefixing "?", so a form body such as "a=1&b=2"
        // can be read with getQueryParameter, in the order the server recorded it.
        List<Uri> forms = new ArrayList<>();
        for (ContentServer.Post post : server.getPosts()) {
            if (post.path.equals(path)) forms.add(Uri.parse("?" + post.body));
        }
        return forms;
    }

    /**
     * Sleep first so background threads can finish, then idle to run what they posted; idling
     * first would miss late posts.
     */
    private static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The expected idfa comes from the same client the app queries, so no id is hard-coded.
     */
    private String advertisingId() {
        return AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
    }

    @Test
    public void screenStartReportsTheDeviceOncePerInterval() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // A non-zero send time signals that the upload finished, so the post is already recorded
        // when the form is read below.
        waitFor(() -> prefs.getLong("suiro_achieve_sent_at", 0L) != 0L);
        Uri form = posts("/v1/achievement").get(0);
        assertEquals(App.getUserId(app), form.getQueryParameter("app_user_id"));
        assertEquals(advertisingId(), form.getQueryParameter("idfa"));
        assertEquals("false", form.getQueryParameter("is_limit_tracking"));
        assertEquals("1", form.getQueryParameter("login"));
        assertEquals("android", form.getQueryParameter("os"));
        assertEquals(Build.VERSION.RELEASE, form.getQueryParameter("os_version"));
        assertEquals(Build.MODEL, form.getQueryParameter("device"));
        assertEquals("1.0", form.getQueryParameter("app_version"));
        assertEquals("US", form.getQueryParameter("country"));

        // The first screen is torn down before a fresh one starts inside the same interval; the 2
        // s settle gives any second upload time to arrive before the count must still be one.
        first.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(2000);
        assertEquals(1, posts("/v1/achievement").size());
    }

    /** The success of the id lookup is already queued when the screen goes: only the cancelled flag stops the upload. */
    @Test
    public void destroyedScreenSendsNoReport() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Sleeping without idling leaves the queued callback unrun, so destroy happens first and
        // the later settle runs it against a destroyed screen.
        Thread.sleep(2000);
        controller.pause().stop().destroy();
        settle(500);
        assertEquals(Collections.emptyList(), posts("/v1/achievement"));
        // With no send time stored, the next start would report again.
        assertEquals(0L, prefs.getLong("suiro_achieve_sent_at", 0L));
    }

    /** A report that never reached the server leaves no send time, so the next start reports again. */
    @Test
    public void failedUploadKeepsTheReportDue() throws Exception {
        // Stopping the server before the screen starts makes the upload fail; the 2.5 s settle
        // covers the attempt and its failure callback.
        server.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(2500);
        assertEquals(0L, prefs.getLong("suiro_achieve_sent_at", 0L));
    }

    private List<Bundle> events(String name) {
        List<Bundle> found = new ArrayList<>();
        // Collects every logged event with that name from the analytics instance's (name, params)
        // list, in log order.
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(app).events) {
            if (event.first.equals(name)) found.add(event.second);
        }
        return found;
    }

    @Test
    public void sponsoredTapLogsTheAdOpensTheStoreAndReportsItsValue() throws Exception {
        // Registers a fake store activity that handles market: VIEW intents, so the tap resolves
        // to a store app rather than the web store.
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        pm.addIntentFilterForActivity(store, filter);
        // Sets ltv_cpc_json to give network suiro the value 0.25; the purchase event below must
        // carry exactly that value in USD.
        com.google.firebase.e.a_2.a().a(Collections.singletonMap("ltv_cpc_json",
                "{\"items\":[{\"network_id\":\"suiro\",\"spot_id\":\"\",\"value\":0.25}]}"), "configns:firebase");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !posts("/v1/achievement").isEmpty());

        activity.launchAd(new ItemInfo("ad", "com.example.sponsored", "ad-7", "Sponsored"), "everyone");
        // The market: link is used because a store activity resolves; compare the web link in the
        // next test.
        assertEquals("market://details?id=com.example.sponsored", shadowOf(app).getNextStartedActivity().getDataString());
        waitFor(() -> !posts("/v1/ad_log").isEmpty());
        Uri form = posts("/v1/ad_log").get(0);
        assertEquals("ad-7", form.getQueryParameter("ad_id"));
        assertEquals("130", form.getQueryParameter("ad_frame_id"));
        assertEquals("1", form.getQueryParameter("log_type"));
        assertEquals(advertisingId(), form.getQueryParameter("idfa"));
        // Only the first purchase event is checked; the tap logs one for a network found in
        // ltv_cpc_json.
        Bundle purchase = events("ecommerce_purchase").get(0);
        assertEquals("suiro", purchase.getString("network_id"));
        assertEquals("USD", purchase.getString("currency"));
        assertEquals(0.25, purchase.getDouble("value"), 1e-6);
    }

    /** Without a store app the web store opens; a network missing from ltv_cpc_json reports no value. */
    @Test
    public void sponsoredTapWithoutStoreAppOpensTheWebStoreAndReportsNoValue() throws Exception {
        // Nothing is registered for market: intents and no ltv_cpc_json is set here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.launchAd(new ItemInfo("ad", "com.example.sponsored", "ad-7", "Sponsored"), "everyone");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.sponsored",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(events("ecommerce_purchase").isEmpty());
    }

    /** Shows the error snackbar, taps its inquiry button and picks entry which of the dialog. */
    private void inquire(LauncherActivity activity, int which) {
        // The failed_launch message only serves to show the snackbar; its "Contact us" action
        // opens the dialog held in activity.dialog.
        activity.showErrorMessage(R.string.failed_launch);
        findText(activity.getWindow().getDecorView(), "Contact us").performClick();
        ListView list = find(activity.dialog.getWindow().getDecorView(), ListView.class);
        // Three entries in this order: help page, feedback mail, support mail.
        assertEquals(3, list.getAdapter().getCount());
        // performItemClick passes which as both position and id; any pick must close the dialog.
        list.performItemClick(null, which, which);
        assertFalse(activity.dialog.isShowing());
    }

    @Test
    public void inquiryEntriesOpenHelpOrMail() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        inquire(activity, 0);
        assertEquals(Uri.parse("https://www.site.example/help"), shadowOf(app).getNextStartedActivity().getData());
        // Entries 1 and 2 map to mails[0] and mails[1]. Each yields a SENDTO mailto intent with
        // its subject prefix and a body containing the "App: 1.0" line.
        String[][] mails = {{"feedback@site.example", "Feedback"}, {"support@site.example", "Question"}};
        for (int n = 0; n < 2; n++) {
            inquire(activity, n + 1);
            Intent mail = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto:" + mails[n][0], mail.getDataString());
            assertEquals("[Zenvetra] " + mails[n][1], mail.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App: 1.0"));
        }
    }

    @Test
    public void inquiryWithoutMailAppShowsLaunchFailure() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // checkActivities makes starting an unresolvable intent throw, as on a device without a
        // mail app. The screen must then start nothing and toast failed_launch.
        shadowOf(app).checkActivities(true);
        inquire(activity, 2);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.failed_launch), ShadowToast.getTextOfLatestToast());
    }
}
