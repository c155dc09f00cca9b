/*
 * Receives package install, update and removal broadcasts and hands each one to background work on
 * the App's BoostManager. The package name comes from the data URI's scheme-specific part, so
 * package:com.example.app yields com.example.app. Broadcasts without data or extras, or that
 * arrive before the App and its monitor exist, are ignored. Each case runs a work object and a
 * matching callback through AppUtils.executeAsync at background thread priority.
 */
package com.zenvetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

public class AppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.logValue(intent);

        if (null == intent) {
            return;
        }
        final String action = intent.getAction();
        Uri uri = intent.getData();
        if (null == uri) {
            return;
        }
        final String packageName = uri.getSchemeSpecificPart();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        App app = App.getInstance();
        if (null == app || app.packageMonitor == null) {
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // EXTRA_REPLACING marks the add half of an update, which goes to onPackageReplaced; a
            // fresh install gets PackageAddedWork instead.
            if (bundle.getBoolean(Intent.EXTRA_REPLACING)) {
                onPackageReplaced(app, packageName);
            } else {
                AppUtils.logValue(packageName);
                AppUtils.executeAsync(
                    new PackageAddedWork(app.packageMonitor, packageName),
                    new PackageAddedCallback(app.packageMonitor, packageName),
                        Process.THREAD_PRIORITY_BACKGROUND, 0, 0, 0);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // Removals that keep data, as during an update, are ignored here; the matching add
            // with EXTRA_REPLACING handles them.
            if (bundle.getBoolean(Intent.EXTRA_DATA_REMOVED)) {
                onPackageRemoved(app, packageName);
            }
        }
    }

    /**
     * An update: bumps the icon timestamp, and reports it when the package is among the games.
     */
    public static void onPackageReplaced(App app, String packageName) {
        AppUtils.logValue(packageName);
        AppUtils.executeAsync(
            new PackageReplacedWork(app.packageMonitor, packageName),
            new PackageReplacedCallback(app.packageMonitor, packageName),
                Process.THREAD_PRIORITY_BACKGROUND, 0, 0, 0);
    }

    /**
     * A removal with its data: drops the package from the installed list and the games.
     */
    public static void onPackageRemoved(App app, String packageName) {
        AppUtils.logValue(packageName);
        AppUtils.executeAsync(
            new PackageRemovedWork(app.packageMonitor, packageName),
            new PackageRemovedCallback(app.packageMonitor, packageName),
                Process.THREAD_PRIORITY_BACKGROUND, 0, 0, 0);
    }
}
