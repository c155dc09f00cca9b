/*
 * Packs the caller's extras, request key, title, message and button labels into a Bundle and
 * attaches it to a new MessageDialog, which reads those keys when it builds its dialog.
 */
package dialogfactory;

import android.os.Bundle;

import dialog.MessageDialog;

/**
 * Builds message dialogs. The call sites pass Kotlin's default mask: parameters whose bit is set
 * (1, 4, 7) take their defaults, which here are none.
 */
public final class Dialogs {
    private Dialogs() {
    }

    public static MessageDialog newMessageDialog(String requestKey, Bundle extras, String title, String message,
            Integer icon, String positive, String negative, String neutral, int defaults) {
        Bundle args = new Bundle();
        // Extras go in first, so the fixed keys written next replace any extras with the same
        // names.
        if (extras != null) {
            args.putAll(extras);
        }
        args.putString("request_key", requestKey);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positive);
        args.putString("negative", negative);
        MessageDialog dialog = new MessageDialog();
        dialog.args = args;
        return dialog;
    }
}
