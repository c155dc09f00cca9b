/*
 * Holds the state shared by one report run: its job, a cancel flag and the advertising fields.
 */
package com.zenvetra;

final class AchievementReporter {
    AppUtils.Job<Void> fetchTask = null;
    boolean cancelled = false;

    String advertisingId = null;
    String limitAdTracking = null;

    AchievementReporter() {
        AppUtils.logCaller();
    }
}
