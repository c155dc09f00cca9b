// Stand-in for AdMob's NativeAdOptions and its Builder (short field names); nothing is loaded with them.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        /** Return image URLs only. */
        public boolean a;
        /** Request several images. */
        public boolean c;
        public VideoOptions d;
        /** AdChoices corner. */
        public int e;

        public NativeAdOptions build() {
            // Drops every builder field, where the library's options carry them to the loader.
            return new NativeAdOptions();
        }
    }
}
