// Stand-in for the support library's DiffUtil under its real name; the diff is android.support.v7.g.c.
package android.support.v7.util;

import android.support.v7.g.c;
import android.support.v7.g.c_2;
import android.support.v7.widget.RecyclerView;

public class DiffUtil {
    public static DiffResult calculateDiff(c_2.a_2 callback) { return new DiffResult(callback); }

    public static class DiffResult extends c.b {
        DiffResult(c_2.a_2 callback) { super(callback); }

        public void dispatchUpdatesTo(RecyclerView.Adapter adapter) { a(adapter); }
    }
}
