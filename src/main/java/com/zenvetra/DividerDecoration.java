/*
 * Draws divider lines over a RecyclerView laid out in a fixed number of columns: vertical lines
 * between columns, horizontal lines between rows, and optional lines along the top and bottom
 * edges. The constructor sets up one rounded, anti-aliased paint from the divider colour and
 * stroke-width resources. The drawing method then reads only the children currently attached to
 * the parent.
 */
package com.zenvetra;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint;
    private int columns;
    private boolean topEdge;
    private boolean bottomEdge;

    public DividerDecoration(final Resources resources, final int columnCount,
                      final boolean isTopVisible, final boolean isBottomVisible) {
        super();
        AppUtils.logCaller();
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(android.support.v4.a.a.b_2.a(resources, R.color.colorDivider));
        paint.setStrokeWidth(resources.getDimensionPixelSize(R.dimen.divider_stroke_width));
        paint.setAntiAlias(true);
        columns = columnCount;
        topEdge = isTopVisible;
        bottomEdge = isBottomVisible;
    }

    @Override
    public final void b(final Canvas canvas, final RecyclerView parent) {
        final int height = parent.getHeight() - parent.getPaddingBottom();
        final int size = parent.getChildCount();
        final int last = columns - 1;
        // draw vertical lines between columns
        int top = 0;
        // Only the first row's children are measured, each at its right edge plus its margin, and
        // the last column gets no line. With 3 columns and 7 children, lines are drawn after
        // children 0 and 1.
        for (int i = 0; (i < columns) && (i < size) && (i != last); ++i) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final float offset = child.getRight() + params.rightMargin;
            canvas.drawLine(offset, top, offset, height, paint);
        }
        // draw horizontal lines between rows
        final int offsetLeft = parent.getPaddingLeft();
        final int offsetRight = parent.getWidth() - parent.getPaddingRight();
        if (topEdge) {
            top = 1;
            canvas.drawLine(offsetLeft, top, offsetRight, top, paint);
        }
        // Draws one line fewer than the number of rows, each below the first child of a row. For
        // example, 7 children in 3 columns give ceil(7/3) - 1 = 2 lines, under children 0 and 3.
        final int rows = (int) Math.ceil(((float) size) / columns) - 1;
        for (int i = 0; i < rows; ++i) {
            final int index = columns * i;
            if (index >= size) {
                break;
            }
            final View child = parent.getChildAt(index);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final float offset = child.getBottom() + params.bottomMargin;
            canvas.drawLine(offsetLeft, offset, offsetRight, offset, paint);
        }
        if (bottomEdge) {
            // Drawn one pixel above the bottom of the content area, which is the height minus the
            // bottom padding.
            final float offset = height - 1;
            canvas.drawLine(offsetLeft, offset, offsetRight, offset, paint);
        }
    }

}
