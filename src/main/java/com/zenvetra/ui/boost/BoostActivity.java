/*
 * Entry point for boost requests from outside the app. It shows a loading layout, reads an
 * optional URI and chooses one of four paths. With no URI, it boosts with an empty target. With a
 * "url" query, it opens the URL through an async action. With a package and launch=true, it opens
 * or boosts a GameItem. Otherwise it hands the parameters to BoostScheduler. Every path ends in
 * finish(), so the activity is only a short-lived dispatcher.
 */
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
        // Zero animations keep the pass through this screen from showing a transition.
        overridePendingTransition(0, 0);
        DebugLog.trace();
        Uri data = getIntent().getData();
        BoostTarget target;
        if (data == null) {
            // A launch with no URI boosts with an all-null target.
            target = new BoostTarget(null, null, null);
            BoostScheduler.boost(this, target);
        } else {
            String url = data.getQueryParameter("url");
            // Missing query parameters become "", so the length and isEmpty checks below never see
            // null.
            if (url == null) {
                url = "";
            }
            String from = data.getQueryParameter("from");
            if (from == null) {
                from = "";
            }
            String packageName = data.getQueryParameter("package_name");
            if (packageName == null) {
                packageName = "";
            }
            String className = data.getQueryParameter("class_name");
            if (className == null) {
                className = "";
            }
            String title = data.getQueryParameter("title");
            if (title == null) {
                title = "";
            }
            // "launch" is false when absent or not a true value.
            boolean launch = data.getBooleanQueryParameter("launch", false);
            Bundle bundle = new Bundle();
            bundle.putString("action_name", "boost_by_outside");
            bundle.putString("package_name", packageName);
            bundle.putString("url", url);
            bundle.putString("from", from);
            bundle.putString("launch", String.valueOf(launch));
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Records a "click_button" analytics event carrying the bundle built above, before any
            // branch is chosen.
            firebaseAnalytics.a.zzy("click_button", bundle);
            // Example: url=x with no package_name or title opens x with package
            // "com.android.chrome" and title "Google Chrome".
            if (url.length() > 0) {
                DebugLog.trace();
                Toast.makeText(this, R.string.boosting, Toast.LENGTH_SHORT).show();
                if (TextUtils.isEmpty(packageName)) {
                    packageName = "com.android.chrome";
                }
                if (TextUtils.isEmpty(title)) {
                    title = "Google Chrome";
                }
                DeferredCall deferredCall = new DeferredCall(4, this, packageName);
                OpenUrlAction openUrlAction = new OpenUrlAction(this, url, launch, packageName, title);
                // The deferred call and the URL action are run by AsyncRunner. The activity
                // finishes without waiting for them.
                AsyncRunner.start(deferredCall, openUrlAction, Process.THREAD_PRIORITY_FOREGROUND, 1000L, 8000L, 0L);
            } else if (!TextUtils.isEmpty(packageName) && launch) {
                GameItem item = new GameItem("app", packageName, className, title);
                if (className.length() > 0) {
                    openItem(item);
                } else {
                    item.selected = true;
                    boostItem(item, "BoostActivity");
                }
            } else {
                // Reached when there is no url and either the package is empty or launch is false.
                target = new BoostTarget(packageName, className, title);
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
