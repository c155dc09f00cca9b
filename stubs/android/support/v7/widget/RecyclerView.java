// Stand-in for the support library's RecyclerView (real and short names). Creates and binds a view for
// every item (no recycling), lays them out in rows/columns, scrolls, draws decorations, feeds touch listeners.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1, HORIZONTAL = 0, VERTICAL = 1;

    /** Notifies every list showing the adapter; b() = notifyChanged. */
    public static class AdapterDataObservable {
        /**
         * Only lists are registered; there is no registerAdapterDataObserver as in the support
         * library.
         */
        final ArrayList<RecyclerView> views = new ArrayList<>();

        public void b() { send(0, 0, 0); }
        public void notifyItemRangeChanged(int start, int count) { send(1, start, count); }
        public void notifyItemRangeInserted(int start, int count) { send(2, start, count); }
        public void notifyItemRangeRemoved(int start, int count) { send(3, start, count); }
        public void notifyItemMoved(int from, int to) { send(4, from, to); }

        private void send(int op, int p, int q) {
            for (RecyclerView v : new ArrayList<>(views)) v.update(op, p, q);
        }
    }

    /** Adapter root: a() = getItemCount, a(ViewGroup,int) = onCreateViewHolder, a(x,int) = onBindViewHolder. */
    public abstract static class a {
        public final AdapterDataObservable d = new AdapterDataObservable();

        public abstract int a();
        public abstract x a(ViewGroup parent, int viewType);
        public abstract void a(x holder, int position);
        public int b(int position) { return 0; }
        public int getItemViewType(int position) { return b(position); }
        public final void d(int position) { d.notifyItemRangeChanged(position, 1); }
        public final void a(int from, int to) { d.notifyItemMoved(from, to); }
        /** Called on the old adapter when the list gets another one. */
        public void a(RecyclerView view) {}
    }

    public abstract static class Adapter extends a {
        public final AdapterDataObservable d_3 = d;

        public void a(x holder, int position) { a((ViewHolder) holder, position); }
        public abstract void a(ViewHolder holder, int position);
        public final void notifyDataSetChanged() { d.b(); }
        public final void moveItem(int from, int to) { a(from, to); }
    }

    public abstract static class a_2 extends Adapter {
        public abstract void a(x holder, int position);
        public void a(ViewHolder holder, int position) { a((x) holder, position); }
    }

    public abstract static class x {
        public final View c;
        int pos = NO_POSITION, type;
        boolean stale;

        public x(View itemView) { c = itemView; }
        /** getAdapterPosition. */
        public final int e() { return pos; }
    }

    public abstract static class ViewHolder extends x {
        public ViewHolder(View itemView) { super(itemView); }
    }

    /** Item decoration root: a = getItemOffsets, b = onDrawOver. */
    public abstract static class h {
        public void a(Rect outRect, View view, RecyclerView parent) { outRect.setEmpty(); }
        public void b(Canvas canvas, RecyclerView parent) {}
    }

    public abstract static class ItemDecoration extends h {}

    public abstract static class LayoutManager {
        int orient = VERTICAL, spans = 1;
    }

    public interface OnItemTouchListener {
        /**
         * Has no onRequestDisallowInterceptTouchEvent, which the support library's interface
         * declares.
         */
        boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e);
        void onTouchEvent(RecyclerView view, MotionEvent e);
    }

    public static class LayoutParams extends MarginLayoutParams {
        x holder;
        final Rect insets = new Rect();

        public LayoutParams(Context c, AttributeSet attrs) { super(c, attrs); }
        public LayoutParams(int width, int height) { super(width, height); }
        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
            if (p instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) p;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
        }
    }

    private a adapter;
    private LayoutManager layout;
    private final ArrayList<x> holders = new ArrayList<>(); // adapter order; null = not created yet
    private final ArrayList<h> decorations = new ArrayList<>();
    private final ArrayList<OnItemTouchListener> touchListeners = new ArrayList<>();
    private OnItemTouchListener activeListener;
    private final Rect tmp = new Rect();
    private final int touchSlop;
    private int scroll, range; // scroll offset and content length along the layout direction
    private float lastX, lastY;
    private boolean scrolling, fixedSize;
    /**
     * Adapter changes show at the next layout without animation; the support library runs its
     * default item animator on them.
     */
    private final Runnable relayout = () -> {
        requestLayout();
        invalidate();
    };

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** getChildAdapterPosition, from the view alone. */
    public static int e(View child) {
        x holder = holderOf(child);
        return holder == null ? NO_POSITION : holder.pos;
    }

    private static x holderOf(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        return p instanceof LayoutParams ? ((LayoutParams) p).holder : null;
    }

    public x getChildViewHolder(View child) { return holderOf(child); }

    public void setHasFixedSize(boolean fixed) { fixedSize = fixed; }

    /**
     * A manager already used by another list is accepted here; the support library throws
     * IllegalArgumentException for that.
     */
    public void setLayoutManager(LayoutManager manager) {
        layout = manager;
        scroll = 0;
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    public <T extends a> T getAdapter() { return (T) adapter; }

    public void setAdapter(a next) {
        if (adapter != null) {
            adapter.d.views.remove(this);
            adapter.a(this);
        }
        for (x holder : holders) if (holder != null) holder.pos = NO_POSITION;
        holders.clear();
        removeAllViews();
        scroll = 0;
        adapter = next;
        // The new adapter gets no attach callback, unlike the support library, which calls
        // onAttachedToRecyclerView on it.
        if (next != null) next.d.views.add(this);
        requestLayout();
    }

    /** addItemDecoration (a second add of the same decoration is ignored). */
    public void a(h decoration) { b(decoration); }

    public void b(h decoration) {
        if (!decorations.contains(decoration)) decorations.add(decoration);
        requestLayout();
        invalidate();
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) { touchListeners.add(listener); }

    /** Applies an adapter notification to the holder list; binding waits for the next measure. */
    void update(int op, int p, int q) {
        int size = holders.size();
        if (op == 0) {
            for (x holder : holders) if (holder != null) holder.stale = true;
        } else if (op == 1) {
            for (int i = Math.max(p, 0); i < Math.min(p + q, size); i++) if (holders.get(i) != null) holders.get(i).stale = true;
        } else if (op == 2) {
            for (int i = 0; i < q; i++) holders.add(Math.max(0, Math.min(p, holders.size())), null);
        } else if (op == 3) {
            for (int i = 0; i < q && p >= 0 && p < holders.size(); i++) drop(holders.remove(p));
        } else if (p >= 0 && q >= 0 && p < size && q < size) {
            holders.add(q, holders.remove(p));
        }
        for (int i = 0; i < holders.size(); i++) if (holders.get(i) != null) holders.get(i).pos = i;
        // a fixed-size list lays the change out in its next animation frame (so a notification may come from any thread)
        if (fixedSize && isAttachedToWindow()) postOnAnimation(relayout);
        else relayout.run();
    }

    private static void drop(x holder) {
        if (holder != null) holder.pos = NO_POSITION;
    }

    /** Creates/binds holders that need it and makes the children match the holders in adapter order. */
    private void fill() {
        int count = adapter == null ? 0 : adapter.a();
        while (holders.size() > count) drop(holders.remove(holders.size() - 1));
        while (holders.size() < count) holders.add(null);
        for (int i = 0; i < count; i++) {
            x holder = holders.get(i);
            if (holder != null && !holder.stale) continue;
            int type = adapter.getItemViewType(i);
            if (holder == null || holder.type != type) {
                drop(holder);
                holder = adapter.a(this, type);
                holder.type = type;
                ViewGroup.LayoutParams p = holder.c.getLayoutParams();
                LayoutParams lp = p instanceof LayoutParams ? (LayoutParams) p
                        : p == null ? generateDefaultLayoutParams() : new LayoutParams(p);
                lp.holder = holder;
                if (lp != p) holder.c.setLayoutParams(lp);
                holders.set(i, holder);
            }
            holder.pos = i;
            holder.stale = false;
            adapter.a(holder, i);
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            x holder = holderOf(getChildAt(i));
            if (holder == null || holder.pos < 0 || holders.get(holder.pos) != holder) removeViewInLayout(getChildAt(i));
        }
        for (int i = 0; i < count; i++) {
            View v = holders.get(i).c;
            if (i < getChildCount() && getChildAt(i) == v) continue;
            if (v.getParent() == this) {
                detachViewFromParent(v);
                attachViewToParent(v, i, v.getLayoutParams());
            } else {
                addViewInLayout(v, i, v.getLayoutParams(), true);
            }
        }
    }

    /**
     * With no layout manager the list still lays out as one vertical column; the support library
     * skips layout then.
     */
    private boolean vertical() { return layout == null || layout.orient == VERTICAL; }

    private int spans() { return layout == null ? 1 : Math.max(1, layout.spans); }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        fill();
        boolean v = vertical();
        int n = spans();
        int crossSpec = v ? widthSpec : heightSpec;
        int crossPad = v ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int cellSpec = MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(crossSpec) - crossPad) / n,
                MeasureSpec.getMode(crossSpec));
        int main = 0, line = 0, cross = 0, count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect in = lp.insets;
            in.setEmpty();
            for (h decoration : decorations) {
                tmp.setEmpty();
                decoration.a(tmp, child, this);
                in.set(in.left + tmp.left, in.top + tmp.top, in.right + tmp.right, in.bottom + tmp.bottom);
            }
            int w = in.left + in.right + lp.leftMargin + lp.rightMargin;
            int ht = in.top + in.bottom + lp.topMargin + lp.bottomMargin;
            int cs = getChildMeasureSpec(cellSpec, v ? w : ht, v ? lp.width : lp.height);
            int size = v ? lp.height : lp.width;
            int ms = size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(v ? cs : ms, v ? ms : cs);
            line = Math.max(line, v ? child.getMeasuredHeight() + ht : child.getMeasuredWidth() + w);
            cross = Math.max(cross, (v ? child.getMeasuredWidth() + w : child.getMeasuredHeight() + ht) * n);
            if (i % n == n - 1 || i == count - 1) {
                main += line;
                line = 0;
            }
        }
        range = main + (v ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(resolveSize(v ? cross + crossPad : range, widthSpec),
                resolveSize(v ? range : cross + crossPad, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean v = vertical();
        int n = spans();
        scroll = Math.max(0, Math.min(scroll, range - (v ? getHeight() : getWidth())));
        int cell = (v ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom()) / n;
        int pos = (v ? getPaddingTop() : getPaddingLeft()) - scroll, line = 0, count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect in = lp.insets;
            int start = (v ? getPaddingLeft() : getPaddingTop()) + (i % n) * cell;
            int left = (v ? start : pos) + in.left + lp.leftMargin;
            int top = (v ? pos : start) + in.top + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            line = Math.max(line, v ? child.getMeasuredHeight() + in.top + in.bottom + lp.topMargin + lp.bottomMargin
                    : child.getMeasuredWidth() + in.left + in.right + lp.leftMargin + lp.rightMargin);
            if (i % n == n - 1) {
                pos += line;
                line = 0;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Decorations draw only over the children; there is no pass beneath them like the support
        // library's onDraw.
        for (h decoration : decorations) decoration.b(canvas, this);
    }

    @Override
    protected int computeVerticalScrollOffset() { return vertical() ? scroll : 0; }

    @Override
    protected int computeVerticalScrollRange() { return vertical() ? range : getHeight(); }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) activeListener = null;
        if (activeListener == null) findListener(e);
        return activeListener != null || drag(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (activeListener != null) {
            activeListener.onTouchEvent(this, e);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) activeListener = null;
            return true;
        }
        if (action != MotionEvent.ACTION_DOWN && findListener(e)) return true;
        drag(e);
        return true;
    }

    private boolean findListener(MotionEvent e) {
        for (OnItemTouchListener listener : touchListeners) {
            if (listener.onInterceptTouchEvent(this, e)) {
                activeListener = listener;
                return true;
            }
        }
        return false;
    }

    /** Scrolls with the finger along the layout direction; true while scrolling. */
    private boolean drag(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastX = e.getX();
            lastY = e.getY();
            scrolling = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            int d = (int) (vertical() ? lastY - e.getY() : lastX - e.getX());
            int max = Math.max(0, range - (vertical() ? getHeight() : getWidth()));
            if (!scrolling && Math.abs(d) > touchSlop && (d > 0 ? scroll < max : scroll > 0)) {
                scrolling = true;
                ViewParent parent = getParent();
                // Only asks the parent not to intercept; the nested scrolling that the support
                // library does is not done here.
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
            }
            if (scrolling) {
                int next = Math.max(0, Math.min(scroll + d, max));
                for (int i = 0; i < getChildCount(); i++) {
                    if (vertical()) getChildAt(i).offsetTopAndBottom(scroll - next);
                    else getChildAt(i).offsetLeftAndRight(scroll - next);
                }
                scroll = next;
                lastX = e.getX();
                lastY = e.getY();
                invalidate();
            }
        } else {
            // Lifting or cancelling stops the scroll at once, with no fling as the support library
            // gives.
            scrolling = false;
        }
        return scrolling;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) { return p instanceof LayoutParams; }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) { return new LayoutParams(getContext(), attrs); }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) { return new LayoutParams(p); }
}
