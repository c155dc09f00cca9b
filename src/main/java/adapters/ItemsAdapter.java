/*
 * RecyclerView adapter that hands counting, row creation and binding to an AppListAdapter built
 * from the given items, and wraps each row it returns in a Holder. The public fields are copied
 * into the delegate on every create or bind. A change to them therefore reaches the rows bound
 * after it, without a new delegate. The owner must set them before the list is attached.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvetra.AppListAdapter;

import java.util.ArrayList;

/**
 * The rows of the items screen, bound by the first version's AppListAdapter. The owner sets the
 * layout, click listener, icon size and tints before the rows are bound.
 */
public final class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.Holder> {
    public int itemLayoutId;
    public View.OnClickListener itemClickListener;
    public int iconSize;
    public int iconColor;
    public int accentColor;
    private final AppListAdapter rows;

    /** A row: the first version's holder of the same view. */
    public static final class Holder extends RecyclerView.ViewHolder {
        final android.support.v7.widget.RecyclerView.x row;

        Holder(android.support.v7.widget.RecyclerView.x row) {
            super(row.c);
            this.row = row;
        }
    }

    public ItemsAdapter(Activity activity, String densityBucket, String tag, ArrayList items) {
        rows = new AppListAdapter(activity.getLayoutInflater(), densityBucket, tag, items);
    }

    @Override
    public final int getItemCount() {
        return rows.a();
    }

    @Override
    public final Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout id is pushed just before each row is created, so the delegate builds rows
        // from whatever itemLayoutId holds at that moment.
        rows.layoutId = itemLayoutId;
        return new Holder(rows.a(parent, viewType));
    }

    @Override
    public final void onBindViewHolder(Holder holder, int position) {
        // Listener, size and both tints are copied on every bind rather than once, so later
        // changes to the fields apply to rows bound from then on.
        rows.clickListener = itemClickListener;
        rows.iconSize = iconSize;
        rows.iconTint = iconColor;
        rows.actionTint = accentColor;
        rows.a(holder.row, position);
    }
}
