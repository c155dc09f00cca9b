package d0;

import android.content.res.Resources;

// Stand-in for androidx's ResourcesCompat.Api23Impl (obfuscated name d0.j_2).
public final class j_2 {
    private j_2() {
    }

    /** getColor */
    public static int a(Resources resources, int id, Resources.Theme theme) {
        return resources.getColor(id, theme);
    }
}
