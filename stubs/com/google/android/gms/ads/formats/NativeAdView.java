// Stand-in for AdMob's legacy NativeAdView: a frame holding a served ad's views. The asset views only
// matter for tracking a served ad's clicks, and no ad is ever served, so the setters keep nothing.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setMediaView(MediaView view) {
    }

    public void setImageView(View view) {
    }

    /**
     * Keeps nothing, where the library registers the ad with this view to track impressions and
     * clicks.
     */
    public void setNativeAd(NativeAd ad) {
    }

    /** destroy */
    public void a() {
    }
}
