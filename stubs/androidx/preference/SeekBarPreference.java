package androidx.preference;

import com.pavelsikun.seekbarpreference.SeekBarPreferenceCompat;

// Stand-in for androidx's SeekBarPreference: an int set with a seek bar, on the seek bar stand-in.
public class SeekBarPreference extends Preference {
    public SeekBarPreference(SeekBarPreferenceCompat row) {
        super(row);
    }

    /** setValueInternal(value, notifyChanged): clamped to the range and kept; the row shows it when notifying. */
    public void x(int value, boolean notifyChanged) {
        ((SeekBarPreferenceCompat) row).a.b(value);
        if (notifyChanged) row.notifyChanged();
    }
}
