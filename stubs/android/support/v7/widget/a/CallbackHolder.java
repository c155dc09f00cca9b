// Part of the ItemTouchHelper stand-in: carries the callback `a` so that android.support.v7.widget.a.a.a
// (a member class named like its enclosing class) resolves by inheritance.
package android.support.v7.widget.a;

import android.support.v7.widget.RecyclerView;

public interface CallbackHolder {
    /** ItemTouchHelper.Callback: a(x) = getMovementFlags, a(x,x) = onMove, a(x,int) = onSelectedChanged, b = clearView. */
    abstract class a {
        public abstract int a(RecyclerView.x holder);
        public abstract boolean a(RecyclerView.x source, RecyclerView.x target);
        public void a(RecyclerView.x holder, int actionState) {}
        public void b(RecyclerView view, RecyclerView.x holder) {
            holder.c.setTranslationX(0);
            holder.c.setTranslationY(0);
            // Resets translationZ, which select raises; the library instead restores the item's
            // saved elevation.
            holder.c.setTranslationZ(0);
        }
    }
}
