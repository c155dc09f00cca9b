// Stand-in for AdMob's VideoOptions and its Builder (short field names).
package com.google.android.gms.ads;

public final class VideoOptions {
    final boolean startMuted;

    public VideoOptions(Builder builder) {
        startMuted = builder.a;
    }

    public static final class Builder {
        /** Start muted. */
        public boolean a;
    }
}
