/*
 * The library reads its own msbp_ attributes for the range and adds a step interval, a unit label
 * and a value-entry dialog; this stub reads only min and max and shows just a seek bar and a value
 * label.
 */
package com.pavelsikun.seekbarpreference;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

// Stand-in for pavelsikun's SeekBarPreferenceCompat: an int in [android:min, android:max] (0..100 by default) set
// with a seek bar under the title; field a = its controller.
public class SeekBarPreferenceCompat extends Preference {
    public final PreferenceControllerDelegate a;

    public SeekBarPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        String min = string(context, attrs, "min"), max = string(context, attrs, "max");
        a = new PreferenceControllerDelegate(this, min == null ? 0 : Integer.parseInt(min),
                max == null ? 100 : Integer.parseInt(max));
    }

    @Override
    protected Object onGetDefaultValue(String value) {
        return Integer.valueOf(value);
    }

    @Override
    protected void onSetInitialValue(Object value) {
        a.d_3 = Math.max(a.min, Math.min(a.max, (Integer) value));
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout row = (LinearLayout) super.onCreateView(parent);
        Context context = parent.getContext();
        LinearLayout line = new LinearLayout(context);
        line.setGravity(Gravity.CENTER_VERTICAL);
        final TextView value = new TextView(context);
        value.setText(String.valueOf(a.d_3));
        SeekBar bar = new SeekBar(context);
        bar.setMax(a.max - a.min);
        bar.setProgress(a.d_3 - a.min);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                value.setText(String.valueOf(a.min + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                a.b(a.min + seekBar.getProgress());
                notifyChanged();
            }
        });
        line.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        line.addView(value);
        ((LinearLayout) row.getChildAt(0)).addView(line);
        return row;
    }
}
