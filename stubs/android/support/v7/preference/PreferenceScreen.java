package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

// Stand-in for the support library's PreferenceScreen: the root of a preference hierarchy.
public class PreferenceScreen extends PreferenceGroup {
    public PreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
