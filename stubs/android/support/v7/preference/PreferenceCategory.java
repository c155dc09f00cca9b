/*
 * Builds its header row in code with fixed padding, text size and accent color, where the support
 * library inflates the category's layout resource.
 */
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

// Stand-in for the support library's PreferenceCategory: a titled section; its children follow its header row.
public class PreferenceCategory extends PreferenceGroup {
    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        Context context = parent.getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        TextView header = new TextView(context);
        header.setPadding((int) (16 * dp), (int) (16 * dp), (int) (16 * dp), (int) (8 * dp));
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        TypedValue accent = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)) header.setTextColor(accent.data);
        header.setText(title);
        return header;
    }
}
