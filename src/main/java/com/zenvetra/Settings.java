/*
 * Settings fragment plus static readers for the default shared preferences. Each reader returns a
 * fixed value when App.getInstance() is null, and otherwise returns the stored value or its
 * default. b(String) inflates R.xml.settings, installs the chosen screen and attaches listeners.
 * These listeners open the white list, refresh icons, and ask My games to renew when list-related
 * options change. p dismisses any inquiry dialog the white-list listener opened.
 */
package com.zenvetra;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.preference.DropDownPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pavelsikun.seekbarpreference.SeekBarPreferenceCompat;
import com.takisoft.fix.support.v7.preference.PreferenceFragmentCompatDividers;

public class Settings extends PreferenceFragmentCompatDividers {

    /**
     * Asks My games to renew its list; when no page handles it, the app cache time is reset
     * instead.
     */
    public static void requestRenewal(App application) {
        if (!AppUtils.CallbackRegistry.getInstance().dispatch(MyGamesPage.EVENT_RENEWAL, null, String.class)) {
            AppUtils.getPrefsEditor(application).putLong("cache_apps_cleared_at", 0L).apply();
        }
    }

    static boolean isMyGamesBoostCount() {
        App application = App.getInstance();
        if (null == application) return true;

        boolean boostCount = PreferenceManager.getDefaultSharedPreferences(application).getBoolean("my_games_boost_count", true);
        AppUtils.logValue(boostCount);

        return boostCount;
    }

    static boolean isBoostTimingLaunchMe() {
        App application = App.getInstance();
        if (null == application) return false;

        boolean boostTimingLaunchMe = PreferenceManager.getDefaultSharedPreferences(application).getBoolean("boost_timing_launch_me", false);
        AppUtils.logValue(boostTimingLaunchMe);

        return boostTimingLaunchMe;
    }

    static boolean isBoostTimingLaunchGame() {
        App application = App.getInstance();
        if (null == application) return true;

        boolean boostTimingLaunchGame = PreferenceManager.getDefaultSharedPreferences(application).getBoolean("boost_timing_launch_game", true);
        AppUtils.logValue(boostTimingLaunchGame);

        return boostTimingLaunchGame;
    }

    public static boolean isBoostRegularly() {
        App application = App.getInstance();
        // Without an application this returns true, even though the stored default is false.
        if (null == application) return true;

        boolean regular = PreferenceManager.getDefaultSharedPreferences(application).getBoolean("boost_regularly", false);
        AppUtils.logValue(regular);

        return regular;
    }

    static int getBoostRegularlyThreshold() {
        App application = App.getInstance();
        if (null == application) return 70;

        int threshold = PreferenceManager.getDefaultSharedPreferences(application).getInt("boost_regularly_threshold", 70);
        AppUtils.logValue(threshold);

        return threshold;
    }

    /**
     * The value is stored as a string and parsed here. Example: a stored "abc" throws
     * NumberFormatException, the preference is rewritten to "10" and 10 is returned.
     */
    public static int getBoostRegularlyPriority() {
        App application = App.getInstance();
        if (null == application) return 10;

        String value = PreferenceManager.getDefaultSharedPreferences(application).getString("boost_regularly_priority", "10");
        AppUtils.logValue(value);

        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException ignored) {
            // Reset it forcefully.
            AppUtils.getPrefsEditor(application).putString("boost_regularly_priority", "10").apply();
        }

        return 10;
    }

    public static boolean isNotificationStatusBar() {
        App application = App.getInstance();
        if (null == application) return true;

        boolean enabled = PreferenceManager.getDefaultSharedPreferences(application).getBoolean("notification_status_bar", true);
        AppUtils.logValue(enabled);

        return enabled;
    }

    static boolean isImportantPerformance() {
        App application = App.getInstance();
        if (null == application) return false;

        boolean important = PreferenceManager.getDefaultSharedPreferences(application).getBoolean("important_performance", false);
        AppUtils.logValue(important);

        return important;
    }

    static boolean isMyGamesNotifyLoginPoint() {
        App application = App.getInstance();
        if (null == application) return false;

        boolean enabled = PreferenceManager.getDefaultSharedPreferences(application).getBoolean("my_games_notify_login_point", false);
        AppUtils.logValue(enabled);

        return enabled;
    }

    /**
     * Paints the content background; d(261) is in the finally block, so it runs even when super.a
     * throws.
     */
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = super.a(inflater, container, savedInstanceState);
            if (view != null)
                view.setBackgroundColor(android.support.v4.a.a.b_2.a(k(), R.color.colorContentBackground));
            return view;
        } finally {
            d(261);
        }
    }

    @Override
    public final void b(String rootKey) {
        AppUtils.logCaller();

        // Precondition: a must already be set, so this has to run after super.onCreate.
        if (null == a) throw new RuntimeException("This should be called after super.onCreate.");

        PreferenceScreen screen = a.a(e, R.xml.settings, null);
        Preference preference = screen;
        // A root key selects a nested screen; a key that is not a PreferenceScreen is rejected.
        if (null != rootKey) {
            preference = screen.c(rootKey);
            if (!(preference instanceof PreferenceScreen))
                throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
        }

        PreferenceScreen preferenceScreen = (PreferenceScreen) preference;
        android.support.v7.preference.e manager = a;
        boolean result;
        // Swaps in the new screen only when it differs from the manager's current one, calling k()
        // on the old screen first; result records whether a swap happened.
        if (preferenceScreen != manager.c) {
            if (manager.c != null) manager.c.k();
            manager.c = preferenceScreen;
            result = true;
        } else {
            result = false;
        }
        if (result && preferenceScreen != null) {
            c = true;

            // Message 1 is sent only when d_3 holds and none is queued yet, so repeated calls do
            // not stack messages.
            if (d_3 && !f_3.hasMessages(1)) {
                f_3.obtainMessage(1).sendToTarget();
            }
        }

        Preference whiteListPreference = a("boost_white_list");
        whiteListPreference.n = new Preference.d() {
            // Returns true on every path; does nothing while L is set or the activity is gone.
            public boolean a() {
                AppUtils.logCaller();

                if (L) return true;

                App application = App.getInstance();
                if (null == application) return true;

                android.support.v4.app.h activity = j();
                if (AppUtils.isActivityGone(activity)) return true;

                boolean ret = AppUtils.startActivitySafe(activity, new Intent(application, WhiteListActivity.class));
                // If the white-list screen cannot start, an inquiry button showing failed_launch
                // is bound on the container view.
                if (!ret) {
                    AppUtils.logCaller();

                    // Fetches the activity again, because the failed start may have left it gone.
                    activity = j();
                    if (AppUtils.isActivityGone(activity)) return true;

                    InquiryDialog.bindInquiryButton(activity.findViewById(R.id.container), R.string.failed_launch, new View.OnClickListener() {
                        public void onClick(View v) {
                            AppUtils.logCaller();

                            android.support.v4.app.h activity = j();
                            if (AppUtils.isActivityGone(activity)) return;

                            // Replaces any open inquiry dialog with a new one.
                            AppUtils.dismissQuietly(dialog);
                            dialog = null;

                            dialog = InquiryDialog.showInquiryDialog(activity);
                        }
                    });
                }

                return true;
            }
        };

        DropDownPreference dropDownPreference = (DropDownPreference) a("boost_regularly_priority");
        // Shows the parsed priority, so a corrupt stored value appears as "10" once the getter has
        // reset it.
        dropDownPreference.a(String.valueOf(getBoostRegularlyPriority()));

        SeekBarPreferenceCompat seekBarPreferenceCompat = (SeekBarPreferenceCompat) a("boost_regularly_threshold");
        int threshold = getBoostRegularlyThreshold();
        // Seeds the seek bar from the stored threshold, 70 when unset.
        seekBarPreferenceCompat.a.b(threshold);
        seekBarPreferenceCompat.b(seekBarPreferenceCompat.a.d_3);

        preference = a("important_performance");
        preference.n = new Preference.d() {
            @Override
            public boolean a() {
                AppUtils.logCaller();

                App application = App.getInstance();
                if (null == application) return true;

                // showNotification chooses the icon size from this option; toggling it calls
                // App.updateIconTimestamp.
                App.updateIconTimestamp();

                return true;
            }
        };

        preference = a("my_games_boost_count");
        preference.m = new Preference.c_2() {
            public boolean a(Object newValue) {
                AppUtils.logCaller();

                App application = App.getInstance();
                if (null == application) return true;

                requestRenewal(application);

                return true;
            }
        };

        preference = a("my_games_auto_sort");
        preference.m = new Preference.c_2() {
            public boolean a(Object newValue) {
                AppUtils.logCaller();

                App application = App.getInstance();
                if (null == application) return true;

                // Auto-sort "off" stores manual_sorted_games as true, and any other value stores
                // false; a renewal is then requested.
                AppUtils.getPrefsEditor(application).putBoolean("manual_sorted_games", "off".equals(newValue)).apply();

                requestRenewal(application);

                return true;
            }
        };

        preference = a("my_games_notify_login_point");
        preference.m = new Preference.c_2() {
            public boolean a(Object newValue) {
                AppUtils.logCaller();

                App application = App.getInstance();
                if (null == application) return true;

                requestRenewal(application);

                return true;
            }
        };
    }

    /**
     * Holds the inquiry dialog opened from the white-list failure button.
     */
    android.support.v7.app.b_2 dialog = null;

    @Override
    public final void p() {
        AppUtils.logCaller();

        // Dismisses the dialog before super.p() runs.
        AppUtils.dismissQuietly(dialog);
        dialog = null;

        super.p();
    }
}
