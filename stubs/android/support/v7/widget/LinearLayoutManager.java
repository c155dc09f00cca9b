// Stand-in for the support library's LinearLayoutManager: a single row or column (RecyclerView does the layout).
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = RecyclerView.VERTICAL;

    /**
     * reverseLayout is ignored, unlike the support library.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        orient = orientation;
    }
}
