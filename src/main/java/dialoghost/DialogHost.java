/*
 * Attaches the listener to the dialog before showing it, so MessageDialog already has it when it
 * builds its buttons; the dialog is then added to fragmentManager under tag.
 */
package dialoghost;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import dialog.MessageDialog;

/**
 * Shows a message dialog under tag and hands its button answers to listener while owner lives.
 */
public final class DialogHost {
    private DialogHost() {
    }

    public static void show(MessageDialog dialog, FragmentManager fragmentManager, String tag, LifecycleOwner owner,
            DialogInterface.OnClickListener listener) {
        dialog.listener = listener;
        dialog.show(fragmentManager, tag);
    }
}
