/*
 * Builds a confirmation message naming the icon and shows it as a dialog with OK and Cancel under
 * the tag dialog_confirm_delete. Its answer goes to DialogResultListener kind 1, which clears the
 * icon on OK.
 */
package listeners;

import android.view.View;

import com.zenvetra.R;
import com.zenvetra.ui.directinput.DirectInputActivity;

import dialogfactory.Dialogs;
import dialoghost.DialogHost;

/**
 * Long press on the icon of the direct input form: asks before the icon is removed. Does nothing
 * without an icon; never consumes the press.
 */
public final class IconLongClickListener implements View.OnLongClickListener {
    public final DirectInputActivity activity;

    public IconLongClickListener(DirectInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (activity.icon == null || activity.isDestroyed()) {
            return false;
        }
        String message = activity.getString(R.string.confirm_delete, activity.getString(R.string.icon));
        // The request key and the fragment tag are the same string.
        DialogHost.show(Dialogs.newMessageDialog("dialog_confirm_delete", null, null, message, null,
                        activity.getString(android.R.string.ok), activity.getString(android.R.string.cancel), null, 402),
                activity.getSupportFragmentManager(), "dialog_confirm_delete", activity, new DialogResultListener(activity, 1));
        // Returning false lets the view's other long-press handling run as well.
        return false;
    }
}
