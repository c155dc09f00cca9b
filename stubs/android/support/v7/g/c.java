// Stand-in for the support library's DiffUtil (short name): b(..) = calculateDiff, b = DiffResult.
package android.support.v7.g;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

public class c {
    /**
     * Moves are never detected: a moved item comes out as a removal and an insertion, where
     * calculateDiff reports a move.
     */
    public static b b(c_2.a_2 callback) { return new b(callback); }

    /** DiffResult: a longest common subsequence of equal items; a(adapter) = dispatchUpdatesTo. */
    public static class b {
        private final int oldSize, newSize;
        private final ArrayList<int[]> matches = new ArrayList<>(); // {old, new, contents same ? 1 : 0}

        /** Everything is asked of the callback here, while it still sees the old list. */
        protected b(c_2.a_2 callback) {
            oldSize = callback.a();
            newSize = callback.b();
            int[][] lcs = new int[oldSize + 1][newSize + 1];
            boolean[][] same = new boolean[oldSize][newSize];
            for (int i = oldSize - 1; i >= 0; i--) {
                for (int j = newSize - 1; j >= 0; j--) {
                    // areItemsTheSame is asked for every old and new pair, with old times new
                    // memory; DiffUtil's Myers search asks far fewer.
                    same[i][j] = callback.a(i, j);
                    lcs[i][j] = same[i][j] ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
                }
            }
            for (int i = 0, j = 0; i < oldSize && j < newSize; ) {
                if (same[i][j] && lcs[i][j] == lcs[i + 1][j + 1] + 1) {
                    matches.add(new int[] {i, j, callback.b(i, j) ? 1 : 0});
                    i++;
                    j++;
                } else if (lcs[i + 1][j] >= lcs[i][j + 1]) {
                    i++;
                } else {
                    j++;
                }
            }
        }

        /** Sends removals, insertions and changes to the adapter, from the end so positions stay valid. */
        public void a(RecyclerView.a adapter) {
            int oldEnd = oldSize, newEnd = newSize;
            for (int k = matches.size() - 1; k >= -1; k--) {
                int[] m = k < 0 ? new int[] {-1, -1, 1} : matches.get(k);
                if (oldEnd - m[0] > 1) adapter.d.notifyItemRangeRemoved(m[0] + 1, oldEnd - m[0] - 1);
                if (newEnd - m[1] > 1) adapter.d.notifyItemRangeInserted(m[0] + 1, newEnd - m[1] - 1);
                if (m[2] == 0) adapter.d.notifyItemRangeChanged(m[0], 1);
                oldEnd = m[0];
                newEnd = m[1];
            }
        }
    }
}
