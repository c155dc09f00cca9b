/*
 * Passes the context and URL straight to AppUtils.openUrl and returns its result unchanged.
 */
package links;

import android.content.Context;

import com.zenvetra.AppUtils;

/**
 * Opens a link in another app (the first version's AppUtils.openUrl); false when none can.
 */
public final class LinkLauncher {

    private LinkLauncher() {
    }

    public static boolean openUrl(Context context, String url) {
        return AppUtils.openUrl(context, url);
    }
}
