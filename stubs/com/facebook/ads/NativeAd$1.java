// Stand-in for the listener Audience Network's NativeAd gives its ad controller (javac's name for it, NativeAd$1).
package com.facebook.ads;

import java.util.EnumSet;

public final class NativeAd$1 implements com.facebook.ads.internal.a_2.Listener {
    private final NativeAd ad;

    public NativeAd$1(NativeAd ad, EnumSet<NativeAd.MediaCacheFlag> cacheFlags) {
        this.ad = ad;
    }

    @Override
    public void a(a_2 error) {
        // Only errors reach the listener; loads never succeed.
        if (!ad.destroyed && ad.d_3 != null) ad.d_3.a(error);
    }
}
