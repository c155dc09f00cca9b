package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// Stand-in for androidx's AppCompatImageView: the framework ImageView.
public class AppCompatImageView extends ImageView {
    /**
     * No support tint handling, unlike the library's image view.
     */
    public AppCompatImageView(Context context) {
        super(context);
    }

    public AppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
