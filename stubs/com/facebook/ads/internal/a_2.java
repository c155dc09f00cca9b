// Stand-in for Audience Network's ad controller (short name): asks no server; every load answers "no fill".
package com.facebook.ads.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class a_2 {
    private static final int NO_FILL = 1001;
    private Listener listener;

    /**
     * All arguments are ignored, and nothing is requested from a server.
     */
    public a_2(Context context, String placementId, com.facebook.ads.internal.n.d template,
            com.facebook.ads.internal.o.a_2 placement, Object adSize, int adsCount) {
    }

    public void a(Listener listener) {
        this.listener = listener;
    }

    /** loadAd: the listener hears on the main thread that no ad was found. */
    public void b() {
        Listener current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(() -> current.a(new com.facebook.ads.a_2(NO_FILL, "No fill")));
        }
    }

    public interface Listener {
        /** onError */
        void a(com.facebook.ads.a_2 error);
    }
}
