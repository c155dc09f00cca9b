/*
 * The theme is passed on every API level, unlike ResourcesCompat, which ignores it below 21.
 */
package android.support.v4.a.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

// Stand-in for the support library's ResourcesCompat (short name b_2).
public class b_2 {
    /** getColor(res, id, null) */
    @SuppressWarnings("deprecation")
    public static int a(Resources res, int id) {
        return Build.VERSION.SDK_INT >= 23 ? res.getColor(id, null) : res.getColor(id);
    }

    /** getDrawable(res, id, theme) */
    public static Drawable a(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
