/*
 * Calls fetchIcon(false) each time the watched view loses focus, the same non-forced fetch that
 * runs after a paste; gaining focus does nothing.
 */
package listeners;

import android.view.View;

import com.zenvetra.ui.directinput.DirectInputActivity;

/**
 * Kind 0: when the URL field loses focus, the page title and icon are fetched for the typed URL.
 */
public final class UrlFocusListener implements View.OnFocusChangeListener {
    public final DirectInputActivity activity;
    public final int kind;

    public UrlFocusListener(DirectInputActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            activity.fetchIcon(false);
        }
    }
}
