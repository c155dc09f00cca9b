// Stand-in for androidx's GridLayoutManager, with the one-argument (spanCount) constructor its caller uses;
// the first version's stand-in (android.support.v7.widget.GridLayoutManager) lays out the grid.
package androidx.recyclerview.widget;

public class GridLayoutManager extends android.support.v7.widget.GridLayoutManager {
    public GridLayoutManager(int spanCount) {
        // No context reaches the layout manager here, where androidx's constructors take one.
        super(null, spanCount);
    }
}
