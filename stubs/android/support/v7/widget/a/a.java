// Stand-in for the support library's ItemTouchHelper (short name): a long press on an item starts a drag,
// the item follows the finger, passing over another item calls onMove, release ends the drag.
package android.support.v7.widget.a;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * Only long-press dragging is supported: swipe flags are ignored, nothing auto-scrolls near the
 * edges, and a released item drops in place without the library's settle animation.
 */
public class a extends RecyclerView.ItemDecoration implements CallbackHolder, RecyclerView.OnItemTouchListener {
    private final CallbackHolder.a callback;
    private RecyclerView view;
    private RecyclerView.x selected;
    private float downX, downY;
    private int startLeft, startTop;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            View child = childAt(downX, downY, null);
            if (child == null || selected != null) return;
            RecyclerView.x holder = view.getChildViewHolder(child);
            // drag flags sit in bits 16-23 of the movement flags
            if (holder != null && (callback.a(holder) & 0xFF0000) != 0) select(holder);
        }
    };

    public a(CallbackHolder.a callback) {
        this.callback = callback;
    }

    /** attachToRecyclerView. */
    public void a(RecyclerView list) {
        if (list == view) return;
        view = list;
        list.b(this);
        list.addOnItemTouchListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView list, MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            list.removeCallbacks(longPress);
            list.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
        } else if (action != MotionEvent.ACTION_MOVE || Math.hypot(e.getX() - downX, e.getY() - downY)
                > ViewConfiguration.get(list.getContext()).getScaledTouchSlop()) {
            list.removeCallbacks(longPress);
        }
        boolean dragging = selected != null;
        if (dragging) onTouchEvent(list, e);
        return dragging;
    }

    @Override
    public void onTouchEvent(RecyclerView list, MotionEvent e) {
        int action = e.getActionMasked();
        if (selected == null) return;
        if (action == MotionEvent.ACTION_MOVE) {
            follow(e.getX(), e.getY());
            View target = childAt(selected.c.getX() + selected.c.getWidth() / 2f,
                    selected.c.getY() + selected.c.getHeight() / 2f, selected.c);
            RecyclerView.x holder = target == null ? null : list.getChildViewHolder(target);
            // onMove fires as soon as the dragged item's centre is over another item; the library
            // instead picks targets with its move threshold and chooseDropTarget.
            if (holder != null && holder.e() >= 0 && selected.e() >= 0 && callback.a(selected, holder)) {
                // lay the list out now so the next move sees the new order
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                // Unlike the library, which waits for the adapter change to lay the list out, this
                // measures and lays it out at once.
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                follow(e.getX(), e.getY());
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            select(null);
        }
    }

    private void follow(float x, float y) {
        View v = selected.c;
        v.setTranslationX(startLeft + x - downX - v.getLeft());
        v.setTranslationY(startTop + y - downY - v.getTop());
    }

    private View childAt(float x, float y, View skip) {
        for (int i = view.getChildCount() - 1; i >= 0; i--) {
            View child = view.getChildAt(i);
            if (child != skip && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    private void select(RecyclerView.x holder) {
        RecyclerView.x previous = selected;
        selected = holder;
        if (holder != null) {
            startLeft = holder.c.getLeft();
            startTop = holder.c.getTop();
            holder.c.setTranslationZ(8 * holder.c.getResources().getDisplayMetrics().density); // over the others
            ViewParent parent = view.getParent();
            if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        }
        callback.a(holder, holder == null ? 0 : 2);
        if (previous != null) callback.b(view, previous);
    }
}
