/*
 * Wraps one support-library RecyclerView adapter in a final field so it can be passed along.
 */
package holders;

import android.support.v7.widget.RecyclerView;

/**
 * What a grid tap hands the screen with the item: the grid's adapter.
 */
public class ItemHolder {
    public final RecyclerView.Adapter adapter;

    public ItemHolder(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }
}
