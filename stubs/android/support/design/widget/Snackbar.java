/*
 * The bar is added straight into the content frame with no animation and no swipe to dismiss, and
 * no CoordinatorLayout is searched for, all unlike the library's Snackbar.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

// Stand-in for the design library's Snackbar: a message bar with one action at the bottom of the content frame,
// shown for the long duration; a new one replaces the one showing.
public class Snackbar {
    private static final int DURATION_MS = 2750;

    private final FrameLayout parent;
    private final LinearLayout bar;

    private Snackbar(FrameLayout parent, CharSequence text) {
        this.parent = parent;
        Context context = parent.getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        bar = new LinearLayout(context);
        bar.setTag(Snackbar.class);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF323232);
        bar.setElevation(6 * dp);
        bar.setPadding((int) (16 * dp), (int) (6 * dp), (int) (8 * dp), (int) (6 * dp));
        bar.setMinimumHeight((int) (48 * dp));
        TextView message = new TextView(context);
        message.setTextColor(0xFFFFFFFF);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        message.setMaxLines(2);
        message.setText(text);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /** make(view, text, LENGTH_LONG) */
    public static Snackbar a(View view, int textId) {
        FrameLayout fallback = null;
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (!(v instanceof FrameLayout)) continue;
            if (((View) v).getId() == android.R.id.content) return new Snackbar((FrameLayout) v, view.getResources().getText(textId));
            if (fallback == null) fallback = (FrameLayout) v;
        }
        if (fallback == null)
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        return new Snackbar(fallback, view.getResources().getText(textId));
    }

    /** setAction: the click runs the listener, then dismisses */
    public Snackbar a(int textId, final View.OnClickListener listener) {
        Context context = bar.getContext();
        Button action = new Button(context, null, android.R.attr.borderlessButtonStyle);
        action.setText(textId);
        TypedValue accent = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)) action.setTextColor(accent.data);
        // A null listener still adds a button that only dismisses, whereas the library hides the
        // action when the listener is null.
        action.setOnClickListener(v -> {
            if (listener != null) listener.onClick(v);
            dismiss();
        });
        bar.addView(action);
        return this;
    }

    /** show */
    public void a() {
        for (int i = parent.getChildCount() - 1; i >= 0; i--)
            if (parent.getChildAt(i).getTag() == Snackbar.class) parent.removeViewAt(i);
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.postDelayed(this::dismiss, DURATION_MS);
    }

    private void dismiss() {
        parent.removeView(bar);
    }
}
