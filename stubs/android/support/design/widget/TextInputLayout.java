/*
 * Unlike the library class, no floating hint is drawn; only an error line is appended under the
 * field.
 */
package android.support.design.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

// Stand-in for the design library's TextInputLayout: a vertical container that shows an error line under its field.
public class TextInputLayout extends LinearLayout {
    private TextView error;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** An empty or null text clears the error. */
    public void setError(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            if (error != null) error.setVisibility(GONE);
            return;
        }
        if (error == null) {
            error = new TextView(getContext());
            error.setTextColor(0xFFD32F2F);
            error.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            addView(error);
        }
        error.setText(text);
        error.setVisibility(VISIBLE);
    }
}
