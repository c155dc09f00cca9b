package com.zenvetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;

/**
 * The app as a device runs it: the host reports 4 GB of memory with half of it free before the
 * app's own onCreate reads it (Robolectric reports none).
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
}
