package d0;

import android.util.TypedValue;

// Stand-in for androidx's ResourcesCompat (obfuscated name d0.p_2): a = its per-thread TypedValue.
public final class p_2 {
    public static final ThreadLocal<TypedValue> a = new ThreadLocal<>();

    private p_2() {
    }
}
