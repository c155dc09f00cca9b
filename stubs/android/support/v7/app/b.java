package android.support.v7.app;

import android.content.Context;

// Stand-in for the support library's AlertDialog (short name b); a is its Builder.
public class b extends b_2 {
    b(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class a extends AlertDialog.Builder {
        public a(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
