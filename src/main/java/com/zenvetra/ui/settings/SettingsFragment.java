/*
 * Builds the settings screen. onCreatePreferences creates sharedPref, inflates R.xml.settings
 * against the manager in d0_3 and, when a rootKey is given, narrows to that sub-screen. It then
 * assigns the chosen screen to pm.g, fills the boost priority and threshold controls from stored
 * values, and attaches PreferenceListener instances with indexes 0 to 4 to five preferences.
 * onViewCreated only sets the background colour. z dismisses a "dialog_inquiry" DialogFragment if
 * one is found, logs any failure, and then sets L.
 */
package com.zenvetra.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.DropDownPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceInflater;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;

import com.zenvetra.R;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import listeners.PreferenceListener;

import logging.Logger;

import prefs.AppPreferences;

import ra.e_2;

import store.PreferenceStore;

public final class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Assigned in onCreatePreferences. The priority and threshold blocks throw
     * UninitializedPropertyAccessException if it is still unset.
     */
    public AppPreferences sharedPref;


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        Resources resources = getResources();
        // The view background is set from colorContentBackground.
        view.setBackgroundColor(resources.getColor(R.color.colorContentBackground, null));
    }

    @Override
    public final void onCreatePreferences(String rootKey) {
        Logger.trace();
        sharedPref = new AppPreferences(requireContext());
        PreferenceManager preferenceManager = d0_3;
        // d0_3 must already be set, which the message ties to super.onCreate having run.
        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }

        // Inflates the settings screen from XML and attaches it to the preference manager.
        Context context = requireContext();
        // e stays true only while the XML is inflated and attached, and is reset below.
        preferenceManager.e = true;
        PreferenceInflater inflater = new PreferenceInflater(context, preferenceManager);
        XmlResourceParser xml = context.getResources().getXml(R.xml.settings);
        PreferenceGroup group;
        try {
            // The parser is closed in the finally block, even if inflate throws.
            group = inflater.inflate(xml);
        } finally {
            xml.close();
        }
        // This cast requires the root element of the settings XML to be a PreferenceScreen.
        PreferenceScreen screen = (PreferenceScreen) group;
        Preference preference = screen;
        preference.k(preferenceManager);
        SharedPreferences.Editor editor = preferenceManager.d;
        // Any pending editor in d is applied before e is reset.
        if (editor != null) {
            editor.apply();
        }
        preferenceManager.e = false;

        // Without a rootKey the inflated root is used. With one, x(rootKey) must return a
        // PreferenceScreen; for example, a key that resolves to a plain Preference throws with
        // that key in the message.
        if (rootKey != null) {
            preference = screen.x(rootKey);
            if (!(preference instanceof PreferenceScreen)) {
                throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
            }
        }

        PreferenceScreen preferenceScreen = (PreferenceScreen) preference;
        PreferenceManager pm = d0_3;
        PreferenceGroup currentScreen = pm.g;
        boolean changed;
        // Only a different screen replaces the current one, and the old screen has n() called
        // first. The same screen leaves changed false, so nothing is posted.
        if (preferenceScreen != currentScreen) {
            if (currentScreen != null) {
                currentScreen.n();
            }
            pm.g = preferenceScreen;
            changed = true;
        } else {
            changed = false;
        }

        // Message 1 is sent only if none is already queued on i0, so repeated changes leave at
        // most one pending.
        if (changed && preferenceScreen != null) {
            f0 = true;
            if (g0) {
                Handler vHandler = i0;
                if (!vHandler.hasMessages(1)) {
                    vHandler.obtainMessage(1).sendToTarget();
                }
            }
        }

        Preference boostWhiteList = findPreference("boost_white_list");
        if (boostWhiteList != null) {
            boostWhiteList.o = new PreferenceListener(this, 0);
        }

        Preference regularlyPriority = findPreference("boost_regularly_priority");
        // Only a DropDownPreference under this key is filled; any other type is skipped.
        ListPreference priorityPreference = regularlyPriority instanceof DropDownPreference ? (DropDownPreference) regularlyPriority : null;
        if (priorityPreference != null) {
            AppPreferences preferences = sharedPref;
            if (preferences == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPref");
                throw null;
            }
            // The stored priority is passed as text; for example, priority 2 becomes "2".
            priorityPreference.z(String.valueOf(preferences.getBoostPriority()));
        }

        Preference regularlyThreshold = findPreference("boost_regularly_threshold");
        SeekBarPreference seekBarPreference = regularlyThreshold instanceof SeekBarPreference ? (SeekBarPreference) regularlyThreshold : null;
        if (seekBarPreference != null) {
            PreferenceStore preferenceStore = sharedPref;
            if (preferenceStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPref");
                throw null;
            }
            // The threshold is read straight from the underlying SharedPreferences and defaults to
            // 70 when unset.
            seekBarPreference.x(((SharedPreferences) preferenceStore.preferences)
                            .getInt("boost_regularly_threshold", 70),
                    true);
        }

        Preference importantPerformance = findPreference("important_performance");
        if (importantPerformance != null) {
            // Like boost_white_list, this listener goes into field o; the three my_games
            // preferences below use field n instead.
            importantPerformance.o = new PreferenceListener(this, 1);
        }

        Preference boostCount = findPreference("my_games_boost_count");
        if (boostCount != null) {
            boostCount.n = new PreferenceListener(this, 2);
        }

        Preference autoSort = findPreference("my_games_auto_sort");
        if (autoSort != null) {
            autoSort.n = new PreferenceListener(this, 3);
        }

        Preference notifyLoginPoint = findPreference("my_games_notify_login_point");
        if (notifyLoginPoint != null) {
            notifyLoginPoint.n = new PreferenceListener(this, 4);
        }
    }

    // Dismisses a still shown inquiry dialog before completing the lifecycle callback.
    @Override
    public final void z() {
        Logger.trace();
        FragmentActivity activity = getActivity();
        // The labelled block lets a missing dialog skip straight to setting L.
        dismiss: {
            if (activity != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(fragmentManager, "getSupportFragmentManager(...)");
                Object result;
                // Any throwable from the lookup or from V becomes a failure result. The result is
                // then passed to e_2.a, and any non-null return is logged instead of being thrown.
                try {
                    Fragment fragment = fragmentManager.findFragmentByTag("dialog_inquiry");
                    DialogFragment dialog = fragment instanceof DialogFragment ? (DialogFragment) fragment : null;
                    if (dialog == null) {
                        break dismiss;
                    }
                    dialog.V(false, false);
                    result = Unit.INSTANCE;
                } catch (Throwable e) {
                    result = ResultKt.createFailure(e);
                }

                Throwable error = e_2.a(result);
                if (error != null) {
                    Logger.logError(error);
                }
            }
        }
        // L is set in every case: no activity, no dialog, a successful dismissal or a logged
        // failure.
        L = true;
    }

}
