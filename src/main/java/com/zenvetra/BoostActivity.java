/*
 * Handles a boost request that arrives as an intent, and finishes within the same onCreate call
 * after handing off any work. With no data URI it starts a general background boost. With a URI it
 * reads the query parameters, logs a click event, then picks one of three paths. A URL runs an
 * asynchronous cleanup and then opens the link. A package with launch=true goes to the inherited
 * launch helpers. Anything else starts a boost for the given package. Missing parameters become
 * empty strings, so later checks only need to test for emptiness.
 */
package com.zenvetra;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class BoostActivity extends LauncherActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        AppUtils.logCaller();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        // Passing 0 for both animations suppresses the transition, so this short-lived screen
        // opens without any animation.
        overridePendingTransition(0, 0);
        App app;

        AppUtils.logCaller();
        // With no application instance nothing is dispatched, and the activity still reaches
        // finish below.
        app = App.getInstance();
        if (app != null)
        {
            Uri uri = getIntent().getData();
            if (uri == null)
            {
                // start boost in the background
                var info = new Booster.BoostInfo();
                Booster.startBoost(info);
            }
            else
            {
                String url = uri.getQueryParameter("url");
                if (url == null)
                {
                    // Each absent parameter becomes "", so the Bundle values and the
                    // TextUtils.isEmpty checks below never see null.
                    url = "";
                }
                String from = uri.getQueryParameter("from");
                if (from == null)
                {
                    from = "";
                }
                String packageName = uri.getQueryParameter("package_name");
                if (packageName == null)
                {
                    packageName = "";
                }
                String className = uri.getQueryParameter("class_name");
                if (className == null)
                {
                    className = "";
                }
                String title = uri.getQueryParameter("title");
                if (title == null)
                {
                    title = "";
                }
                // A missing launch parameter counts as false.
                boolean launch = uri.getBooleanQueryParameter("launch", false);

                var bundle = new Bundle();
                bundle.putString("action_name", "boost_by_outside");
                bundle.putString("package_name", packageName);
                bundle.putString("url", url);
                bundle.putString("from", from);
                // The flag is logged as the text "true" or "false", not as a boolean extra.
                bundle.putString("launch", Boolean.toString(launch));
                App.logEvent("click_button", bundle);

                if (!TextUtils.isEmpty(url))
                {
                    AppUtils.logCaller();

                    app = App.getInstance();
                    if (app != null)
                    {
                        AppUtils.showToast(app, R.string.boosting);

                        // With a URL but no package or title, the link is opened with the fixed
                        // browser package and title below. For example, "?url=x" alone opens x
                        // with both defaults, while an explicit package_name is kept as given.
                        if (TextUtils.isEmpty(packageName))
                        {
                            packageName = "com.android.chrome";
                        }
                        if (TextUtils.isEmpty(title))
                        {
                            title = "Google Chrome";
                        }
                        // The anonymous classes below capture these final copies, because the
                        // locals they come from are reassigned above.
                        final String fpackageName = packageName;
                        final String furl = url;
                        final String ftitle = title;
                        final boolean flaunch = launch;
                        AppUtils.executeAsync(new AppUtils.Work<Void>()
                        {
                            @Override
                            public void execute(AppUtils.Job<Void> job)
                            {
                                AppUtils.logCaller();
                                App current = App.getInstance();
                                if (current == null)
                                {
                                    job.failed = true;
                                    return;
                                }
                                session.snapshotBefore(current);
                                boolean boosted = current.runCleanup(job, fpackageName);
                                // A 1500 ms pause separates the cleanup from the second snapshot,
                                // on the worker thread.
                                AppUtils.sleepQuietly(1500);
                                session.snapshotAfter(current);
                                // Only a successful cleanup gives the job a result; otherwise the
                                // job is flagged as failed.
                                if (boosted)
                                {
                                    job.setResult(null);
                                }
                                else
                                {
                                    job.failed = true;
                                }
                            }

                        }, new AppUtils.ResultCallback()
                        {
                            @Override
                            public void onSuccess(Object value)
                            {
                                AppUtils.logCaller();

                                showBoostToast();

                                launcher.openLink(furl, flaunch, fpackageName, ftitle);
                            }

                            @Override
                            public void onError(Exception ex)
                            {
                                // The error path still shows the boost toast but never opens the
                                // link.
                                AppUtils.logError(ex);

                                showBoostToast();
                            }
                        }, -2, 1000L, 8000L, 0L);
                    }
                }
                else
                {
                    // This holds only when a package is given and launch is true. For example,
                    // "package_name=p&launch=true" launches, while "package_name=p" alone falls
                    // through to a plain boost of p.
                    if (!(TextUtils.isEmpty(packageName) || !launch))
                    {
                        ItemInfo item = new ItemInfo("app", packageName, className, title);
                        // With a class name, the item is boosted before launch. Without one, the
                        // item is marked selected and passed to launchItem, with this class's
                        // simple name as the source.
                        if (!TextUtils.isEmpty(className))
                        {
                            boostAndLaunch(item);
                        }
                        else
                        {
                            item.selected = true;
                            launchItem(item, BoostActivity.class.getSimpleName());
                        }
                    }
                    else
                    {
                        // Unlike the no-URI case, this BoostInfo carries empty strings rather than
                        // nulls for any missing names.
                        var boostInfo = new Booster.BoostInfo(packageName, className, title);
                        Booster.startBoost(boostInfo);
                    }
                }
            }
        }

        // Every path reaches this call, so the activity never stays open; any asynchronous work
        // keeps running after it.
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        AppUtils.logCaller();
        super.onSaveInstanceState(outState);
    }

}
