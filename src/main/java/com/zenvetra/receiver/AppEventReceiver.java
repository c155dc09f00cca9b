/*
 * Reacts to package install, update and removal broadcasts. The package name comes from the
 * intent's package URI. A fresh install is posted to the shared event bus when it has a
 * subscriber. Otherwise the stored "cache_apps_cleared_at" value is reset to 0. Updates and
 * data-removing uninstalls go to AppEvents.
 */
package com.zenvetra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BaseBundle;

import androidx.preference.PreferenceManager;

import apps.AppEvents;

import events.PackageAddedEvent;

import org.greenrobot.eventbus.EventBus;

import logging.DebugLog;

public final class AppEventReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String schemeSpecificPart;
        DebugLog.traceValue(intent);
        String action = intent.getAction();
        Uri data = intent.getData();
        // Intents without data or without extras are ignored, since both the package name and the
        // flags below come from them.
        if (data == null) {
            return;
        }
        // For a "package:" URI, the scheme-specific part is the bare package name.
        schemeSpecificPart = data.getSchemeSpecificPart();
        BaseBundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
            // REPLACING is set when an installed package is updated, so this is treated as a
            // replacement, not a new install.
            if (extras.getBoolean("android.intent.extra.REPLACING")) {
                AppEvents.onPackageReplaced(context, schemeSpecificPart);
                return;
            } else {
                EventBus addedEventBus = AppEvents.eventBus;
                // The event is posted only if a subscriber is registered. With none, the
                // preference write below runs instead, so an install is never silently dropped.
                if (addedEventBus.hasSubscriberForEvent(PackageAddedEvent.class)) {
                    addedEventBus.post(new PackageAddedEvent(schemeSpecificPart));
                    return;
                } else {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // apply() saves asynchronously, so the receiver returns without waiting for
                    // disk.
                    editor.putLong("cache_apps_cleared_at", 0L).apply();
                    return;
                }
            }
        }
        if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
            // A removal that keeps the app's data, as during an update, is ignored.
            if (extras.getBoolean("android.intent.extra.DATA_REMOVED")) {
                AppEvents.onPackageRemoved(context, schemeSpecificPart);
            }
        }
    }
}
