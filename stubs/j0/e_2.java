package j0;

import android.os.Bundle;

// Stand-in for androidx's BundleCompat.Api33Impl (obfuscated name j0.e_2).
public final class e_2 {
    private e_2() {
    }

    /** getParcelable(key, class) */
    public static <T> T a(Bundle bundle, String key, Class<T> cls) {
        return bundle.getParcelable(key, cls);
    }
}
