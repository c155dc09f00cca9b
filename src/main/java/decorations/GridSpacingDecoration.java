/*
 * Draws over a RecyclerView's items by handing each onDrawOver pass, with its canvas and parent,
 * to one DividerDecoration built once from the resources, column count and edge flags.
 */
package decorations;

import android.content.res.Resources;
import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvetra.DividerDecoration;

/**
 * Grid lines over a list (the first version's DividerDecoration).
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final DividerDecoration divider;

    public GridSpacingDecoration(Resources resources, int columns, boolean topEdge, boolean bottomEdge) {
        divider = new DividerDecoration(resources, columns, topEdge, bottomEdge);
    }

    @Override
    public final void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        divider.b(canvas, parent);
    }
}
