/*
 * OkHttp callback for the report request. On any response it stores the current time in
 * preferences, and that time starts the interval AdvertisingIdWork checks before the next report.
 */
package com.zenvetra;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class ReportResponseCallback implements Callback {
    final AchievementReporter reporter;

    ReportResponseCallback(final AchievementReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        AppUtils.logError(e);
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        AppUtils.logValue(response);

        final App app = App.getInstance();
        if (app == null) {
            return;
        }

        // The HTTP status is not checked, so an error response also stamps the send time. A
        // network failure leaves the stamp unchanged, so the next run is not held back.
        AppUtils.getPrefsEditor(app).
                putLong("suiro_achieve_sent_at", System.currentTimeMillis()).
                apply();
    }
}
