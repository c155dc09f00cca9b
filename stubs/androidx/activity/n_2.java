package androidx.activity;

import android.content.pm.PackageManager;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

// Stand-in for R8's outlined API calls kept in androidx.activity (obfuscated name n_2).
public final class n_2 {
    private n_2() {
    }

    /** Registers the callback at the default priority. */
    public static void v(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    /** Package-info flags asking for meta data. */
    public static PackageManager.PackageInfoFlags g() {
        return PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA);
    }
}
