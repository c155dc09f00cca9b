/*
 * Handles taps on and dismissals of the app's notification. A tap with extras becomes a
 * BoostTarget passed to BoostScheduler.boost. A dismissal cancels the unique Booster work, but
 * only while the "boost_regularly" preference is on. Any other action is traced and ignored.
 */
package com.zenvetra.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;

import androidx.preference.PreferenceManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.CancelWorkRunnable;

import com.zenvetra.boost.Booster;

import core.BoostTarget;

import logging.DebugLog;

import scheduling.BoostScheduler;

public final class NotificationReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Object[] values = new Object[2];
        values[0] = intent;
        String packageName = intent.getStringExtra("package_name");
        // The "" default only feeds the trace; the tap branch reads the extras again, so its
        // fields may still be null.
        if (packageName == null) {
            packageName = "";
        }
        values[1] = packageName;
        DebugLog.traceValues(values);
        String action = intent.getAction();
        BaseBundle extras = intent.getExtras();
        // The tap branch needs both the action and extras, and returns before preferences are
        // read.
        if ("com.zenvetra.intent.action.CLICK_NOTIFICATION".equals(action) && extras != null) {
            BoostTarget target = new BoostTarget(extras.getString("package_name"), extras.getString("class_name"), extras.getString("title"));
            BoostScheduler.boost(context, target);
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), 0);
        // When "boost_regularly" is false or missing, a dismissal leaves the scheduled work
        // running.
        if ("com.zenvetra.intent.action.DELETE_NOTIFICATION".equals(action) && sharedPreferences.getBoolean("boost_regularly", false)) {
            WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
            String workName = Booster.Companion.uniqueWorkName();
            CancelWorkRunnable cancelTask = CancelWorkRunnable.forName(workName, workManager);
            // Cancellation by unique work name runs on WorkManager's task executor, not on the
            // receiver's thread.
            workManager.getWorkTaskExecutor().executeOnTaskThread(cancelTask);
        }
    }
}
