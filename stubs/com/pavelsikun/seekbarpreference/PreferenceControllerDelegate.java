package com.pavelsikun.seekbarpreference;

// Stand-in for pavelsikun's PreferenceControllerDelegate: the seek bar's range and current value (d_3).
public class PreferenceControllerDelegate {
    private final SeekBarPreferenceCompat preference;
    final int min, max;
    /** current value */
    public int d_3;

    PreferenceControllerDelegate(SeekBarPreferenceCompat preference, int min, int max) {
        this.preference = preference;
        this.min = min;
        this.max = max;
        d_3 = min;
    }

    /** setCurrentValue: clamps, asks the change listener, then keeps and persists the value. */
    public void b(int value) {
        value = Math.max(min, Math.min(max, value));
        if (!preference.callChangeListener(value)) return;
        d_3 = value;
        preference.b(value);
    }
}
