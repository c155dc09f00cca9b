// Stand-in for AdMob's legacy NativeContentAdView.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These setters have empty bodies here, while the library's ad view keeps each given view as
     * that asset's view of the ad.
     */
    public void setAdvertiserView(View view) {
    }

    public void setLogoView(View view) {
    }
}
