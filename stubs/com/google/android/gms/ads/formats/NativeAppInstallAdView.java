// Stand-in for AdMob's legacy NativeAppInstallAdView.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These setters have empty bodies in this stub, while the library's ad view keeps each given
     * view as that asset's view of the ad.
     */
    public void setStoreView(View view) {
    }

    public void setIconView(View view) {
    }

    public void setStarRatingView(View view) {
    }
}
