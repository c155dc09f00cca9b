/*
 * Loads one native ad from the com.facebook.ads library into a slot's container and fills a
 * slot-specific layout with its text, icon, media and choices view. load clears the container's
 * ad_content, releases any previous ad, inflates the layout chosen by the slot's containerId, then
 * builds a NativeAd whose listener does the rest when it fires. The activity, container and new
 * layout are held only through weak references, so each step checks for collected objects and
 * stops quietly. Results reach the caller through the AdCallback listener, and refresh or a new
 * load releases the current ad through destroyAd.
 */
package com.zenvetra;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.zenvetra.AdManager.AdCallback;
import com.zenvetra.AdManager.AdSlot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

final class FacebookAdLoader extends NativeAdBase {
    /**
     * Maps each supported slot container id to the layout inflated into it; SparseIntArray.get
     * yields 0 for any other id, so load expects one of these two ids.
     */
    private static final SparseIntArray adLayouts = new SparseIntArray();
    static {
        adLayouts.put(R.id.ad_boosted, R.layout.ad_boosted_content);
        adLayouts.put(R.id.ad_everyone, R.layout.ad_everyone_content);
    }
    /**
     * The ad currently shown, or null before the first load and after destroyAd; the fill callback
     * reads it and stops when it has been cleared.
     */
    private NativeAd nativeAd = null;
    private FacebookAdLoader(WeakReference<LauncherActivity> activityRef,
            String placementId, WeakReference<ViewGroup> containerRef,
            AdCallback listener) {
        // Passes the "fan" tag and the placement id up to NativeAdBase.
        super(activityRef, "fan", placementId, containerRef, listener);
        AppUtils.logCaller();
    }
    static FacebookAdLoader createFor(WeakReference<LauncherActivity> activityRef,
            AdSlot slot, WeakReference<ViewGroup> containerRef,
            AdCallback listener) {
        AppUtils.logCaller();
        // The boosted container gets its own placement id string; every other slot, not only
        // ad_everyone, gets the second one.
        String placementId = (slot.containerId == R.id.ad_boosted ? "YOUR_FAN_PLACEMENT_ID_BOOSTED" : "YOUR_FAN_PLACEMENT_ID_EVERYONE");
        return new FacebookAdLoader(activityRef, placementId, containerRef, listener);
    }
    /**
     * Calls t() on the current ad and clears the field; calling it again, or before any load, does
     * nothing.
     */
    private void destroyAd() {
        AppUtils.logCaller();
        if (nativeAd != null) {
            nativeAd.t();
            nativeAd = null;
        }
    }
    @Override
    final void refresh() {
        AppUtils.logCaller();
        destroyAd();
    }
    @Override
    final void load(final AdSlot slot) {
        final int containerId = slot.containerId;
        AppUtils.logValue(destroyed);
        App app = App.getInstance();
        // When the base loader is destroyed or no App instance exists, the caller is told the slot
        // closed, with the container if it is still alive, and nothing is loaded.
        if (destroyed || app == null) {
            listener.onAdClosed(slot, containerRef.get());
            return;
        }
        ViewGroup container = containerRef.get();
        // A collected container ends the load with no listener callback.
        if (container == null) {
            return;
        }
        ViewGroup adContent = container.findViewById(R.id.ad_content);
        AppUtils.logCaller();
        // Old views are recycled and removed and the previous ad released before a new layout goes
        // in, so the slot never holds two ads.
        AppUtils.recycleView(adContent);
        adContent.removeAllViews();
        destroyAd();
        AppUtils.logValue(containerId);
        LauncherActivity activity = activityRef.get();
        // Without an activity the container is left empty and no callback is made.
        if (activity == null) {
            return;
        }
        final ViewGroup adLayout = (ViewGroup) activity.getLayoutInflater()
            .inflate(adLayouts.get(containerId), adContent, false);
        adContent.addView(adLayout);
        // Held weakly so the pending ad listener does not keep the layout alive; the callback
        // stops if it has been collected.
        final WeakReference<ViewGroup> adLayoutRef = new WeakReference<ViewGroup>(adLayout);
        // A new NativeAd for each load, built from the App context and the inherited adUnitId.
        nativeAd = new NativeAd(app, adUnitId);
        nativeAd.d_3 = new com.facebook.ads.b_2() {
            @Override
            public final void b() {
                // Reports a purchase for this network and slot name; unlike a() it fills nothing
                // and calls no listener method.
                AppUtils.logCaller();
                App app = App.getInstance();
                if (app == null) {
                    return;
                }
                app.reportPurchase(network, slot.name);
            }
            @Override
            public final void a(com.facebook.ads.a_2 error) {
                // Logs fields i and j of the error and tells the caller the slot failed, passing
                // the container if still alive.
                AppUtils.logValues(error.i, error.j);
                listener.onAdFailed(slot, containerRef.get());
            }
            @Override
            public final void a() {
                // Fills the inflated layout from the ad and hands it to the listener; it returns
                // early, with no callback, when the loader is destroyed, the container or layout
                // is collected, or destroyAd has cleared nativeAd in the meantime.
                AppUtils.logValue(destroyed);
                if (destroyed) {
                    return;
                }
                ViewGroup container = containerRef.get();
                if (container == null) {
                    return;
                }
                final ViewGroup adLayout = adLayoutRef.get();
                if (adLayout == null) {
                    return;
                }
                TextView titleView = adLayout.findViewById(R.id.ad_title);
                if (nativeAd == null) {
                    return;
                }
                titleView.setText(nativeAd.f());
                String info = nativeAd.g();
                com.facebook.ads.c_2 adChoicesIcon = nativeAd.b();
                String overlayText = "";
                if (adChoicesIcon != null) {
                    overlayText = adChoicesIcon.name();
                }
                String adChoicesText = nativeAd.j();
                // Fallback chain for the info line: g() text if not empty, else the name of b()'s
                // result if not empty, else j(), else an empty string. For example, g() returning
                // "" and b() returning null leave overlayText "", so j() is used when it is
                // non-null.
                if (TextUtils.isEmpty(info)) {
                    if (TextUtils.isEmpty(overlayText)) {
                        if (adChoicesText != null) {
                            info = adChoicesText;
                        } else {
                            info = "";
                        }
                    } else {
                        info = overlayText;
                    }
                }
                ((TextView) adLayout.findViewById(R.id.ad_info)).setText(info);
                TextView summaryView = adLayout.findViewById(R.id.ad_desc);
                summaryView.setText(nativeAd.h());
                TextView actionButtonView = adLayout.findViewById(R.id.ad_action);
                actionButtonView.setText(nativeAd.i());
                ImageView iconView = adLayout.findViewById(R.id.ad_icon);
                NativeAd.Image iconImageInfo = nativeAd.d();
                // The icon is downloaded only when d() returns an image; otherwise the view keeps
                // what the layout gives it.
                if (iconImageInfo != null) {
                    NativeAd.downloadAndDisplayImage(iconImageInfo, iconView);
                }
                App app = App.getInstance();
                if (app == null) {
                    return;
                }
                LauncherActivity activity = activityRef.get();
                // Without an activity the media view is skipped, but the rest of the ad is still
                // shown and reported.
                if (activity != null) {
                    ViewGroup mediaContainer = adLayout.findViewById(R.id.ad_media_container);
                    MediaView mediaView = (MediaView) activity.getLayoutInflater()
                        .inflate(R.layout.ad_media_fan, adLayout, false);
                    NativeAd.Image mediaInfo = nativeAd.e();
                    float aspectRatio;
                    // The ratio is b divided by c of the media image, falling back to the slot
                    // default when either is zero or no image exists. For example, b 1200 and c
                    // 600 give 2.0, which a slot with aspectRatioMax 1.5 clamps to 1.5.
                    if (mediaInfo != null && mediaInfo.b != 0 && mediaInfo.c != 0) {
                        aspectRatio = (float) mediaInfo.b / mediaInfo.c;
                    } else {
                        aspectRatio = slot.aspectRatio;
                    }
                    aspectRatio = AppUtils.clamp(aspectRatio, slot.aspectRatioMin, slot.aspectRatioMax);
                    // When slot.resizeMedia is false, the media view keeps its inflated size.
                    if (slot.resizeMedia) {
                        sizeMediaView(container, mediaContainer, mediaView, aspectRatio);
                    }
                    mediaContainer.addView(mediaView);
                    mediaView.setNativeAd(nativeAd);
                }
                // Rating views are always hidden for this network.
                adLayout.findViewById(R.id.ad_rating_star).setVisibility(View.GONE);
                adLayout.findViewById(R.id.ad_rating_value).setVisibility(View.GONE);
                RelativeLayout adChoicesContainer = adLayout.findViewById(R.id.ad_mark_secondary_container);
                // The choices view goes into the freshly inflated layout's secondary mark
                // container, which is then made visible.
                adChoicesContainer.addView(new AdChoicesView(app, nativeAd));
                adChoicesContainer.setVisibility(View.VISIBLE);
                // Only the title, icon and action button are registered as clickable, with
                // adLayout as the registered root view.
                List<View> clickableViews = new ArrayList<View>();
                clickableViews.add(titleView);
                clickableViews.add(iconView);
                clickableViews.add(actionButtonView);
                nativeAd.registerViewForInteraction(adLayout, clickableViews);
                // A successful fill reports a purchase and then tells the caller the slot is shown
                // with its container.
                app.reportPurchase(network, slot.name);
                listener.onAdShown(slot, container);
            }

            @Override
            public final void c() {
                // Only logs; the slot is left as it is.
                AppUtils.logCaller();
            }
        };
        // The load runs directly on the ad's fields: set flag f so a second call throws, store the
        // current time in j_3, build ad.e for a NATIVE_UNKNOWN placement from ad.b and ad.c,
        // attach a NativeAd$1 carrying the cache flags, then call ad.e.b(). The listener d_3 is
        // assigned above before any of this runs.
        NativeAd ad = this.nativeAd;
        EnumSet<NativeAd.MediaCacheFlag> cacheFlags = NativeAd.MediaCacheFlag.e;
        // An ad object may only be loaded once
        if (ad.f) {
            throw new IllegalStateException("loadAd cannot be called more than once");
        }
        ad.j_3 = System.currentTimeMillis();
        ad.f = true;
        com.facebook.ads.internal.n.d placementType = com.facebook.ads.internal.n.d.NATIVE_UNKNOWN;
        ad.e = new com.facebook.ads.internal.a_2(ad.b, ad.c, placementType, com.facebook.ads.internal.o.a_2.NATIVE, null,
            NativeAd.a);
        ad.e.a(new com.facebook.ads.NativeAd$1(ad, cacheFlags));
        ad.e.b();
    }
}
