package android.support.v4.h;

// Stand-in for the support library's Pair (short name j).
public class j<F, S> {
    /**
     * Unlike Pair, no equals or hashCode, so pairs compare by identity.
     */
    public final F a;
    public final S b;

    public j(F first, S second) {
        a = first;
        b = second;
    }
}
