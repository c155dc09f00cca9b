/*
 * Acts only on the positive button and only while the activity is alive, then branches on kind.
 * Kinds 1 and 3 cast the activity, so they must be built with a DirectInputActivity or an
 * EditCheatsActivity respectively.
 */
package listeners;

import android.app.Activity;
import android.content.DialogInterface;

import com.zenvetra.ui.cheats.EditCheatsActivity;
import com.zenvetra.ui.directinput.DirectInputActivity;

import actions.MenuCallback;


/**
 * The positive answer of a confirmation dialog. Kind 0 (unsaved changes) leaves the screen with
 * RESULT_CANCELED; kind 1 (delete icon) clears the direct input icon; kind 3 (direct entry with
 * unsaved changes) opens the direct input screen.
 */
public final class DialogResultListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int kind;

    public DialogResultListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Negative and neutral presses are ignored.
        if (which != DialogInterface.BUTTON_POSITIVE || activity.isDestroyed()) {
            return;
        }
        if (kind == 1) {
            ((DirectInputActivity) activity).clearIcon();
            return;
        }
        if (kind == 3) {
            MenuCallback.proceedDirect((EditCheatsActivity) activity);
            return;
        }
        // Every other kind, 0 included, ends up here and closes the screen as cancelled.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
