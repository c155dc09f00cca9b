/*
 * Loads an AdMob native ad for one slot and draws it into that slot's container. load builds an
 * AdLoader that accepts both app-install and content ads. Whichever ad arrives clears the
 * ad_content view, inflates the layout mapped to the slot's containerId, binds its text, icon and
 * rating assets, and picks a video or image media view. It then works out and bounds the media
 * aspect ratio, optionally resizes the view, and only then registers the ad and attaches the view.
 * Each outcome reaches the AdManager.AdCallback as shown, closed or failed, and the callbacks
 * recheck destroyed and both weak references because they run after load returns.
 */
package com.zenvetra;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

final class AdmobNativeAd
    extends NativeAdBase {

  /**
   * Maps a slot containerId to its app-install layout; SparseIntArray.get returns 0 for any id not
   * put here, so only the boosted and everyone slots have a layout.
   */
  private static final SparseIntArray appLayouts;
  /**
   * The same mapping for content ads, with the same two keys.
   */
  private static final SparseIntArray contentLayouts;

  static {
    appLayouts = new SparseIntArray();
    appLayouts.put(R.id.ad_boosted, R.layout.ad_boosted_content_admob_app);
    appLayouts.put(R.id.ad_everyone, R.layout.ad_everyone_content_admob_app);
    contentLayouts = new SparseIntArray();
    contentLayouts.put(R.id.ad_boosted, R.layout.ad_boosted_content_admob_con);
    contentLayouts.put(R.id.ad_everyone, R.layout.ad_everyone_content_admob_con);
  }

  /**
   * Private, so instances come only from create; the network name passed up is fixed as "admob".
   */
  private AdmobNativeAd(@NonNull WeakReference<LauncherActivity> activityRef,
                        @NonNull String adUnitId,
                        @NonNull WeakReference<ViewGroup> containerRef,
                        @NonNull
                        AdManager.AdCallback listener) {
    super(activityRef, "admob", adUnitId, containerRef, listener);
    AppUtils.logCaller();
  }

  /**
   * The ad unit depends only on the slot's containerId: the boosted container gets one unit and
   * every other container gets the other.
   */
  @UiThread
  static AdmobNativeAd create(@NonNull WeakReference<LauncherActivity> activityRef, @NonNull
      AdManager.AdSlot slot,
      @NonNull
      WeakReference<ViewGroup> containerRef,
      @NonNull
      AdManager.AdCallback listener) {
    AppUtils.logCaller();
    @NonNull
    String adUnitId = (slot.containerId == R.id.ad_boosted
        ? "YOUR_BOOSTED_AD_UNIT_ID"
        : "YOUR_EVERYONE_AD_UNIT_ID");
    return new AdmobNativeAd(activityRef, adUnitId, containerRef, listener);
  }

  /**
   * The lookup starts from the given container, so the ad view must still be attached under it;
   * when no NativeAdView is found nothing happens.
   */
  private static void destroyAdView(@NonNull View container) {
    AppUtils.logCaller();
    @Nullable
    NativeAdView adView = AppUtils.findViewByClassAndId(container, NativeAdView.class, 0);
    if (adView != null) {
      adView.a();
    }
  }

  /**
   * Order matters: destroyAdView searches the container's children, so it has to run before
   * removeAllViews detaches them.
   */
  private static void clearContainer(@NonNull ViewGroup container) {
    AppUtils.logCaller();
    destroyAdView(container);
    AppUtils.recycleView(container);
    container.removeAllViews();
  }

  /**
   * Appends to the caller's list instead of replacing it. Images with no drawable are skipped, so
   * the result can hold fewer than images.size() - 1 entries, and a single-image list adds
   * nothing.
   */
  private static void collectImages(@NonNull List<NativeAd.Image> images, @NonNull List<Drawable>
      drawables) {
    AppUtils.logCaller();
    // The first image is shown directly; the rest are cycled.
    for (int i = 1; i < images.size(); i++) {
      @Nullable
      Drawable image = images.get(i).getDrawable();
      if (image != null) {
        drawables.add(image);
      }
    }
  }

  /**
   * Only tears down the ad view now under the container and does not request a new ad; a cleared
   * container reference makes it a no-op.
   */
  @UiThread
  @Override
  final void refresh() {
    AppUtils.logCaller();
    @Nullable
    ViewGroup container = containerRef.get();
    if (container == null) {
      return;
    }
    destroyAdView(container);
  }

  /**
   * Sends one request per call; every result arrives later through the listeners below, which
   * close over slot.
   */
  @UiThread
  @Override
  final void load(@NonNull final AdManager.AdSlot slot) {
    AppUtils.logValue(destroyed);
    @Nullable
    App app = App.getInstance();
    // When destroyed or the App instance is gone, the slot is reported closed at once and no
    // request is sent.
    if (destroyed || app == null) {
      listener.onAdClosed(slot, containerRef.get());
      return;
    }
    // The video options are built and stored in the options builder before build() produces
    // nativeOptions, so they are part of it.
    NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
    optionsBuilder.e = 1;
    optionsBuilder.c = true;
    optionsBuilder.a = false;
    VideoOptions.Builder builder = new VideoOptions.Builder();
    builder.a = true;
    optionsBuilder.d = new VideoOptions(builder);
    NativeAdOptions nativeOptions = optionsBuilder.build();
    // The loader uses the App instance as its context and sends a plain AdRequest; the two format
    // listeners do the rendering, and the AdListener handles clicks and failures.
    new AdLoader.Builder(app, adUnitId)
        .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
          @UiThread
          @Override
          public final void onAppInstallAdLoaded(@NonNull NativeAppInstallAd nativeAd) {
            AppUtils.logCaller();
            AppUtils.logValue(destroyed);
            // Three bail-outs in turn: no App reports closed with the container if any, a
            // destroyed ad or lost container reports closed with null, and a lost activity (below)
            // reports closed with the live container.
            if (App.getInstance() == null) {
              listener.onAdClosed(slot, containerRef.get());
              return;
            }
            @Nullable
            ViewGroup container = containerRef.get();
            if (destroyed || container == null) {
              listener.onAdClosed(slot, null);
              return;
            }
            // Shown is reported as soon as the container is confirmed, before the layout is built
            // or the activity is checked.
            listener.onAdShown(slot, containerRef.get());
            // ad_content is looked up inside the slot container; the ad view goes into it, while
            // the outer container is what sizeMediaView measures.
            @NonNull
            ViewGroup adContent = container.findViewById(R.id.ad_content);
            // After this, adContent holds nothing until the new ad view is added at the
            // end.
            clearContainer(adContent);
            AppUtils.logValue(slot.containerId);
            // 0 for a containerId outside the map.
            @LayoutRes
            int layout = appLayouts.get(slot.containerId);
            @Nullable
            LauncherActivity activity = activityRef.get();
            if (activity == null) {
              listener.onAdClosed(slot, container);
              return;
            }
            // Not attached on inflation. The view joins adContent only after every asset
            // view is registered and setNativeAd has run.
            @NonNull
            NativeAppInstallAdView adView = (NativeAppInstallAdView) activity.getLayoutInflater()
                .inflate(layout, adContent, false);
            // Each asset view is both filled and registered on the ad view, so the SDK knows which
            // view shows which asset.
            @NonNull
            TextView headline = adView.findViewById(R.id.ad_title);
            headline.setText(nativeAd.getHeadline());
            adView.setHeadlineView(headline);
            @NonNull
            TextView store = adView.findViewById(R.id.ad_info);
            store.setText(nativeAd.getStore());
            adView.setStoreView(store);
            @NonNull
            TextView body = adView.findViewById(R.id.ad_desc);
            body.setText(nativeAd.getBody());
            adView.setBodyView(body);
            @NonNull
            TextView callToAction = adView.findViewById(R.id.ad_action);
            callToAction.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(callToAction);
            @NonNull
            ImageView icon = adView.findViewById(R.id.ad_icon);
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.setIconView(icon);
            @NonNull
            RatingBar starsBar = adView.findViewById(R.id.ad_rating_star);
            @NonNull
            TextView starsText = adView.findViewById(R.id.ad_rating_value);
            @Nullable
            Double stars = nativeAd.getStarRating();
            // A missing or zero rating hides both the bar and the number. Otherwise, for a rating
            // of 4.5 the text reads "4.5" and the bar is set to 4.5; only the text view is
            // registered as the star rating view.
            if (stars == null || stars == 0.) {
              starsText.setVisibility(View.GONE);
              starsBar.setVisibility(View.GONE);
            } else {
              float starRating = stars.floatValue();
              starsText.setVisibility(View.VISIBLE);
              starsText.setText(String.valueOf(starRating));
              adView.setStarRatingView(starsText);
              starsBar.setVisibility(View.VISIBLE);
              starsBar.setRating(starRating);
            }
            @NonNull
            LayoutInflater inflater = activity.getLayoutInflater();
            AppUtils.logCaller();
            @NonNull
            ViewGroup mediaContainer = adView.findViewById(R.id.ad_media_container);
            @NonNull
            VideoController videoController = nativeAd.getVideoController();
            @NonNull
            View mediaView;
            float aspectRatio;
            // In the video branch a zero ratio from the controller falls back to the slot's
            // default ratio.
            if (videoController.b()) {
              mediaView = inflater.inflate(R.layout.ad_media_video_admob, adContent, false);
              adView.setMediaView((MediaView) mediaView);
              aspectRatio = videoController.c();
              if (aspectRatio == 0.f) {
                aspectRatio = slot.aspectRatio;
              }
            } else {
              // Inflated against adContent only for its layout params and not attached; it joins
              // mediaContainer near the end.
              @NonNull
              ImageView image = (ImageView) inflater.inflate(R.layout.ad_media_image,
                  adContent, false);
              mediaView = image;
              @NonNull
              List<NativeAd.Image> images = nativeAd.getImages();
              // The first image is always the one shown first, so images must hold at least one
              // entry.
              @NonNull
              Drawable mainImage = images.get(0).getDrawable();
              // One image is framed by its own ratio. With more, the frame uses the most common
              // ratio among the other images, and those start cycling. Example: ratios 1.91, 1.0,
              // 1.0 give alternates of 1.0 and 1.0, so the frame is 1.0 and the first image is
              // bound at 1.0.
              if (images.size() == 1) {
                aspectRatio = imageAspectRatio(slot, mainImage);
              } else {
                @NonNull
                List<Drawable> altImages = new ArrayList<>(images.size() - 1);
                collectImages(images, altImages);
                aspectRatio = dominantAspectRatio(slot, altImages);
                startCycle(altImages, aspectRatio);
              }
              // bindImage chooses crop or fit against this ratio and may start a blurred backdrop.
              bindImage(image, mainImage, aspectRatio);
              adView.setImageView(image);
            }
            AppUtils.logValue(aspectRatio);
            // The ratio used for sizing is bounded by the slot's min and max, while bindImage
            // above already ran with the unbounded value.
            aspectRatio = AppUtils.clamp(aspectRatio, slot.aspectRatioMin, slot.aspectRatioMax);
            AppUtils.logValue(aspectRatio);
            // Resizing is a per-slot option; without it the media view keeps the size from its
            // layout.
            if (slot.resizeMedia) {
              sizeMediaView(container, mediaContainer, mediaView, aspectRatio);
            }
            // Media view into its container first, then setNativeAd, then the ad view into
            // adContent, so nothing appears before every asset is registered.
            mediaContainer.addView(mediaView);
            adView.setNativeAd(nativeAd);
            adContent.addView(adView);
          }
        })
        .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
          // The same flow as the app-install callback, with advertiser and logo in place of store
          // and icon, and no rating.
          @UiThread
          @Override
          public final void onContentAdLoaded(@NonNull NativeContentAd
              nativeAd) {
            AppUtils.logCaller();
            AppUtils.logValue(destroyed);
            // Here destroyed and no App are checked together and report closed with the container,
            // while a lost container reports closed with null.
            App app = App.getInstance();
            if (destroyed || app == null) {
              listener.onAdClosed(slot, containerRef.get());
              return;
            }
            @Nullable
            ViewGroup container = containerRef.get();
            if (container == null) {
              listener.onAdClosed(slot, null);
              return;
            }
            listener.onAdShown(slot, containerRef.get());
            @NonNull
            ViewGroup adContent = container.findViewById(R.id.ad_content);
            // Cleared before the activity check; if the activity is gone, the slot is left empty
            // and reported closed.
            clearContainer(adContent);
            @Nullable
            LauncherActivity activity = activityRef.get();
            if (activity == null) {
              listener.onAdClosed(slot, container);
              return;
            }
            @LayoutRes
            int layout = contentLayouts.get(slot.containerId);
            @NonNull
            NativeContentAdView adView = (NativeContentAdView) activity.getLayoutInflater()
                .inflate(layout, adContent, false);
            @NonNull
            TextView headline = adView.findViewById(R.id.ad_title);
            headline.setText(nativeAd.getHeadline());
            adView.setHeadlineView(headline);
            @NonNull
            TextView body = adView.findViewById(R.id.ad_desc);
            body.setText(nativeAd.getBody());
            adView.setBodyView(body);
            @NonNull
            TextView advertiser = adView.findViewById(R.id.ad_info);
            advertiser.setText(nativeAd.getAdvertiser());
            adView.setAdvertiserView(advertiser);
            @NonNull
            TextView callToAction = adView.findViewById(R.id.ad_action);
            callToAction.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(callToAction);
            @NonNull
            ImageView logoImageView = adView.findViewById(R.id.ad_icon);
            @Nullable
            NativeAd.Image logo = nativeAd.getLogo();
            // A missing logo becomes INVISIBLE rather than GONE, so it keeps its space in the
            // layout, and it is not registered as the logo view.
            if (logo == null || logo.getDrawable() == null) {
              logoImageView.setVisibility(View.INVISIBLE);
            } else {
              logoImageView.setVisibility(View.VISIBLE);
              logoImageView.setImageDrawable(logo.getDrawable());
              adView.setLogoView(logoImageView);
            }
            @NonNull
            RatingBar starsBar = adView.findViewById(R.id.ad_rating_star);
            @NonNull
            TextView starsText = adView.findViewById(R.id.ad_rating_value);
            // Content ads never show a rating, so both rating views are hidden.
            starsText.setVisibility(View.GONE);
            starsBar.setVisibility(View.GONE);
            @NonNull
            LayoutInflater inflater = activity.getLayoutInflater();
            AppUtils.logCaller();
            @NonNull
            ViewGroup mediaContainer = adView.findViewById(R.id.ad_media_container);
            @NonNull
            VideoController videoController = nativeAd.getVideoController();
            @NonNull
            View mediaView;
            float aspectRatio;
            if (videoController.b()) {
              mediaView = inflater.inflate(R.layout.ad_media_video_admob, adContent, false);
              adView.setMediaView((MediaView) mediaView);
              aspectRatio = videoController.c();
              if (aspectRatio == 0.f) {
                aspectRatio = slot.aspectRatio;
              }
            } else {
              @NonNull
              ImageView image = (ImageView) inflater.inflate(R.layout.ad_media_image,
                  adContent, false);
              mediaView = image;
              @NonNull
              List<NativeAd.Image> images = nativeAd.getImages();
              @NonNull
              Drawable mainImage = images.get(0).getDrawable();
              if (images.size() == 1) {
                aspectRatio = imageAspectRatio(slot, mainImage);
              } else {
                @NonNull
                List<Drawable> altImages = new ArrayList<>(images.size());
                collectImages(images, altImages);
                aspectRatio = dominantAspectRatio(slot, altImages);
                startCycle(altImages, aspectRatio);
              }
              bindImage(image, mainImage, aspectRatio);
              adView.setImageView(image);
            }
            AppUtils.logValue(aspectRatio);
            aspectRatio = AppUtils.clamp(aspectRatio, slot.aspectRatioMin, slot.aspectRatioMax);
            if (slot.resizeMedia) {
              sizeMediaView(container, mediaContainer, mediaView, aspectRatio);
            }
            mediaContainer.addView(mediaView);
            adView.setNativeAd(nativeAd);
            adContent.addView(adView);
            // Only the content path does this: once the ad is attached, reportPurchase gets the
            // network name "admob" and the slot name, if the App instance still exists.
            @Nullable
            App currentApp = App.getInstance();
            if (currentApp != null) {
              currentApp.reportPurchase(network, slot.name);
            }
          }
        })
        .withAdListener(new AdListener() {
          // Only logs and passes the click to the superclass.
          @UiThread
          @Override
          public final void onAdClicked() {
            AppUtils.logCaller();
            super.onAdClicked();
          }

          // A load failure is reported as failed, so the slot tries its next network. The error
          // code reaches only the superclass.
          @UiThread
          @Override
          public final void onAdFailedToLoad(int errorCode) {
            AppUtils.logCaller();
            super.onAdFailedToLoad(errorCode);
            listener.onAdFailed(slot, containerRef.get());
          }
        })
        .withNativeAdOptions(nativeOptions)
        .build()
        .loadAd(new AdRequest.Builder().build());
  }
}
