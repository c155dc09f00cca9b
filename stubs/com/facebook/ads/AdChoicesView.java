// Stand-in for Audience Network's AdChoicesView: the AdChoices mark of a served ad.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdChoicesView extends RelativeLayout {
    public AdChoicesView(Context context) {
        super(context);
    }

    public AdChoicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdChoicesView(Context context, NativeAd ad) {
        // Ignores the ad; no AdChoices icon is added.
        super(context);
    }
}
