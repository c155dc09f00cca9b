// Stand-in for the support library's ItemTouchHelper under its real name; the engine is android.support.v7.widget.a.a.
package android.support.v7.widget.helper;

import android.support.v7.widget.RecyclerView;

public class ItemTouchHelper extends android.support.v7.widget.a.a {
    public ItemTouchHelper(Callback callback) {
        super(callback);
    }

    public void attachToRecyclerView(RecyclerView list) { a(list); }

    /** a(ViewHolder) = getMovementFlags, a(ViewHolder,ViewHolder) = onMove. */
    public abstract static class Callback extends android.support.v7.widget.a.CallbackHolder.a {
        /**
         * Unlike the library's getMovementFlags and onMove, these take no RecyclerView, and there
         * is no onSwiped to implement.
         */
        public abstract int a(RecyclerView.ViewHolder holder);
        public abstract boolean a(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);
        public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) { super.a(holder, actionState); }
        public void clearView(RecyclerView list, RecyclerView.ViewHolder holder) { super.b(list, holder); }

        @Override
        public final int a(RecyclerView.x holder) { return a((RecyclerView.ViewHolder) holder); }

        @Override
        public final boolean a(RecyclerView.x source, RecyclerView.x target) {
            return a((RecyclerView.ViewHolder) source, (RecyclerView.ViewHolder) target);
        }

        @Override
        public final void a(RecyclerView.x holder, int actionState) { onSelectedChanged((RecyclerView.ViewHolder) holder, actionState); }

        @Override
        public final void b(RecyclerView list, RecyclerView.x holder) { clearView(list, (RecyclerView.ViewHolder) holder); }
    }
}
