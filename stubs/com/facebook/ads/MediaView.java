// Stand-in for Audience Network's MediaView: the area a served ad's media shows in.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty: no ad media is ever shown.
     */
    public void setNativeAd(NativeAd ad) {
    }
}
