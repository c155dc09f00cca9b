/*
 * Result callback for a boost started from BoostActivity. When the job ends, it hands the stored
 * link, launch flag, package and title to the activity's GameLauncher.
 */
package actions;

import com.zenvetra.AppUtils;
import com.zenvetra.ui.boost.BoostActivity;

/**
 * After the boost for a link: the freed-memory toast, then the link. When the link launches a
 * game, the launch is logged, the boost notification posted and the recurring boost scheduled.
 */
public final class OpenUrlAction implements AppUtils.ResultCallback<Object> {
    private final BoostActivity activity;
    private final String url;
    private final boolean launch;
    private final String packageName;
    private final String title;

    public OpenUrlAction(BoostActivity activity, String url, boolean launch, String packageName, String title) {
        this.activity = activity;
        this.url = url;
        this.launch = launch;
        this.packageName = packageName;
        this.title = title;
    }

    @Override
    public void onSuccess(Object result) {
        AppUtils.logCaller();
        // The toast is shown before the link is tried, so it appears even if openLink then reports
        // failed_launch.
        activity.launcher.showBoostToast();
        activity.launcher.openLink(url, launch, packageName, title);
    }

    @Override
    public void onError(Exception e) {
        AppUtils.logError(e);
        // On failure the link is never opened, and only the toast with the session figures
        // appears.
        activity.launcher.showBoostToast();
    }
}
