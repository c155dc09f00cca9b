// Stand-in for the support library's GridLayoutManager: vertical grid, every item one span (real and short names).
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    /** SpanSizeLookup (short name): a(position) = getSpanSize; the app's lookups give one span per item. */
    public abstract static class c {
        public abstract int a(int position);
    }

    public abstract static class SpanSizeLookup extends c {
        public abstract int getSpanSize(int position);

        @Override
        public final int a(int position) { return getSpanSize(position); }
    }

    /**
     * Never read by the layout: each item takes one span, unlike the support library.
     */
    public c g;

    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        spans = spanCount;
    }
}
