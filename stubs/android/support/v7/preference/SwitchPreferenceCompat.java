package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

// Stand-in for the support library's SwitchPreferenceCompat: a boolean toggled by a click on its row.
public class SwitchPreferenceCompat extends Preference {
    private boolean checked;

    public SwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(String value) {
        return Boolean.valueOf(value);
    }

    @Override
    protected void onSetInitialValue(Object value) {
        checked = (Boolean) value;
    }

    @Override
    protected void onClick() {
        boolean value = !checked;
        if (!callChangeListener(value)) return;
        checked = value;
        persist(value);
        notifyChanged();
    }

    @Override
    protected View onCreateWidget(Context context) {
        // A framework Switch made in code, not the support library's SwitchCompat from a layout.
        Switch widget = new Switch(context);
        widget.setChecked(checked);
        widget.setClickable(false);
        widget.setFocusable(false);
        return widget;
    }
}
