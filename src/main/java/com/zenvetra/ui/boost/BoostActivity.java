package com.zenvetra.ui.boost;

import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvetra.R;
import com.zenvetra.boost.Booster;
import com.google.firebase.analytics.FirebaseAnalytics;

import actions.OpenUrlAction;

import async.AsyncRunner;

import base.BoostBaseActivity;

import core.BoostTarget;
import core.DeferredCall;

import items.GameItem;

import logging.DebugLog;

import scheduling.BoostScheduler;

public final class BoostActivity extends BoostBaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        DebugLog.trace();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        overridePendingTransition(0, 0);
        DebugLog.trace();
        Uri data = getIntent().getData();
        BoostTarget target;
        if (data == null) {
            target = new BoostTarget(null, null, null);
            BoostScheduler.boost(this, target);
        } else {
            String queryParameter = data.getQueryParameter("url");
            if (queryParameter == null) {
                queryParameter = "";
            }
            String queryParameter2 = data.getQueryParameter("from");
            if (queryParameter2 == null) {
                queryParameter2 = "";
            }
            String queryParameter3 = data.getQueryParameter("package_name");
            if (queryParameter3 == null) {
                queryParameter3 = "";
            }
            String queryParameter4 = data.getQueryParameter("class_name");
            if (queryParameter4 == null) {
                queryParameter4 = "";
            }
            String queryParameter5 = data.getQueryParameter("title");
            if (queryParameter5 == null) {
                queryParameter5 = "";
            }
            boolean booleanQueryParameter = data.getBooleanQueryParameter("launch", false);
            Bundle bundle = new Bundle();
            bundle.putString("action_name", "boost_by_outside");
            bundle.putString("package_name", queryParameter3);
            bundle.putString("url", queryParameter);
            bundle.putString("from", queryParameter2);
            bundle.putString("launch", String.valueOf(booleanQueryParameter));
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.a.zzy("click_button", bundle);
            if (queryParameter.length() > 0) {
                DebugLog.trace();
                Toast.makeText(this, R.string.boosting, Toast.LENGTH_SHORT).show();
                if (TextUtils.isEmpty(queryParameter3)) {
                    queryParameter3 = "com.android.chrome";
                }
                if (TextUtils.isEmpty(queryParameter5)) {
                    queryParameter5 = "Google Chrome";
                }
                DeferredCall deferredCall = new DeferredCall(4, this, queryParameter3);
                OpenUrlAction openUrlAction = new OpenUrlAction(this, queryParameter, booleanQueryParameter, queryParameter3, queryParameter5);
                AsyncRunner.start(deferredCall, openUrlAction, Process.THREAD_PRIORITY_FOREGROUND, 1000L, 8000L, 0L);
            } else if (!TextUtils.isEmpty(queryParameter3) && booleanQueryParameter) {
                GameItem item = new GameItem("app", queryParameter3, queryParameter4, queryParameter5);
                if (queryParameter4.length() > 0) {
                    openItem(item);
                } else {
                    item.selected = true;
                    boostItem(item, "BoostActivity");
                }
            } else {
                target = new BoostTarget(queryParameter3, queryParameter4, queryParameter5);
                BoostScheduler.boost(this, target);
            }
        }
        finish();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        DebugLog.trace();
        super.onSaveInstanceState(outState);
    }
}
