/*
 * Holds one screen's launch logic: boosting before a launch, choosing among a package's entries,
 * starting the game, opening links and ads, and reporting ad taps. Subclasses supply the error
 * display and the dialog slot, and may change the BoostInfo type. A launch that succeeds records
 * its time in the games preferences, logs an event, then notifies and schedules the recurring
 * boost. startReporter and stopReporter must bracket the screen's life, because launchAd reports
 * only while a reporter exists.
 */
package com.zenvetra;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import items.GameItem;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Boosts and launches games for a screen: LauncherActivity's launch logic, shared with the other
 * version's base activity. The host shows errors and keeps at most one dialog.
 */
public abstract class GameLauncher {
    /**
     * Context for intents, store and link opening, and dialogs; it is checked with isActivityGone
     * before UI work.
     */
    final Activity activity;
    /**
     * Shared by every boost this launcher runs, so the toast reads whatever the latest snapshots
     * left in it.
     */
    final BoostStats session;
    /**
     * Holds the latest boost. A new boost starts only when this is null or finished, so repeated
     * taps never run two boosts at once.
     */
    AppUtils.Job<Void> boostTask = null;
    /** Reports ad taps; it loads the advertising id while the screen lives. */
    private AchievementReporter trackingSession = null;

    protected GameLauncher(Activity activity, BoostStats session) {
        this.activity = activity;
        this.session = session;
    }

    /**
     * Receives a string resource id such as failed_launch or failed_process.
     */
    protected abstract void showErrorMessage(int id);

    /**
     * Shows the dialog in place of any the host still shows.
     */
    protected abstract void showDialog(AlertDialog dialog);

    /**
     * The cleanup runs in the background, and the game launches 300 ms later without waiting for
     * it. When the job ends, the toast with the session figures appears whether the job succeeded
     * or failed.
     */
    public final void boostAndLaunch(final GameItem item) {
        AppUtils.logCaller();
        // A second tap while a boost runs returns here, so it queues neither a boost nor the
        // delayed launch.
        if (boostTask != null && !boostTask.isFinished()) {
            return;
        }
        // Without an App instance, neither the boost nor the launch happens.
        App app = App.getInstance();
        if (app == null) {
            return;
        }
        AppUtils.showToast(app, R.string.boosting);
        // The returned job is kept in boostTask, which the guard above reads on the next tap.
        boostTask = AppUtils.<Void>executeAsync(new AppUtils.Work<Void>() {
            @Override
            public final void execute(AppUtils.Job<Void> job) {
                // Runs off the main thread, and the cleanup uses item.key as its package.
                boost(job, session, item.key);
            }
        }, new AppUtils.ResultCallback() {
            @Override
            public final void onSuccess(Object result) {
                AppUtils.logCaller();
                showBoostToast();
            }

            @Override
            public final void onError(Exception error) {
                AppUtils.logError(error);
                showBoostToast();
            }
        }, Process.THREAD_PRIORITY_FOREGROUND, 1000, 8000, 2300);
        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Runs on the main looper 300 ms after the boost is queued, whether or not the
                // boost has finished.
                AppUtils.logCaller();
                // If the activity has closed by now, the start can still fail, and launchGame then
                // reports failed_launch.
                launchGame(item);
            }
        }, 300);
    }
    /**
     * The boost before a launch: cleans up for packageName between two memory snapshots in
     * session. The job fails when the cleanup killed nothing.
     */
    public static <T> void boost(AppUtils.Job<T> job, BoostStats session, String packageName) {
        AppUtils.logCaller();
        // Without an App, no snapshot is taken and the job fails at once.
        App app = App.getInstance();
        if (app == null) {
            job.failed = true;
            return;
        }
        // The before snapshot comes first, so the after snapshot can be compared with it.
        session.snapshotBefore(app);
        // runCleanup gets the job and the package, and its boolean alone decides the outcome
        // below.
        boolean kills = app.runCleanup(job, packageName);
        // This pause sits between cleanup and the second snapshot, so the after figures
        // are read 1500 ms after cleanup returns. Changing it changes what the toast
        // reports.
        AppUtils.sleepQuietly(1500L);
        session.snapshotAfter(app);
        // A cleanup that returns false marks the job failed, but onError still shows the
        // toast.
        if (kills) {
            // A null result still counts as success, so onSuccess runs.
            job.setResult(null);
        } else {
            job.failed = true;
        }
    }

    /**
     * Items that are not checked open the market page for item.key and log a store event.
     * Checked items have their launchable entries looked up off the main thread. A single entry
     * launches directly, and several entries show a chooser.
     */
    public final void launchItem(final GameItem item, final String from) {
        AppUtils.logCaller();
        // On a closed screen nothing happens, and not even the store event is logged.
        if (AppUtils.isActivityGone(activity)) {
            return;
        }
        if (!item.selected) {
            // If openMarketApp returns false, the host shows failed_launch.
            if (!AppUtils.openMarketApp(activity, item.key, null)) {
                showErrorMessage(R.string.failed_launch);
            }
            // The store event is logged whether or not the market opened.
            Bundle event = new Bundle();
            event.putString("from", from);
            event.putString("package_name", item.key);
            App.logEvent("launch_store", event);
            return;
        }
        // The key is read once on the main thread and then used as the lookup category off it.
        final String category = item.key;
        AppUtils.<List<ItemInfo>>executeAsync(new AppUtils.Work<List<ItemInfo>>() {
            @Override
            public final void execute(AppUtils.Job<List<ItemInfo>> job) {
                AppUtils.logCaller();
                App app = App.getInstance();
                // Without the package monitor there is no lookup, and the job fails so that
                // onError shows failed_process.
                if (app == null || app.packageMonitor == null) {
                    job.failed = true;
                    return;
                }
                List<ItemInfo> entries = BoostManager.getActivityEntries(category);
                // An empty list counts as a failure, so onError shows failed_process instead of an
                // empty chooser.
                if (entries.size() == 0) {
                    job.failed = true;
                    return;
                }
                job.setResult(entries);
            }
        }, new AppUtils.ResultCallback() {
            @Override
            public final void onSuccess(Object result) {
                // This is the list that the work above set as the job's result.
                final List<ItemInfo> entries = (List<ItemInfo>) result;
                AppUtils.logCaller();
                // A null list ends quietly, with no error shown.
                if (entries == null) {
                    return;
                }
                // With exactly one entry the chooser is skipped; with three entries it shows three
                // rows.
                if (entries.size() == 1) {
                    ItemInfo entry = entries.get(0);
                    // The setting decides whether a boost runs first or the game starts at once.
                    // Every launch path below makes the same choice.
                    if (Settings.isBoostTimingLaunchGame()) {
                        boostAndLaunch(entry);
                    } else {
                        launchGame(entry);
                    }
                    return;
                }
                AppUtils.logCaller();
                // No dialog can be shown any more, so the first entry is launched directly
                if (AppUtils.isActivityGone(activity)) {
                    ItemInfo entry = entries.get(0);
                    if (Settings.isBoostTimingLaunchGame()) {
                        boostAndLaunch(entry);
                    } else {
                        launchGame(entry);
                    }
                    return;
                }
                // The app context backs the list adapter, so without an App no chooser is shown.
                App app = App.getInstance();
                if (app == null) {
                    return;
                }
                // Titles are added in entry order, so the index of a tapped row is also the index
                // into entries.
                List<String> names = new ArrayList<String>(entries.size());
                for (ItemInfo entry : entries) {
                    names.add(entry.title);
                }
                showDialog(new AlertDialog.Builder(activity, R.style.AppTheme_Dialog).setAdapter(
                    new ArrayAdapter<String>(app, R.layout.item_linear_dialog, names),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            AppUtils.logValue(which);
                            // A tapped index past the end of the list is ignored.
                            if (which >= entries.size()) {
                                return;
                            }
                            ItemInfo entry = entries.get(which);
                            if (Settings.isBoostTimingLaunchGame()) {
                                boostAndLaunch(entry);
                            } else {
                                launchGame(entry);
                            }
                        }
                    }
                ).b());
            }

            @Override
            public final void onError(Exception error) {
                // Every failure above, whether there is no App, no monitor or no entries, shows
                // the same failed_process message.
                AppUtils.logError(error);
                showErrorMessage(R.string.failed_process);
            }
        }, Process.THREAD_PRIORITY_FOREGROUND, 0, 0, 0);
    }
    /**
     * Records the launch time, then starts the given component in a new task. If the start fails,
     * only the inquiry button is shown, and nothing is logged, notified or scheduled.
     */
    public final void launchGame(GameItem item) {
        AppUtils.logCaller();
        App app = App.getInstance();
        // Recording needs the App and its monitor; without them the game still starts but no time
        // is saved.
        if (app != null && app.packageMonitor != null) {
            BoostManager monitor = app.packageMonitor;
            String packageName = item.key;
            AppUtils.logValue(packageName);
            App current = App.getInstance();
            if (current != null) {
                SharedPreferences preferences = monitor.getGamesPrefs(current);
                // The stored times come back as a map from package to time, which is updated and
                // written back below.
                Map<String, Long> launchTimes = BoostManager.readLaunchTimes(preferences);
                // Replaces any earlier time for the same package, so each package keeps only its
                // latest launch.
                launchTimes.put(packageName, System.currentTimeMillis());
                // Stored as "package/time," pairs
                StringBuilder builder = new StringBuilder();
                // The whole map is rewritten on every launch. For example, two entries give
                // "pkg.a/1000,pkg.b/2000,", with a trailing comma after the last pair.
                for (Map.Entry<String, Long> entry : launchTimes.entrySet()) {
                    builder.append(entry.getKey());
                    builder.append("/");
                    builder.append(entry.getValue());
                    builder.append(",");
                }
                BoostManager.saveLaunchTimes(preferences, builder.toString());
                // The package's cache clear time is reset after the new launch time is saved.
                BoostManager.resetCacheClearTime(packageName);
            }
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // item.key is the package and item.subcategory the activity class name of the component to
        // start.
        intent.setComponent(new ComponentName(item.key, item.subcategory));
        // NEW_TASK starts the game in its own task. RESET_TASK_IF_NEEDED returns an existing task
        // for it to its root activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if (!AppUtils.startActivitySafe(activity, intent)) {
            showErrorMessage(R.string.failed_launch);
            return;
        }
        // Only a game that actually started is logged under launch_game, with its package and
        // title.
        Bundle event = new Bundle();
        event.putString("package_name", item.key);
        event.putString("title", item.title);
        App.logEvent("launch_game", event);
        notifyAndSchedule(item);
    }

    /**
     * Opens a boosted link. With launch, it also records the game's launch, posts its notification
     * and schedules the recurring boost.
     */
    public final void openLink(String url, boolean launch, String packageName, String title) {
        // If the link does not open, nothing is logged or scheduled, even when launch is set.
        if (!AppUtils.openUrl(activity, url)) {
            showErrorMessage(R.string.failed_launch);
            return;
        }
        if (launch && (App.getInstance() != null)) {
            // The item is built from the link's package and title so it can take the shared
            // notify-and-schedule path.
            GameItem item = new GameItem("app", packageName, "", title);
            Bundle bundle = new Bundle();
            bundle.putString("package_name", item.key);
            bundle.putString("title", item.title);
            // Unlike the event in launchGame, this one also carries the url.
            bundle.putString("url", url);
            App.logEvent("launch_game", bundle);
            notifyAndSchedule(item);
        }
    }

    /**
     * Posts the boost notification when the setting asks for it and schedules the recurring boost.
     */
    public void notifyAndSchedule(GameItem item) {
        if (Settings.isNotificationStatusBar()) {
            // boostInfo is called twice, so the notification and the schedule each get their own
            // object.
            Booster.BoostInfo info = boostInfo(item);
            Notification.showNotification(info, this.session, null);
        }
        // The boost job is scheduled for every successful launch, regardless of the notification
        // setting.
        Booster.BoostInfo info = boostInfo(item);
        info.scheduleRegularBoost();
    }

    protected Booster.BoostInfo boostInfo(GameItem item) {
        // The default for hosts that do not override boostInfo; it builds from the item's key,
        // subcategory and title.
        return new Booster.BoostInfo(item.key, item.subcategory, item.title);
    }
    public final void showBoostToast() {
        AppUtils.logCaller();
        App app = App.getInstance();
        if (app == null) {
            return;
        }
        // The message is formatted from the session's snapshots, so it reports the figures of the
        // latest boost.
        AppUtils.showToastText(app, app.formatSizeMessage(session, R.string.toast_boost_launch_game));
    }

    /**
     * The load starts only if the reporter has no load job or its job has finished.
     */
    public final void startReporter() {
        // The new reporter replaces any earlier one in trackingSession, which launchAd checks
        // before it reports.
        this.trackingSession = new AchievementReporter();
        AchievementReporter reporter = this.trackingSession;
        AppUtils.logCaller();
        if (reporter.fetchTask == null || reporter.fetchTask.isFinished()) {
            // The job is stored on the reporter so that stopReporter can cancel it.
            reporter.fetchTask = AppUtils.executeAsync(new AdvertisingIdWork(reporter),
                new AchievementReportCallback(reporter), Process.THREAD_PRIORITY_BACKGROUND, 0L, 0L, 100L);
        }
    }

    /**
     * The reporter is flagged cancelled, its load is cancelled and the field is cleared.
     */
    public final void stopReporter() {
        if (trackingSession != null) {
            AchievementReporter reporter = trackingSession;
            AppUtils.logCaller();
            reporter.cancelled = true;
            // The reporter's job is replaced with whatever cancelJob returns.
            reporter.fetchTask = AppUtils.cancelJob(reporter.fetchTask);
            trackingSession = null;
        }
    }

    /**
     * Follows an ad: opens its page or its store entry, reporting the tap through the reporter
     * while there is one.
     */
    public final void launchAd(final ItemInfo item, String from) {
        AppUtils.logCaller();
        // The closed-screen check comes before any report, so a closed screen sends nothing.
        if (AppUtils.isActivityGone(activity)) {
            return;
        }
        App app = App.getInstance();
        if (app == null) {
            return;
        }
        boolean succeeded = false;
        String network = "";
        // item.key picks the path: smart-c opens the ad's URL, and any other key reports the tap
        // and opens the store page for item.key.
        if ("smart-c".equals(item.key)) {
            network = "smart-c";
            // An empty action URL leaves succeeded false, so the error message is shown.
            if (!TextUtils.isEmpty(item.actionUrl)) {
                succeeded = AppUtils.openUrl(app, item.actionUrl);
            }
            if (succeeded) {
                Bundle event = new Bundle();
                event.putString("from", from);
                // In this branch network_id is item.key, which here always equals smart-c.
                event.putString("network_id", item.key);
                event.putString("unit_id", item.subcategory);
                App.logEvent("launch_store", event);
            }
        } else {
            network = "suiro";
            // Without a reporter, as after stopReporter, the tap is not reported but the store
            // still opens.
            if (trackingSession != null) {
                AchievementReporter reporter = trackingSession;
                String adId = item.subcategory;
                AppUtils.logCaller();
                App current = App.getInstance();
                if (current != null) {
                    // idfa is added only when the reporter has an advertising id.
                    FormBody.Builder form = new FormBody.Builder().add("ad_id", adId).add("ad_frame_id", "130").add("log_type", "1");
                    if (!TextUtils.isEmpty(reporter.advertisingId)) {
                        form.add("idfa", reporter.advertisingId);
                    }
                    // The POST goes to the URL in the suiro_ad_url_prod string resource.
                    Request request = new Request.Builder().url(current.getString(R.string.suiro_ad_url_prod)).method("POST", form.build()).build();
                    // The reply goes to IgnoreResponseCallback and is not awaited. Opening the market below
                    // does not depend on it.
                    current.getClient().newCall(request).enqueue(new IgnoreResponseCallback(reporter));
                }
            }
            // Here item.key is used as the package whose store page opens, after the report has
            // been queued.
            succeeded = AppUtils.openMarketApp(app, item.key, null);
            if (succeeded) {
                Bundle event = new Bundle();
                event.putString("from", from);
                event.putString("network_id", network);
                event.putString("unit_id", item.subcategory);
                event.putString("package_name", item.key);
                App.logEvent("launch_store", event);
            }
        }
        if (succeeded) {
            // Either network reports through reportPurchase with an empty second argument, and
            // only after an open succeeded.
            app.reportPurchase(network, "");
        } else {
            showErrorMessage(R.string.failed_launch);
        }
    }
}
