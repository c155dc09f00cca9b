// Stand-in for androidx's RecyclerView: the first version's stand-in (android.support.v7.widget.RecyclerView) does the
// work; this adds the androidx names (Adapter, ViewHolder, ItemDecoration with their real member names).
// LayoutManager and the rest are the inherited member types.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerView extends android.support.v7.widget.RecyclerView {
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract static class Adapter<VH extends ViewHolder> extends a {
        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        @Override
        public final int a() {
            return getItemCount();
        }

        @Override
        public final x a(ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public final void a(x holder, int position) {
            onBindViewHolder((VH) holder, position);
        }

        public final void notifyDataSetChanged() {
            d.b();
        }

        public final void notifyItemChanged(int position) {
            d(position);
        }
    }

    public abstract static class ViewHolder extends x {
        public final View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return e();
        }
    }

    /** What a decoration is told about the list; this stand-in has nothing more to say. */
    public static class State {
    }

    public abstract static class ItemDecoration extends h {
        /**
         * Every decoration gets this one empty State in this stub, where androidx's RecyclerView
         * passes the list's own State with its item count and layout details.
         */
        private static final State STATE = new State();

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.setEmpty();
        }

        public void onDrawOver(Canvas canvas, RecyclerView parent, State state) {
        }

        @Override
        public final void a(Rect outRect, View view, android.support.v7.widget.RecyclerView parent) {
            getItemOffsets(outRect, view, (RecyclerView) parent, STATE);
        }

        @Override
        public final void b(Canvas canvas, android.support.v7.widget.RecyclerView parent) {
            onDrawOver(canvas, (RecyclerView) parent, STATE);
        }
    }

    public void addItemDecoration(ItemDecoration decoration) {
        b(decoration);
    }

    public int getChildAdapterPosition(View child) {
        return e(child);
    }
}
