package android.support.v7.app;

import android.content.Context;

// Stand-in for the support library's AlertDialog (short name b_2) on the framework AlertDialog;
// a_2 is its Builder.
public class b_2 extends android.app.AlertDialog {
    b_2(Context context, int themeResId) {
        // A theme id of 0 resolves through the framework android:alertDialogTheme, not AppCompat's
        // alertDialogTheme.
        super(context, themeResId);
    }

    public static class a_2 extends AlertDialog.Builder {
        public a_2(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
