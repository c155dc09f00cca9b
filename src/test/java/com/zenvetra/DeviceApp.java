package com.zenvetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * The app as a device runs it (robolectric.properties names it): the host reports 4 GB of memory
 * with half of it free before App's own onCreate reads it, and installs launchable apps the way a
 * device has them. Robolectric reports no memory and no apps.
 */
public class DeviceApp extends App {
    static final long TOTAL = 4L << 30;

    @Override
    public void onCreate() {
        setFreeMemory(this, TOTAL / 2);
        super.onCreate();
    }

    static void setFreeMemory(App app, long free) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = TOTAL;
        info.availMem = free;
        shadowOf((ActivityManager) app.getSystemService(ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** Installs a package with one MAIN/LAUNCHER activity. */
    static void installApp(App app, String packageName, String label, String activityName) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName component = new ComponentName(packageName, activityName);
        ActivityInfo activity = pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        pm.addOrUpdateActivity(activity);
    }
}
