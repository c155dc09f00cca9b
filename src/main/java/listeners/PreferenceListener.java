/*
 * One class serves both listener types, with the kind fixed per preference. Each call first logs
 * the kind and does nothing more while App.getInstance is null. Both methods always return true,
 * so clicks count as handled and every change is accepted.
 */
package listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.preference.Preference;

import com.zenvetra.App;
import com.zenvetra.AppUtils;
import com.zenvetra.InquiryDialog;
import com.zenvetra.R;
import com.zenvetra.Settings;
import com.zenvetra.ui.settings.SettingsFragment;

/**
 * The settings screen's preference listeners (as the first version's Settings). Clicks: 0 opens
 * the white list, 1 renews the icons. Changes: 2 and 4 renew My games, 3 also stores whether the
 * games are sorted by hand.
 */
public final class PreferenceListener implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {
    /**
     * Started by class name through setClassName, so this class needs no compile-time reference to
     * that activity.
     */
    static final String WHITE_LIST_ACTIVITY = "com.zenvetra.ui.whitelist.WhiteListActivity";
    private final SettingsFragment fragment;
    private final int kind;

    public PreferenceListener(SettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AppUtils.logValue(kind);
        App application = App.getInstance();
        if (application == null) {
            return true;
        }
        if (kind == 1) {
            // The notification icon size depends on this setting.
            App.updateIconTimestamp();
            return true;
        }
        // Every click kind other than 1, 0 included, reaches this launch path.
        final Activity activity = fragment.getActivity();
        if (AppUtils.isActivityGone(activity)) {
            return true;
        }
        Intent intent = new Intent().setClassName(application, WHITE_LIST_ACTIVITY);
        // On a failed launch, the container view, the failure text and a click handler go to
        // bindInquiryButton; the handler opens the inquiry dialog only while the activity is
        // alive.
        if (!AppUtils.startActivitySafe(activity, intent)) {
            InquiryDialog.bindInquiryButton(activity.findViewById(R.id.container), R.string.failed_launch,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!AppUtils.isActivityGone(activity)) {
                                InquiryDialog.showInquiryDialog(activity);
                            }
                        }
                    });
        }
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        AppUtils.logValue(kind);
        App application = App.getInstance();
        if (application == null) {
            return true;
        }
        if (kind == 3) {
            // "off" marks the games as manually sorted; any other value clears that flag.
            AppUtils.getPrefsEditor(application).putBoolean("manual_sorted_games", "off".equals(newValue)).apply();
        }
        // Every change kind asks for renewal, and kind 3 does so after its flag is written, so the
        // renewal reads the new flag.
        Settings.requestRenewal(application);
        return true;
    }
}
