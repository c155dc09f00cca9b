/*
 * Builds, posts and removes one status-bar notification that offers to boost a game, and receives
 * the broadcasts its taps and dismissals send. showNotification loads the game's icon in the
 * background when a package name is known, and every outcome then goes through
 * scheduleNotification. That method calls postNotification after a delay and afterwards passes the
 * callback's job to the service held in its reference. postNotification builds the text from
 * memory stats and a title shortened by ellipsizeText, and buildBroadcastIntent supplies its click
 * and delete broadcasts. onReceive starts a boost on a click, and on a dismissal with regular
 * boosting on it cancels jobs tagged Booster.TAG.
 */
package com.zenvetra;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.z;
import android.text.TextUtils;

import com.c.b.u;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;

import java.util.Timer;
import java.util.TimerTask;

public class Notification extends BroadcastReceiver {

    /**
     * Sends an explicit intent to info.receiver() with the package, class and title as extras.
     * Request code 0 with FLAG_UPDATE_CURRENT means a second call with the same action replaces
     * the extras of the existing PendingIntent. The click and delete intents stay distinct only
     * because their actions differ.
     */
    private static PendingIntent buildBroadcastIntent(Context context, String action, Booster.BoostInfo info) {
        AppUtils.logValues(action, info.packageName, info.className, info.title);

        Intent intent = new Intent(action);
        intent.setClass(context, info.receiver());

        intent.putExtra("package_name", info.packageName);
        intent.putExtra("class_name", info.className);
        intent.putExtra("title", info.title);

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Measures each char at the notification text size and keeps chars until the running width
     * passes notification_action_text_max_width, then appends "..". Example: with every char 10 px
     * wide and a max of 25, the sums are 10, 20 and then 30, so the result is the first two chars
     * plus "..". An empty title gives "".
     */
    private static String ellipsizeText(String title, Resources resources) {
        Paint paint = new Paint();
        paint.setTextSize(resources.getDimensionPixelSize(R.dimen.notification_text_size_suppose));
        float[] charWidths = new float[title.length()];
        paint.getTextWidths(title, charWidths);

        StringBuilder builder = new StringBuilder();
        float sum = 0;
        float max = resources.getDimensionPixelSize(R.dimen.notification_action_text_max_width);
        for (int i = 0, length = charWidths.length; i < length; i++) {
            sum += charWidths[i];
            if (sum > max) {
                builder.append("..");
                break;
            }

            builder.append(title.charAt(i));
        }

        return builder.toString();
    }

    /**
     * Removes notification id 1, which is the id postNotification posts under; does nothing when
     * the manager is unavailable.
     */
    static void cancelNotification(Context context) {
        AppUtils.logCaller();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;

        manager.cancel(1);
    }

    /**
     * Returns without posting when the application or the notification manager is missing.
     */
    private static void postNotification(Booster.BoostInfo info, BoostStats stats, Bitmap bitmap) {
        App application = App.getInstance();
        if (null == application) return;

        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;

        StringBuilder builder = new StringBuilder();
        // The percentage prefix appears only when every stat is positive. Example: rateBefore 60
        // and rateAfter 72 give "72%(+12%) " before the tap_to_boost text. Equal rates give
        // "72%(±0%) ", and a drop such as 72 to 67 gives "67%(-5%) " from the number's own minus
        // sign.
        if (stats != null && stats.total > 0L && stats.freeBefore > 0L && stats.freeAfter > 0L
                && stats.rateBefore > 0 && stats.rateAfter > 0) {
            int incrementalRate = stats.rateAfter - stats.rateBefore;
            builder.append(stats.rateAfter).append("%(");
            if (incrementalRate > 0) builder.append('+');
            else if (incrementalRate == 0) builder.append('±');
            builder.append(incrementalRate).append("%) ");
        }

        builder.append(application.getString(R.string.tap_to_boost));
        String contentText = builder.toString();

        Resources resources = application.getResources();
        // Clears the builder so it can be reused for the title.
        builder.setLength(0);

        String title;
        String shortTitle;
        // With no title, a generic title is used and shortTitle stays null; the launch action
        // below is skipped in that case.
        if (TextUtils.isEmpty(info.title)) {
            title = application.getString(R.string.notify_boost_regularly_no_game);
            shortTitle = null;
        } else {
            shortTitle = ellipsizeText(info.title, resources);
            title = Settings.isBoostRegularly() ?
                    application.getString(R.string.notify_boost_regularly, shortTitle)
                    : application.getString(R.string.notify_boost, shortTitle);
        }
        String contentInfo = builder.append(title).toString();

        String channelId = "boost_notify";
        // Channels exist only from Android O. The channel is built with IMPORTANCE_NONE and then
        // set to IMPORTANCE_LOW before it is registered, so it is registered as low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    application.getString(R.string.boost_regularly), NotificationManager.IMPORTANCE_NONE);
            channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_SECRET);
            channel.setImportance(NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);
        }

        // Opens MainActivity; used by the my_games action button.
        Intent clickIntent = new Intent(application, MainActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(application, 0, clickIntent, 0);

        PendingIntent pendingClickIntent = buildBroadcastIntent(application,
                "com.zenvetra.intent.action.CLICK_NOTIFICATION", info);

        z.c_2 notificationBuilder = new z.c_2(application, channelId).
                a(R.drawable.ic_boost_white_24dp);
        notificationBuilder.h = bitmap;
        notificationBuilder.z_2 = "service";
        notificationBuilder = notificationBuilder.a(false);
        notificationBuilder.k = 2;
        notificationBuilder.x = true;
        notificationBuilder.y = true;
        notificationBuilder.B = android.support.v4.a.a.b_2.a(resources, R.color.colorPrimary);
        notificationBuilder = notificationBuilder.
                a(contentText).
                b(contentInfo);
        notificationBuilder.e = pendingClickIntent;
        notificationBuilder.M.deleteIntent = buildBroadcastIntent(application,
                "com.zenvetra.intent.action.DELETE_NOTIFICATION", info);
        notificationBuilder = notificationBuilder.
                a(new z.a_2(application.getString(R.string.my_games), resultPendingIntent));
        // The launch-game action needs package, class and title; a non-empty title also guarantees
        // that shortTitle is not null here.
        if (!TextUtils.isEmpty(info.packageName) && !TextUtils.isEmpty(info.className)
                && !TextUtils.isEmpty(info.title)) {
            Intent launchIntent = new Intent();
            launchIntent.setAction(Intent.ACTION_VIEW);
            launchIntent.setClassName(info.packageName, info.className);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Shares request code 0 and FLAG_UPDATE_CURRENT, so each post updates the one launch
            // PendingIntent for that component.
            PendingIntent pendingLaunchIntent = PendingIntent.getActivity(application,
                    0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.a(new z.a_2(application.getString(R.string.launch_game, shortTitle), pendingLaunchIntent));
        }

        // A fixed id of 1 makes each post replace the previous one, and lets cancelNotification
        // remove it.
        manager.notify(1, notificationBuilder.a());
    }

    /**
     * Without a package name no icon can be loaded, so the async step is skipped and the
     * notification is scheduled with no bitmap.
     */
    public static void showNotification(final Booster.BoostInfo info, final BoostStats stats, final Booster.JobCallbackRef callback) {
        AppUtils.logValues(info.packageName, info.className, stats);

        if (TextUtils.isEmpty(info.packageName)) {
            scheduleNotification(info, stats, null, callback);
            return;
        }

        AppUtils.executeAsync(new AppUtils.Work<Bitmap>() {
            @Override
            public void execute(AppUtils.Job<Bitmap> job) {
                AppUtils.logValues(info.packageName, info.className, info.title);

                App application = App.getInstance();
                if (application == null || null == application.packageMonitor) {
                    job.failed = true;
                    return;
                }

                try {
                    // Fills a missing title from the app label and writes it back into the shared
                    // info, so postNotification and the click extras see it.
                    info.title = TextUtils.isEmpty(info.title) ? BoostManager.getLabel(info.packageName, info.className) : info.title;

                    Resources resources = application.getResources();
                    // A smaller icon size is used when the important-performance option is on.
                    int size = Settings.isImportantPerformance() ?
                            resources.getDimensionPixelSize(R.dimen.notification_app_icon_size_low)
                            : resources.getDimensionPixelSize(R.dimen.notification_app_icon_size);

                    Uri uri = App.iconUri(info.packageName, "");
                    Bitmap bitmap = u.a(application).a(uri).
                            a(size, size).
                            b(u.e.b).
                            a();

                    job.setResult(bitmap);
                } catch (Throwable e) {
                    AppUtils.logError(e);

                    // Marks the job failed on any Throwable, including errors from the label
                    // lookup.
                    job.failed = true;
                }
            }
        }, new AppUtils.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                Bitmap bitmap = (Bitmap) result;
                AppUtils.logValues(info.packageName, info.className, info.title, bitmap);

                // Both the success and error paths reach scheduleNotification, so the notification
                // is posted with or without an icon.
                scheduleNotification(info, stats, bitmap, callback);
            }

            @Override
            public void onError(Exception e) {
                AppUtils.logError(e);

                // Show notification anyway.
                scheduleNotification(info, stats, null, callback);
            }
        }, Settings.getBoostRegularlyPriority(), 0L, 0L, 0L);
    }

    /**
     * Posts after 1600 ms on a new daemon Timer thread, which does not keep the process alive and
     * ends after this one task.
     */
    private static void scheduleNotification(final Booster.BoostInfo info, final BoostStats stats,
                                             final Bitmap bitmap, final Booster.JobCallbackRef callback) {
        AppUtils.logValues(info.packageName, info.className, info.title, bitmap);

        final Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                AppUtils.logCaller();
                // Cancelling at the start of the run leaves this as the timer's only execution.
                timer.cancel();

                try {
                    postNotification(info, stats, bitmap);
                } catch (OutOfMemoryError e) {
                    AppUtils.logError(e);
                }

                // The job is passed to the service only if the reference still holds a service.
                if (callback != null) {
                    com.firebase.jobdispatcher.s service = callback.serviceRef.get();
                    if (service != null) service.c(callback.job);
                }
            }
        }, 1600);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.logValues(intent, intent.getStringExtra("package_name"));

        App application = App.getInstance();
        if (null == application) return;

        String action = intent.getAction();

        // Rebuilds the BoostInfo from the package, class and title extras that
        // buildBroadcastIntent attached.
        if ("com.zenvetra.intent.action.CLICK_NOTIFICATION".equals(action)) {
            Bundle bundle = intent.getExtras();
            Booster.startBoost(Booster.fromBundle(bundle));
        } else if ("com.zenvetra.intent.action.DELETE_NOTIFICATION".equals(action)
                && Settings.isBoostRegularly()) {
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(application));
            dispatcher.cancel(Booster.TAG);
        }
    }
}
