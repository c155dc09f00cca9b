package com.zenvetra;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.x;
import okhttp3.y;

/**
 * Abstract base for the game-list screens. It launches games or their store pages and can run a
 * timed boost before a launch. It keeps at most one dialog open, and it owns a reporter that is
 * loaded in onCreate and released in onDestroy.
 */
public abstract class LauncherActivity extends AppCompatActivity {
    final WeakReference<LauncherActivity> activityRef =
        new WeakReference<LauncherActivity>(this);
    final BoostStats session = new BoostStats();
    /**
     * Holds the latest boost. A new boost starts only when this is null or finished, so repeated
     * taps never run two boosts at once.
     */
    AppUtils.Job<Void> boostTask = null;
    protected AlertDialog dialog = null;
    private AchievementReporter trackingSession = null;

    /**
     * Returns null when the list has been collected, or when the index from RecyclerView.e is
     * outside items, such as a negative value or items.size().
     */
    public static ItemInfo findGameAt(WeakReference<RecyclerView> listRef, List<ItemInfo> items, View v) {
        RecyclerView list = listRef.get();
        if (list == null) {
            return null;
        }
        int offset = RecyclerView.e(v);
        if (offset < 0 || offset >= items.size()) {
            return null;
        }
        return items.get(offset);
    }

    private View.OnClickListener createDialogListener() {
        AppUtils.logCaller();
        return new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AppUtils.logCaller();
                if (AppUtils.isActivityGone(LauncherActivity.this)) {
                    return;
                }
                // Only one dialog is kept. The previous one is dismissed before the new one is
                // stored, so it cannot stay on screen unreferenced.
                AppUtils.dismissQuietly(dialog);
                dialog = null;
                dialog = InquiryDialog.showInquiryDialog(activityRef.get());
            }
        };
    }
    /**
     * The cleanup runs in the background, and the game launches 300 ms later without waiting for
     * it. When the job ends, the toast with the session figures appears whether the job succeeded
     * or failed.
     */
    final void boostAndLaunch(final ItemInfo item) {
        AppUtils.logCaller();
        if (boostTask != null && !boostTask.isFinished()) {
            return;
        }
        App app = App.getInstance();
        if (app == null) {
            return;
        }
        AppUtils.showToast(app, R.string.boosting);
        boostTask = AppUtils.<Void>executeAsync(new AppUtils.Work<Void>() {
            @Override
            public final void execute(AppUtils.Job<Void> job) {
                AppUtils.logCaller();
                App app = App.getInstance();
                if (app == null) {
                    job.failed = true;
                    return;
                }
                session.snapshotBefore(app);
                boolean kills = app.runCleanup(job, item.key);
                // This pause sits between cleanup and the second snapshot, so the after figures
                // are read 1500 ms after cleanup returns. Changing it changes what the toast
                // reports.
                AppUtils.sleepQuietly(1500L);
                session.snapshotAfter(app);
                // A cleanup that returns false marks the job failed, but onError still shows the
                // toast.
                if (kills) {
                    job.setResult(null);
                } else {
                    job.failed = true;
                }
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
        }, -2, 1000, 8000, 2300);
        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Runs on the main looper 300 ms after the boost is queued, whether or not the
                // boost has finished.
                AppUtils.logCaller();
                launchGame(item);
            }
        }, 300);
    }
    /**
     * Items that are not checked open the market page for item.key and log a store event.
     * Checked items have their launchable entries looked up off the main thread. A single entry
     * launches directly, and several entries show a chooser.
     */
    final void launchItem(final ItemInfo item, final String from) {
        AppUtils.logCaller();
        if (AppUtils.isActivityGone(this)) {
            return;
        }
        if (!item.selected) {
            if (!AppUtils.openMarketApp(this, item.key, null)) {
                showErrorMessage(R.string.failed_launch);
            }
            // The store event is logged whether or not the market opened.
            Bundle event = new Bundle();
            event.putString("from", from);
            event.putString("package_name", item.key);
            App.logEvent2("launch_store", event);
            return;
        }
        final String category = item.key;
        AppUtils.<List<ItemInfo>>executeAsync(new AppUtils.Work<List<ItemInfo>>() {
            @Override
            public final void execute(AppUtils.Job<List<ItemInfo>> job) {
                AppUtils.logCaller();
                App app = App.getInstance();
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
                final List<ItemInfo> entries = (List<ItemInfo>) result;
                AppUtils.logCaller();
                if (entries == null) {
                    return;
                }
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
                if (AppUtils.isActivityGone(LauncherActivity.this)) {
                    ItemInfo entry = entries.get(0);
                    if (Settings.isBoostTimingLaunchGame()) {
                        boostAndLaunch(entry);
                    } else {
                        launchGame(entry);
                    }
                    return;
                }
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
                AppUtils.dismissQuietly(dialog);
                dialog = null;
                dialog = new AlertDialog.Builder(LauncherActivity.this, R.style.AppTheme_Dialog).setAdapter(
                    new ArrayAdapter<String>(app, R.layout.item_linear_dialog, names),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            AppUtils.logValue(which);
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
                ).b();
                dialog.show();
            }

            @Override
            public final void onError(Exception error) {
                AppUtils.logError(error);
                showErrorMessage(R.string.failed_process);
            }
        }, -2, 0, 0, 0);
    }
    /**
     * Records the launch time, then starts the given component in a new task. If the start fails,
     * only the inquiry button is shown, and nothing is logged, notified or scheduled.
     */
    final void launchGame(ItemInfo item) {
        AppUtils.logCaller();
        App app = App.getInstance();
        if (app != null && app.packageMonitor != null) {
            BoostManager monitor = app.packageMonitor;
            String packageName = item.key;
            AppUtils.logValue((Object) packageName);
            App current = App.getInstance();
            if (current != null) {
                SharedPreferences preferences = monitor.getGamesPrefs(current);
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
                BoostManager.resetCacheClearTime(packageName);
            }
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setComponent(new ComponentName(item.key, item.subcategory));
        // NEW_TASK starts the game in its own task. RESET_TASK_IF_NEEDED returns an existing task
        // for it to its root activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if (!AppUtils.startActivitySafe(this, intent)) {
            InquiryDialog.bindInquiryButton(findViewById(R.id.container), R.string.failed_launch, createDialogListener());
            return;
        }
        Bundle event = new Bundle();
        event.putString("package_name", item.key);
        event.putString("title", item.title);
        App.logEvent2("launch_game", event);
        if (Settings.isNotificationStatusBar()) {
            Booster.BoostInfo info = new Booster.BoostInfo(item.key, item.subcategory, item.title);
            Notification.showNotification(info, this.session, null);
        }
        // The boost job is scheduled for every successful launch, regardless of the notification
        // setting.
        Booster.BoostInfo info = new Booster.BoostInfo(item.key, item.subcategory, item.title);
        Booster.scheduleBoostJob(info);
    }
    /**
     * Items with category "smart-c" open their action URL. All other items first post a log
     * request, when a reporter exists, and then open the market page for the category. A success
     * reports to reportPurchase with the branch's network name, and a failure shows failed_launch.
     */
    final void launchAd(final ItemInfo item, String from) {
        AppUtils.logCaller();
        if (AppUtils.isActivityGone(this)) {
            return;
        }
        App app = App.getInstance();
        if (app == null) {
            return;
        }
        boolean succeeded = false;
        String network = "";
        if ("smart-c".equals(item.key)) {
            network = "smart-c";
            // An empty action URL leaves succeeded false, so the error message is shown.
            if (!TextUtils.isEmpty(item.actionUrl)) {
                succeeded = AppUtils.openUrl(app, item.actionUrl);
            }
            if (succeeded) {
                Bundle event = new Bundle();
                event.putString("from", from);
                event.putString("network_id", item.key);
                event.putString("unit_id", item.subcategory);
                App.logEvent2("launch_store", event);
            }
        } else {
            network = "suiro";
            if (this.trackingSession != null) {
                AchievementReporter reporter = this.trackingSession;
                String adId = item.subcategory;
                AppUtils.logCaller();
                App current = App.getInstance();
                if (current != null) {
                    // idfa is added only when the reporter has an advertising id.
                    okhttp3.p.a_2 form = new okhttp3.p.a_2().a("ad_id", adId).a("ad_frame_id", "130").a("log_type", "1");
                    if (!TextUtils.isEmpty(reporter.advertisingId)) {
                        form.a("idfa", reporter.advertisingId);
                    }
                    y request = new y.a_2().a(current.getString(R.string.suiro_ad_url_prod)).a("POST", form.a()).a();
                    // The reply goes to IgnoreResponseCallback and is not awaited. Opening the market below
                    // does not depend on it.
                    x.a(current.getClient(), request, false).a(new IgnoreResponseCallback(reporter));
                }
            }
            succeeded = AppUtils.openMarketApp(app, item.key, null);
            if (succeeded) {
                Bundle event = new Bundle();
                event.putString("from", from);
                event.putString("network_id", network);
                event.putString("unit_id", item.subcategory);
                event.putString("package_name", item.key);
                App.logEvent2("launch_store", event);
            }
        }
        if (succeeded) {
            app.reportPurchase(network, "");
        } else {
            showErrorMessage(R.string.failed_launch);
        }
    }
    final void showErrorMessage(int id) {
        AppUtils.logCaller();
        InquiryDialog.bindInquiryButton(findViewById(R.id.container), id, createDialogListener());
    }
    /**
     * Request code 2 here and 5 in openDirectActivity keep the two results apart.
     */
    final void openEditGames() {
        AppUtils.logCaller();
        if (AppUtils.isActivityGone(this)) {
            return;
        }
        App app = App.getInstance();
        if (app == null) {
            return;
        }
        Intent intent = new Intent(app, EditGamesActivity.class);
        Bundle extras = null;
        // Scene transitions need API 21 and are skipped when Settings.isImportantPerformance() is
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Settings.isImportantPerformance()) {
            extras = ActivityOptions.makeSceneTransitionAnimation(this,
                new Pair<View, String>(findViewById(R.id.app_bar), "header")).toBundle();
        }
        if (!AppUtils.startActivityForResultCompat(this, intent, 2, extras)) {
            showErrorMessage(R.string.failed_launch);
        }
    }
    final void openDirectActivity() {
        AppUtils.logCaller();
        if (AppUtils.isActivityGone(this)) {
            return;
        }
        App app = App.getInstance();
        if (app == null) {
            return;
        }
        Intent intent = new Intent(app, DirectActivity.class);
        Bundle extras = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Settings.isImportantPerformance()) {
            extras = ActivityOptions.makeSceneTransitionAnimation(this,
                new Pair<View, String>(findViewById(R.id.app_bar), "header")).toBundle();
        }
        if (!AppUtils.startActivityForResultCompat(this, intent, 5, extras)) {
            showErrorMessage(R.string.failed_launch);
        }
    }
    final void showBoostToast() {
        AppUtils.logCaller();
        App app = App.getInstance();
        if (app == null) {
            return;
        }
        AppUtils.showToastText(app, app.formatSizeMessage(session, R.string.toast_boost_launch_game));
    }
    /**
     * The load starts only if the reporter has no load job or its job has finished.
     */
    @Override
    protected void onCreate(Bundle savedState) {
        AppUtils.logCaller();
        super.onCreate(savedState);
        this.trackingSession = new AchievementReporter();
        AchievementReporter reporter = this.trackingSession;
        AppUtils.logCaller();
        if (reporter.fetchTask == null || reporter.fetchTask.isFinished()) {
            reporter.fetchTask = AppUtils.executeAsync(new AdvertisingIdWork(reporter),
                new AchievementReportCallback(reporter), 10, 0L, 0L, 100L);
        }
    }
    /**
     * The reporter is flagged cancelled, its load is cancelled and the field is cleared. The dialog
     * is dismissed before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        AppUtils.logCaller();
        if (trackingSession != null) {
            AchievementReporter reporter = trackingSession;
            AppUtils.logCaller();
            reporter.cancelled = true;
            reporter.fetchTask = AppUtils.cancelJob(reporter.fetchTask);
            trackingSession = null;
        }
        AppUtils.dismissQuietly(dialog);
        dialog = null;
        super.onDestroy();
    }
}
