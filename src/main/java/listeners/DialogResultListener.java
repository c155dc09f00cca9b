package listeners;

import android.app.Activity;
import android.content.DialogInterface;

import com.zenvetra.ui.directinput.DirectInputActivity;

/**
 * The positive answer of a confirmation dialog. Kind 0 (unsaved changes) leaves the screen with
 * RESULT_CANCELED; kind 1 (delete icon) clears the direct input icon.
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
        if (which != DialogInterface.BUTTON_POSITIVE || activity.isDestroyed()) {
            return;
        }
        if (kind == 1) {
            ((DirectInputActivity) activity).clearIcon();
            return;
        }
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
