/*
 * One listener class serves both buttons, chosen by the kind fixed at construction; every kind
 * other than 1 takes the paste-and-fetch path.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import com.zenvetra.DirectActivity;
import com.zenvetra.ui.directinput.DirectInputActivity;

/**
 * Buttons of the direct input form. Kind 0 (URL insert) pastes a URL from the clipboard into an
 * empty URL field (DirectActivity.pasteUrl), then fetches the page. Kind 1 (icon frame) picks an
 * image as the icon.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final DirectInputActivity activity;
    public final int kind;

    public ButtonClickListener(DirectInputActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 1) {
            // The picker does not open while a page fetch is running.
            if (activity.loading) {
                return;
            }
            // The chosen image comes back through the activity's resultLauncher; CATEGORY_OPENABLE
            // limits the picker to content that can be opened as a stream.
            activity.resultLauncher.launch(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE));
            return;
        }
        DirectActivity.pasteUrl(activity);
        // Passes false, as the focus listener does; only the refresh menu item passes true.
        activity.fetchIcon(false);
    }
}
