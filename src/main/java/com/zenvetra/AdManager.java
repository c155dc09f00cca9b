/*
 * Decides whether a named ad placement may show and runs a two-network native-ad waterfall for
 * each placement. shouldShowAd checks the local performance setting, the trial period, the
 * remote-config switch and a per-placement frequency cap, in that order. setupSlot inflates the
 * placement's view and shows a loading overlay. It queues one Facebook and one AdMob loader in
 * remote-config order and starts the first. A wrapped callback moves to the next loader on failure
 * and removes the overlay on success, final failure or close. AdSlotRegistry keeps each started
 * loader so that clearSlots can tear them all down.
 */
package com.zenvetra;

import android.content.res.Resources;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.google.android.gms.ads.MobileAds;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AdManager {
    static final String TAG = "e";

    AdManager() {
        AppUtils.logCaller();
    }

    static void initAds() {
        AppUtils.logCaller();

        final App app = App.getInstance();
        if (app == null) {
            return;
        }

        MobileAds.initialize(app, "ca-app-pub-0000000000000000~0000000000");
    }

    /**
     * A child already tagged loading_view in the group blocks a second insertion, so repeated
     * calls do not stack overlays. Views that are not ViewGroups are ignored.
     */
    private static void showLoadingView(final LayoutInflater inflater, final View view) {
        if (App.getInstance() != null && view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            if (group.findViewWithTag("loading_view") == null) {
                group.addView(inflater.inflate(R.layout.loading, group, false));
            }
        }
    }

    private static void hideLoadingView(final View view) {
        if (App.getInstance() != null && view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            final View loadingView = group.findViewWithTag("loading_view");
            if (loadingView != null) {
                group.removeView(loadingView);
            }
        }
    }

    /**
     * Only networks[0] is consulted. For the list ["fan", "admob"], AdMob is pushed first and
     * Facebook second, so the Facebook loader sits at the front and loads first. An empty list
     * queues nothing, and fillSlot then does nothing.
     */
    private static void queueLoaders(final WeakReference<LauncherActivity> activityRef, final AdSlot slot,
                                     final WeakReference<ViewGroup> containerRef, final AdCallback callback) {
        AppUtils.logCaller();

        final App app = App.getInstance();
        if (app != null) {
            final String[] networks = app.getWaterfalls(slot.name);
            if (networks.length <= 0) {
                return;
            }

            // Loaders are popped from the front, so the preferred network is pushed last.
            if ("fan".equals(networks[0])) {
                slot.pending.push(AdmobNativeAd.create(activityRef, slot, containerRef, callback));
                slot.pending.push(FacebookAdLoader.createFor(activityRef, slot, containerRef, callback));
                return;
            }
            // Any first entry other than "fan", for example "admob", leaves the AdMob loader at
            // the front.
            slot.pending.push(FacebookAdLoader.createFor(activityRef, slot, containerRef, callback));
            slot.pending.push(AdmobNativeAd.create(activityRef, slot, containerRef, callback));
        }
    }

    /**
     * Returns true only when ads are enabled remotely for this name and the frequency cap allows
     * it. Three cases return false first: the performance setting, a trial check that returns
     * true, and a missing app. Every path logs the reason or the result.
     */
    static boolean shouldShowAd(String name) {
        AppUtils.logValue(name);

        if (Settings.isImportantPerformance()) {
            return false;
        }

        final App app = App.getInstance();
        if (app == null) {
            return false;
        }

        String reason;
        if (app.checkCooldownForSetting("trial_started_at", "trial_expire_hours", 3600000L, false)) {
            reason = "trial";
        } else if (app.firebaseConfig.getBoolean(name + "_enabled")) {
            AppUtils.logCaller();

            final App configApp = App.getInstance();
            long capMinutes;
            if (configApp == null) {
                // Without an app there is no config to read, so the cap is treated as the largest
                // possible value.
                capMinutes = Long.MAX_VALUE;
            } else {
                final String capKey = name + "_frequency_cap_minute";
                // A missing key gets the same Long.MAX_VALUE default as the no-app case.
                capMinutes = configApp.firebaseConfig.getLongOrDefault(capKey, Long.MAX_VALUE);
            }

            String result;
            // A cap of zero or less switches the cap off: the ad shows every time and the shown-at
            // timestamp is never consulted.
            if (capMinutes <= 0L) {
                result = "show (no cap)";
                AppUtils.logValue(result);
                return true;
            }
            // The cap is counted in minutes and the unit passed is one minute in milliseconds, so
            // a cap of 30 means 30 minutes since the time stored under name_shown_at. A false
            // result from checkCooldown means the ad may show.
            if (!app.checkCooldown(name + "_shown_at", capMinutes, DateUtils.MINUTE_IN_MILLIS, true)) {
                result = "show";
                AppUtils.logValue(result);
                return true;
            }
            reason = "in cap";
        } else {
            reason = "disabled";
        }

        AppUtils.logValue(reason);
        return false;
    }

    static void warmUp() {
        AppUtils.logCaller();
    }

    /**
     * pending holds loaders not yet tried and is popped from the front. started holds loaders that
     * were started; clearSlots tears them down.
     */
    static final class AdSlot {
        final String name;
        final int stubId;
        final int containerId;
        final Deque<NativeAdBase> pending;
        final List<NativeAdBase> started;
        final boolean resizeMedia;
        final float aspectRatio;
        final float aspectRatioMin;
        final float aspectRatioMax;

        AdSlot(Resources res, String name, int stubId, int containerId, boolean resizeMedia) {
            AppUtils.logValue(name);

            this.name = name;

            this.stubId = stubId;
            this.containerId = containerId;

            this.pending = new ArrayDeque<>();
            this.started = new ArrayList<>();

            this.resizeMedia = resizeMedia;

            // The media aspect ratio, along with its lower and upper bounds, comes from string
            // resources parsed as floats, so every slot built from the same Resources gets the
            // same three values.
            aspectRatio = AppUtils.readFloatResource(res, R.string.ad_media_aspect_ratio_default);
            aspectRatioMin = AppUtils.readFloatResource(res, R.string.ad_media_aspect_ratio_min);
            aspectRatioMax = AppUtils.readFloatResource(res, R.string.ad_media_aspect_ratio_max);
        }
    }

    /**
     * Callers receive these events through the wrapper in setupSlot. onAdFailed reaches them only
     * after every queued loader has failed.
     */
    interface AdCallback {
        void onAdShown(AdSlot slot, ViewGroup container);

        void onAdFailed(AdSlot slot, ViewGroup container);

        void onAdClosed(AdSlot slot, ViewGroup container);
    }

    static final class AdSlotRegistry {
        /**
         * Slots are keyed by name and added only when fillSlot starts a loader, so clearSlots sees
         * only slots that have started at least one load. A second slot with the same name
         * replaces the first in the map.
         */
        final Map<String, AdSlot> slots = new HashMap<>();

        AdSlotRegistry() {
            AppUtils.logCaller();
        }

        /**
         * Clearing pending first stops any later failure from starting another loader. Each
         * started loader is then marked destroyed, loses its container reference, background job,
         * images and timer, and the started list is emptied.
         */
        final void clearSlots() {
            AppUtils.logCaller();

            for (final AdSlot slot : slots.values()) {
                slot.pending.clear();
                for (final NativeAdBase nativeAd : slot.started) {
                    AppUtils.logCaller();

                    nativeAd.destroyed = true;
                    nativeAd.refresh();
                    nativeAd.containerRef.clear();
                    // The field is overwritten with whatever cancelJob returns, so a later clear
                    // does not cancel the old job again.
                    nativeAd.pendingTask = AppUtils.cancelJob(nativeAd.pendingTask);
                    nativeAd.images.clear();
                    if (nativeAd.timer != null) {
                        nativeAd.timer.cancel();
                        nativeAd.timer = null;
                    }
                }
                slot.started.clear();
            }
        }

        /**
         * Pops the front loader, starts it and records it. If the app is gone after the pop, that
         * loader is discarded without being started or recorded.
         */
        final void fillSlot(final AdSlot slot) {
            if (slot.pending.size() == 0) {
                return;
            }

            final NativeAdBase nativeAd = slot.pending.pop();
            AppUtils.logValues(slot.name, nativeAd.network, nativeAd.adUnitId);

            if (App.getInstance() == null) {
                return;
            }

            nativeAd.load(slot);
            // Recording the loader in started is what lets clearSlots tear it down later.
            slot.started.add(nativeAd);
            slots.put(slot.name, slot);
        }

        /**
         * A stub already inflated is no longer found by its id, so repeated calls skip inflation.
         * The container id must resolve once the stub is inflated, because the result is used
         * without a null check. The container is left invisible here. If the activity is gone, the
         * method returns before any overlay is added or loaders are queued.
         */
        final void setupSlot(final WeakReference<LauncherActivity> activityRef, final AdSlot slot, final View root,
                             final AdCallback callback) {
            AppUtils.logValue(slot.name);

            final ViewStub stub = root.findViewById(slot.stubId);
            if (stub != null) {
                stub.inflate();
            }

            final ViewGroup container = root.findViewById(slot.containerId);
            container.setVisibility(View.INVISIBLE);

            final LauncherActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            showLoadingView(activity.getLayoutInflater(), root);

            // Only a weak reference to the root is captured, so a pending ad callback does not
            // keep the layout alive.
            final WeakReference<View> rootRef = new WeakReference<>(root);

            // A failed load tries the next queued loader before reporting to the caller.
            final AdCallback wrapper = new AdCallback() {
                @Override
                public final void onAdShown(final AdSlot adSlot, final ViewGroup adContainer) {
                    AppUtils.logCaller();

                    // A shown ad ends the waterfall: the loaders still queued are not tried.
                    hideLoadingView(rootRef.get());
                    // A null caller callback is allowed; the overlay is still removed.
                    if (callback != null) {
                        callback.onAdShown(adSlot, adContainer);
                    }
                }

                @Override
                public final void onAdFailed(final AdSlot adSlot, final ViewGroup adContainer) {
                    AppUtils.logCaller();

                    // A load that ends without an ad hands the slot to the next queued network.
                    if (adSlot.pending.size() > 0) {
                        fillSlot(adSlot);
                        return;
                    }
                    hideLoadingView(rootRef.get());
                    if (callback != null) {
                        callback.onAdFailed(adSlot, adContainer);
                    }
                }

                @Override
                public final void onAdClosed(final AdSlot adSlot, final ViewGroup adContainer) {
                    AppUtils.logCaller();

                    hideLoadingView(rootRef.get());
                    if (callback != null) {
                        callback.onAdClosed(adSlot, adContainer);
                    }
                }
            };

            // Loaders receive the wrapper rather than the caller's callback, which is how failures
            // reach the waterfall step above.
            queueLoaders(activityRef, slot, new WeakReference<>(container), wrapper);
            fillSlot(slot);
        }
    }
}
