// Stand-in for the support library's SwipeRefreshLayout (real and short names): a pull down on the content,
// while it cannot scroll up, shows a spinner and, past a threshold, starts refreshing and calls the listener.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    /** OnRefreshListener under its short name: a() = onRefresh. */
    public interface b extends OnRefreshListener {
        void a();

        default void onRefresh() { a(); }
    }

    /** mRefreshing, read directly by the app. */
    public boolean b;
    private OnRefreshListener listener;
    private final ProgressBar spinner;
    private final int touchSlop, pullDistance;
    private float startY;
    private boolean pulling;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (64 * dp);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(GONE);
        spinner.setTranslationZ(8 * dp); // drawn over the content
        addView(spinner, new LayoutParams((int) (40 * dp), (int) (40 * dp), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener l) { listener = l; }

    public void setColorSchemeResources(int... colorIds) {
        // Only the first color is used; SwipeRefreshLayout cycles through all given colors.
        if (colorIds.length > 0) spinner.setIndeterminateTintList(ColorStateList.valueOf(getContext().getColor(colorIds[0])));
    }

    /** Never calls the listener. */
    public void setRefreshing(boolean refreshing) {
        b = refreshing;
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
        spinner.setTranslationY(pullDistance / 2f);
    }

    public boolean isRefreshing() { return b; }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) { return track(e); }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        track(e);
        return true;
    }

    private boolean track(MotionEvent e) {
        int action = e.getActionMasked();
        float dy = e.getY() - startY;
        if (action == MotionEvent.ACTION_DOWN) {
            startY = e.getY();
            pulling = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            View content = null;
            for (int i = 0; i < getChildCount() && content == null; i++) if (getChildAt(i) != spinner) content = getChildAt(i);
            if (!pulling && !b && isEnabled() && dy > touchSlop && (content == null || !content.canScrollVertically(-1))) {
                pulling = true;
                spinner.setVisibility(VISIBLE);
            }
            if (pulling) spinner.setTranslationY(Math.min(dy, pullDistance) / 2);
        } else if (pulling) {
            pulling = false;
            // Here raw finger travel is compared; the library halves the drag, so it needs twice
            // as far.
            boolean start = action == MotionEvent.ACTION_UP && dy >= pullDistance;
            setRefreshing(start);
            if (start && listener != null) listener.onRefresh();
        }
        return pulling;
    }
}
