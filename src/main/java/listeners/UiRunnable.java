/*
 * Looks up the loading view by id and sets it GONE so it also frees its layout space; the null
 * check skips layouts without that view.
 */
package listeners;

import android.view.View;

import com.zenvetra.R;
import com.zenvetra.ui.directinput.DirectInputActivity;

/**
 * Work posted to the UI thread of the direct input screen. Kind 0 hides the loading spinner.
 */
public final class UiRunnable implements Runnable {
    public final DirectInputActivity activity;
    public final int kind;

    public UiRunnable(DirectInputActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        View loading = activity.findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }
}
