package androidx.appcompat.widget;

import android.view.View;

// Stand-in for androidx's TooltipCompat: the framework's tooltip (API 26 and up).
public final class TooltipCompat {
    private TooltipCompat() {
    }

    public static void setTooltipText(View view, CharSequence tooltipText) {
        // Below API 26 this method is missing; the library shows its own tooltip there.
        view.setTooltipText(tooltipText);
    }
}
