/*
 * Builds an AlertDialog from the string arguments title, message, positive and negative. A button
 * is added only when its label is non-null, and both buttons report to the same listener, which
 * tells them apart by its which argument.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog with a message and up to two buttons. Its arguments come from Dialogs; the host hands
 * the button answers to listener (see DialogHost).
 */
public final class MessageDialog extends DialogFragment {
    public DialogInterface.OnClickListener listener;
    public Bundle args;

    /**
     * args is read here without a null check, so it must be set before the dialog is shown.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"));
        if (args.getString("positive") != null) {
            builder.setPositiveButton(args.getString("positive"), listener);
        }
        if (args.getString("negative") != null) {
            builder.setNegativeButton(args.getString("negative"), listener);
        }
        return builder.create();
    }
}
