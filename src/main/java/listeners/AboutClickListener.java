/*
 * Each listener is bound to one kind at construction and branches on it per click; every click is
 * traced through Logger first.
 */
package listeners;

import android.view.View;

import com.zenvetra.R;
import com.zenvetra.ui.settings.AboutActivity;

import links.LinkLauncher;

import logging.Logger;

import urls.UrlBuilder;

/**
 * The about screen's taps: 1 opens the web site, 2 the licence page; 0 (the logo) only logs.
 */
public final class AboutClickListener implements View.OnClickListener {
    private final AboutActivity activity;
    private final int kind;

    public AboutClickListener(AboutActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        Logger.trace();
        // Kind 2 skips the launch on a destroyed activity and shows the failure message only when
        // openUrl returns false.
        if (kind == 1) {
            activity.openExternalLink();
        } else if (kind == 2 && !activity.isDestroyed()
                && !LinkLauncher.openUrl(activity, UrlBuilder.buildWebUrl("license"))) {
            activity.showMessage(R.string.failed_launch);
        }
    }
}
