// Stand-in for the support library's GridLayoutManager: vertical grid, every item one span (real and obfuscated names).
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    /** SpanSizeLookup (obfuscated name); the app's lookups keep the default of one span per item. */
    public abstract static class c {}

    public abstract static class SpanSizeLookup extends c {}

    public c g;

    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        spans = spanCount;
    }
}
