package actions;

import android.os.Bundle;

import com.zenvetra.App;
import com.zenvetra.AppUtils;
import com.zenvetra.R;
import com.zenvetra.ui.boost.BoostActivity;

import items.GameItem;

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
        activity.launcher.showBoostToast();
        if (!AppUtils.openUrl(activity, url)) {
            activity.showMessage(R.string.failed_launch);
            return;
        }
        if (launch) {
            GameItem item = new GameItem("app", packageName, "", title);
            Bundle bundle = new Bundle();
            bundle.putString("package_name", item.key);
            bundle.putString("title", item.title);
            bundle.putString("url", url);
            App.logEvent2("launch_game", bundle);
            activity.launcher.notifyAndSchedule(item);
        }
    }

    @Override
    public void onError(Exception e) {
        AppUtils.logError(e);
        activity.launcher.showBoostToast();
    }
}
