package android.support.v7.widget;

import android.os.Build;
import android.view.View;

// Stand-in for the support library's TooltipCompat (short name bd).
public class bd {
    /** setTooltipText */
    public static void a(View view, CharSequence tooltipText) {
        // Below API 26 nothing happens; the library shows its own long-press tooltip there.
        if (Build.VERSION.SDK_INT >= 26) view.setTooltipText(tooltipText);
    }
}
