/*
 * Runs the app once inside Robolectric, driven by system properties, and asserts nothing. It
 * installs the listed fake apps, optionally serves a content folder under the fixed host names,
 * then builds an intent for the chosen activity and starts it. It then pumps the main looper for
 * the configured number of seconds so posted work and replies can land. Finally it prints the
 * window's visible texts and any activity the screen started, and renders the window to a PNG. The
 * content server, when started, is stopped only at the very end, after the screenshot.
 */
package com.zenvetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way a device's host does (README: Start). Left out of the normal test run.
 * Properties: launch.apps ("package:label:activity;..."), launch.content (a folder the content
 * server serves to the app's web hosts), launch.activity (default MainActivity), launch.action,
 * launch.data, launch.extras ("key=value,..."), launch.seconds (default 5).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /**
     * Host names the content server answers for; the other test classes reuse this array so every
     * test serves the same hosts.
     */
    static final String[] HOSTS = {"res.launcher.example", "res.content-host.example", "res.content.example",
            "www.site.example"};

    @Test
    public void start() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Each entry must split into exactly three colon parts: package, label and activity. An
        // empty property yields one empty entry, and a malformed entry such as "a:b" is skipped
        // without notice.
        for (String entry : System.getProperty("launch.apps", "").split(";")) {
            String[] parts = entry.split(":");
            if (parts.length == 3) DeviceApp.installApp(app, parts[0], parts[1], parts[2]);
        }
        ContentServer server = null;
        String content = System.getProperty("launch.content");
        // An absent or empty launch.content starts no server, leaving server null so the stop at
        // the end is skipped.
        if (content != null && !content.isEmpty()) {
            server = DeviceApp.startContentServer(new File(content), HOSTS);
        }
        // The component is resolved against the app's own package, so launch.activity must name an
        // activity class in this build.
        Intent intent = new Intent().setClassName(app, System.getProperty("launch.activity", MainActivity.class.getName()));
        String action = System.getProperty("launch.action");
        if (action != null) intent.setAction(action);
        String data = System.getProperty("launch.data");
        if (data != null) intent.setData(Uri.parse(data));
        // Extras are always strings. An entry is split at its first '=', so "k=a=b" puts k with
        // value "a=b", while entries without a key (eq <= 0), such as "=x" or "", are ignored.
        for (String extra : System.getProperty("launch.extras", "").split(",")) {
            int eq = extra.indexOf('=');
            if (eq > 0) intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
        }
        // Class.forName throws if launch.activity names no loadable class, and asSubclass throws
        // if it is not an Activity, ending the run before anything is shown.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // launch.seconds counts whole seconds; with the default 5 the loop idles about 100 times,
        // 50 ms apart.
        long end = System.currentTimeMillis() + 1000L * Long.getLong("launch.seconds", 5L);
        // Sleeping between idles lets background threads finish and post back; idle then runs what
        // they posted on the main looper.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // The "(finished)" mark shows a screen that closed itself, for example one that only
        // forwards to another screen.
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(root);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) System.out.println("== started: " + next);
        // The decor view is laid out at a fixed 720 by 1280, so the screenshot has that size
        // whatever the emulated display is.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so the PNG lands under target in the run's working directory, replacing
        // any earlier file.
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen: " + png.getAbsolutePath());
        if (server != null) server.stop();
    }

    private static void printTexts(View view) {
        // Hidden or gone subtrees are skipped whole, so texts of inactive pages are not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextView subclasses such as buttons count too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
