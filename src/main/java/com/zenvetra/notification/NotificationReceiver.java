package com.zenvetra.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;

import com.zenvetra.boost.Booster;

import core.BoostTarget;

import g2.z_2;

import k1.b0_2;

import logging.DebugLog;

import p2.b_2;

import scheduling.BoostScheduler;

public final class NotificationReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Object[] values = new Object[2];
        values[0] = intent;
        String packageName = intent.getStringExtra("package_name");
        if (packageName == null) {
            packageName = "";
        }
        values[1] = packageName;
        DebugLog.traceValues(values);
        String action = intent.getAction();
        BaseBundle extras = intent.getExtras();
        if ("com.zenvetra.intent.action.CLICK_NOTIFICATION".equals(action) && extras != null) {
            BoostTarget target = new BoostTarget(extras.getString("package_name"), extras.getString("class_name"), extras.getString("title"));
            BoostScheduler.boost(context, target);
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(b0_2.a(context), 0);
        if ("com.zenvetra.intent.action.DELETE_NOTIFICATION".equals(action) && sharedPreferences.getBoolean("boost_regularly", false)) {
            z_2 workManager = z_2.M(context);
            String workName = Booster.Companion.uniqueWorkName();
            b_2 cancelTask = new b_2(workManager, workName, 1);
            workManager.d.c(cancelTask);
        }
    }
}
