/*
 * Runs memory boosts, both one-off and as a recurring job scheduled through the Firebase
 * JobDispatcher library. startBoost runs performBoost on a worker with fresh BoostStats. Then it
 * shows a notification if that setting is on, schedules the recurring job through
 * scheduleRegularBoost, and toasts the freed size. scheduleBoostJob packs the BoostInfo into
 * extras. When the job fires, a(...) rebuilds the BoostInfo with fromBundle and runs
 * boostAboveThreshold with the service's shared stats. Each run ends in finishJob or is handed to
 * the notification through a JobCallbackRef, and b(...) cancels the running task.
 */
package com.zenvetra;

import android.os.Bundle;

import com.firebase.jobdispatcher.aa;
import com.firebase.jobdispatcher.y;
import com.zenvetra.AppUtils.Job;
import com.zenvetra.AppUtils.ResultCallback;
import com.zenvetra.AppUtils.Work;

import java.lang.ref.WeakReference;

public class Booster extends com.firebase.jobdispatcher.s
{
    static final String TAG = Booster.class.getSimpleName();
    /**
     * Lives as long as this service instance, so consecutive scheduled runs handled by it share
     * one set of snapshots.
     */
    private final BoostStats stats = new BoostStats();
    /**
     * The running scheduled task; used to skip overlapping runs and to cancel the task in b(...).
     */
    private Job<Void> boostTask = null;

    public static class BoostInfo
    {
        public final String packageName;
        public final String className;
        /**
         * Not final, unlike the two names; it may be null, as in the general boost.
         */
        public String title;

        BoostInfo()
        {
            AppUtils.logCaller();
            // A general boost has no target, so performBoost passes a null package to runCleanup.
            this.packageName = null;
            this.className = null;
        }

        public BoostInfo(String pkg, String cname, String title)
        {
            AppUtils.logValues(pkg, cname);
            this.packageName = pkg;
            this.className = cname;
            this.title = title;
        }

        /** The receiver of the notification's click and delete broadcasts. */
        protected Class<?> receiver()
        {
            return Notification.class;
        }

        /** Schedules the recurring boost for this game. */
        protected void scheduleRegularBoost()
        {
            scheduleBoostJob(this);
        }

    }

    static final class JobCallbackRef
    {
        final WeakReference<com.firebase.jobdispatcher.s> serviceRef;
        final com.firebase.jobdispatcher.r job;

        JobCallbackRef(com.firebase.jobdispatcher.s service, com.firebase.jobdispatcher.r job)
        {
            // A weak reference does not keep the service from being garbage-collected while the
            // notification holds this object.
            serviceRef = new WeakReference<>(service);
            this.job = job;
        }
    }

    @Override
    public void onCreate()
    {
        AppUtils.logCaller();
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        AppUtils.logCaller();
        super.onDestroy();
    }

    static BoostInfo fromBundle(Bundle extras)
    {
        // Null extras mean a general boost; with extras present, any missing key reads as null.
        if (extras == null)
        {
            // general boost
            return new BoostInfo();
        }
        String pkg = extras.getString("package_name");
        String cname = extras.getString("class_name");
        String title = extras.getString("title");
        return new BoostInfo(pkg, cname, title);
    }

    private static void performBoost(App app, Job<?> job, BoostInfo info, BoostStats stats)
    {
        AppUtils.logCaller();
        // The order is fixed: snapshot, cleanup, a 1500 ms pause, then a second snapshot. The
        // notification and the toast later read the before and after rates from stats.
        stats.snapshotBefore(app);
        boolean boosted = app.runCleanup(job, info.packageName);
        AppUtils.sleepQuietly(1500);
        stats.snapshotAfter(app);
        AppUtils.logValues("boosted:", boosted, stats.rateBefore, "->", stats.rateAfter);
    }

    public static void startBoost(final BoostInfo info)
    {
        // info must not be null, since it is dereferenced immediately.
        AppUtils.logValues(info.packageName, info.className);

        App app = App.getInstance();
        if (app == null)
        {
            return;
        }

        AppUtils.showToast(app, R.string.boosting);
        AppUtils.executeAsync(new Work<BoostStats>()
        {
            @Override
            public void execute(Job<BoostStats> job)
            {
                AppUtils.logCaller();
                App current = App.getInstance();
                if (current == null)
                {
                    job.failed = true;
                    return;
                }
                // Each one-off boost gets its own stats, kept apart from the service's shared
                // instance.
                BoostStats stats = new BoostStats();
                performBoost(current, job, info, stats);
                job.setResult(stats);
            }

        }, new ResultCallback()
        {
            @Override
            public void onSuccess(Object result)
            {
                BoostStats stats = (BoostStats) result;
                AppUtils.logCaller();
                if (stats == null)
                {
                    return;
                }

                App current = App.getInstance();
                if (current == null)
                {
                    return;
                }

                // show game notification
                if (Settings.isNotificationStatusBar())
                {
                    Notification.showNotification(info, stats, null);
                }

                // start regular boost job
                info.scheduleRegularBoost();

                AppUtils.showToastText(current, current.formatSizeMessage(stats, R.string.toast_boost_launch_game));
            }

            @Override
            public void onError(Exception ex)
            {
                AppUtils.logError(ex);
            }

        }, Settings.getBoostRegularlyPriority(), 0, 4000, 100);
    }

    static void scheduleBoostJob(final BoostInfo info)
    {
        AppUtils.logValues(info.packageName, info.className);
        // check disabled
        if (!Settings.isBoostRegularly())
        {
            return;
        }

        App app = App.getInstance();
        if (app == null)
        {
            return;
        }

        // The keys match those fromBundle reads, so a scheduled run rebuilds the same package,
        // class and title.
        Bundle extras = new Bundle();
        extras.putString("package_name", info.packageName);
        extras.putString("class_name", info.className);
        extras.putString("title", info.title);

        com.firebase.jobdispatcher.e dispatcher =
                new com.firebase.jobdispatcher.e(new com.firebase.jobdispatcher.g(app));
        com.firebase.jobdispatcher.n.a_2 builder = new com.firebase.jobdispatcher.n.a_2(dispatcher.a);
        builder.a = Booster.class.getName();
        builder.c = TAG;
        builder.e = 1;
        builder.i = true;
        builder.h = true;
        builder.b = extras;
        builder.d = y.a(30, 60);

        // After an aa.a_2 from the first attempt, the request is made once more, and a second
        // failure propagates to the caller.
        try
        {
            dispatcher.a(builder.j());
        }
        catch (aa.a_2 ex)
        {
            // retry once
            dispatcher.a(builder.j());
        }
    }

    private void finishJob(com.firebase.jobdispatcher.r params)
    {
        AppUtils.logCaller();
        // Every scheduled run ends either here or through the JobCallbackRef given to the
        // notification.
        c(params);
    }

    @Override
    public final boolean a(final com.firebase.jobdispatcher.r params)
    {
        Bundle extras = params.b();
        AppUtils.logValue(extras);

        if ((boostTask != null) && !boostTask.isFinished())
        {
            // already running: this run has nothing to do and is finished at once
            return false;
        }

        if (App.getInstance() == null)
        {
            return true;
        }

        final BoostInfo info = fromBundle(extras);
        AppUtils.logValues(info.packageName, info.className);

        boostTask = AppUtils.executeAsync(new Work<Void>()
        {
            @Override
            public void execute(Job<Void> job)
            {
                // The shared service stats are passed here, so the threshold check sees snapshots
                // carried over from this instance's earlier runs.
                boostAboveThreshold(job, info, stats);
            }

        }, new ResultCallback()
        {
            @Override
            public void onSuccess(Object value)
            {
                AppUtils.logCaller();

                // With the status-bar notification enabled, ending the job is handed over with a
                // JobCallbackRef, and finishJob is not called here.
                if (App.getInstance() != null)
                {
                    if (Settings.isNotificationStatusBar())
                    {
                        Notification.showNotification(info, stats, new JobCallbackRef(Booster.this, params));
                        return;
                    }
                }
                finishJob(params);
            }

            @Override
            public void onError(Exception ex)
            {
                AppUtils.logError(ex);

                finishJob(params);
            }

        }, Settings.getBoostRegularlyPriority(), 0, 4000, 100);
        // True is returned once the task has started; the run ends later through finishJob or the
        // notification.
        return true;
    }

    /**
     * The regular boost: boosts only when memory use is above the threshold setting. The job
     * always gets a result, so the caller's success path runs either way.
     */
    public static void boostAboveThreshold(Job<?> job, BoostInfo info, BoostStats stats)
    {
        // perform boost
        AppUtils.logCaller();
        try
        {
            AppUtils.sleepQuietly(50);
            App app = App.getInstance();
            if (app == null)
            {
                job.failed = true;
                return;
            }

            int threshold = Settings.getBoostRegularlyThreshold();
            // After shiftSnapshot, rateAfter is the value compared. For example, with a threshold
            // of 70, a rate of 65 or 70 skips the boost, while 75 boosts.
            stats.shiftSnapshot(app);
            if (stats.rateAfter <= threshold)
            {
                AppUtils.logValues("no boost:", stats.rateAfter, "<=", threshold);
                job.setResult(null);
                return;
            }

            performBoost(app, job, info, stats);
            job.setResult(null);
        }
        catch (Exception ex)
        {
            AppUtils.logError(ex);
            // Exceptions still produce a null result, so the success path runs; only a missing app
            // instance marks the job as failed.
            job.setResult(null);
        }
    }

    @Override
    public final boolean b(com.firebase.jobdispatcher.r params)
    {
        AppUtils.logValue(params == null ? "null" : params.b());

        // The running task is cancelled, and the field takes whatever cancelJob returns.
        boostTask = AppUtils.cancelJob(boostTask);

        return false;
    }

}
