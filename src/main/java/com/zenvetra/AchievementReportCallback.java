/*
 * Sends one achievement report once an AchievementReporter's background job succeeds. onSuccess
 * builds a POST form from the user id, device build fields, app version and default locale. It
 * adds the advertising id and limit-tracking flag only when the reporter holds them, then enqueues
 * the request on the app's shared HTTP client. Errors from the job are only logged, so no request
 * is made.
 */
package com.zenvetra;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.Request;

final class AchievementReportCallback implements AppUtils.ResultCallback {
    final AchievementReporter reporter;

    AchievementReportCallback(final AchievementReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onSuccess(final Object param) {
        AppUtils.logCaller();

        final App app = App.getInstance();
        // The report is dropped if the app instance is gone or the reporter was cancelled between
        // the job finishing and this callback running.
        if (app != null && !reporter.cancelled) {
            final Locale locale = Locale.getDefault();

            final FormBody.Builder form = new FormBody.Builder()
                    .add("project_id", "YOUR_PROJECT_ID")
                    .add("app_user_id", App.getUserId(app))
                    .add("login", "1")
                    .add("os", "android")
                    .add("os_version", Build.VERSION.RELEASE)
                    .add("device", Build.MODEL)
                    .add("carrier", Build.BRAND)
                    .add("app_version", AppUtils.getVersionName(app))
                    .add("language", locale.toString())
                    .add("country", locale.getCountry());

            // These two values are filled by AdvertisingIdWork; null or empty means the lookup
            // failed or returned nothing, so the field is left out.
            if (!TextUtils.isEmpty(reporter.advertisingId)) {
                form.add("idfa", reporter.advertisingId);
            }
            if (!TextUtils.isEmpty(reporter.limitAdTracking)) {
                form.add("is_limit_tracking", reporter.limitAdTracking);
            }

            final Request request = new Request.Builder()
                    .url(app.getString(R.string.suiro_info_url_prod))
                    .method("POST", form.build())
                    .build();

            // The call is asynchronous. ReportResponseCallback records the send time that gates
            // the next report.
            app.getClient().newCall(request).enqueue(new ReportResponseCallback(reporter));
        }
    }

    @Override
    public void onError(final Exception e) {
        AppUtils.logError(e);
    }
}
