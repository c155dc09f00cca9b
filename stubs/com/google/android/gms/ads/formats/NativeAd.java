// Stand-in for AdMob's legacy NativeAd and NativeAd.Image; no ad is ever served, so there are no instances.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
