/*
 * Background step of an achievement report. It reads the device advertising id and limit-tracking
 * flag into the shared AchievementReporter, then decides whether a report is due. It ends the job
 * either with a null result or with the job marked failed.
 */
package com.zenvetra;

import android.text.format.DateUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

final class AdvertisingIdWork implements AppUtils.Work<Void> {
    final AchievementReporter reporter;

    AdvertisingIdWork(final AchievementReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void execute(final AppUtils.Job<Void> job) {
        AppUtils.logCaller();

        final App app = App.getInstance();
        // Without an app there is nothing to read or report, so the job fails at once.
        if (app == null) {
            job.failed = true;
            return;
        }

        final App idApp = App.getInstance();
        if (idApp != null) {
            try {
                final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(idApp);
                if (info == null) {
                    job.failed = true;
                } else {
                    reporter.advertisingId = info.getId();
                    // The flag is stored as the string "true" or "false" and sent in the form
                    // unchanged.
                    reporter.limitAdTracking = String.valueOf(info.isLimitAdTrackingEnabled());
                }
            } catch (final Exception e) {
                AppUtils.logError(e);
                job.failed = true;
            }
        }

        // Cancellation is checked after the lookup, which can block, so a cancel made during the
        // lookup still stops the report.
        if (reporter.cancelled) {
            job.failed = true;
            return;
        }

        // "suiro_achieve_sent_at" is written by ReportResponseCallback. The interval is in
        // minutes, which is why a minute is the unit passed.
        if (!app.checkCooldownForSetting("suiro_achieve_sent_at", "suiro_achieve_sent_interval_minute", DateUtils.MINUTE_IN_MILLIS, false)) {
            AppUtils.sleepQuietly(1000);

            // The job is typed Void, so null is its only result value.
            job.setResult(null);
        } else {
            job.failed = true;
        }
    }
}
