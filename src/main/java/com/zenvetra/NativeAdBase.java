/*
 * Shared state and helpers for a native ad in one slot; subclasses implement load and refresh, and
 * loadUnlessDestroyed guards load with the destroyed flag. The images list and timer drive the
 * image cycle run by ImageCycleTask, ImageFadeOutRunnable and FadeOutListener, which read these
 * fields from the timer and UI threads. bindImage frames an image against a ratio and may start a
 * background blur job, at most one unfinished at a time, tracked in pendingTask.
 */
package com.zenvetra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import imaging.blur.bitmap.core.BitmapBlur;
import imaging.blur.bitmap.core.BlurOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

abstract class NativeAdBase {

  final WeakReference<LauncherActivity> activityRef;
  final String network;
  final String adUnitId;
  final WeakReference<ViewGroup> containerRef;
  final AdManager.AdCallback listener;
  /**
   * When true, load, the blur job and each cycling step stop early.
   */
  boolean destroyed;
  /**
   * The running blur job, or null.
   */
  @Nullable
  AppUtils.Job<Bitmap> pendingTask;
  /**
   * Cleared and refilled in place by startCycle, so tasks already scheduled see the new contents;
   * they check their index against its size each time.
   */
  final List<Drawable> images;
  Timer timer;

  @UiThread
  NativeAdBase(@NonNull WeakReference<LauncherActivity> activityRef, @NonNull String network,
      @NonNull String adUnitId, @NonNull WeakReference<ViewGroup> containerRef,
      @NonNull
      AdManager.AdCallback listener) {
    this.activityRef = activityRef;
    this.network = network;
    this.adUnitId = adUnitId;
    this.containerRef = containerRef;
    this.listener = listener;
    destroyed = false;
    pendingTask = null;
    images = new ArrayList<>();
    timer = null;
  }

  /**
   * Example: an image 1200 wide and 628 high gives about 1.91. A drawable without a positive
   * intrinsic size, such as one reporting -1, or a missing App instance, gives the slot's default
   * ratio instead.
   */
  static float imageAspectRatio(@NonNull AdManager.AdSlot slot, @NonNull Drawable image) {
    AppUtils.logCaller();
    if (App.getInstance() == null) {
      return slot.aspectRatio;
    }
    int width = image.getIntrinsicWidth();
    int height = image.getIntrinsicHeight();
    return (width > 0 && height > 0)
        ? (float) width / height
        : slot.aspectRatio;
  }

  // Most frequent aspect ratio wins; on a tie the smaller ratio is kept.
  static float dominantAspectRatio(@NonNull AdManager.AdSlot slot, @NonNull
      List<Drawable> images) {
    AppUtils.logCaller();
    @NonNull
    Map<Float, Integer> counts = new TreeMap<>();
    // Null entries are skipped and not counted.
    for (@Nullable
        Drawable image : images) {
      if (image == null) {
        continue;
      }
      float aspectRatio = imageAspectRatio(slot, image);
      @Nullable
      Integer count = counts.get(aspectRatio);
      counts.put(aspectRatio, (count == null ? 1 : count + 1));
    }
    // An empty or all-null list returns the slot's default ratio, since no count beats 0. TreeMap
    // yields ratios in ascending order and only a strictly higher count replaces the pick, so
    // ratios 1.5, 1.0, 1.5, 1.0 (two each) return 1.0.
    float maxRatio = slot.aspectRatio;
    int maxCount = 0;
    for (Map.Entry<Float, Integer> entry : counts.entrySet()) {
      int count = entry.getValue();
      if (count > maxCount) {
        maxRatio = entry.getKey();
        maxCount = count;
      }
    }
    return maxRatio;
  }

  @UiThread
  static void sizeMediaView(@NonNull ViewGroup containerView, @NonNull ViewGroup mediaContainer, @NonNull
      View mediaView, float aspectRatio) {
    AppUtils.logCaller();
    // The height follows from the container's measured width: width 1080 at ratio 1.5 gives 720.
    // Before the container is measured the width is 0, so both sizes are 0.
    int width = containerView.getMeasuredWidth();
    int height = Math.round(width / aspectRatio);
    AppUtils.logValues(width, height, aspectRatio);
    mediaView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    // The media container's current params object is changed in place and not set again.
    @NonNull
    ViewGroup.LayoutParams containerLayoutParams = mediaContainer.getLayoutParams();
    containerLayoutParams.width = width;
    containerLayoutParams.height = height;
    mediaView.requestLayout();
  }

  @UiThread
  abstract void refresh();

  @UiThread
  protected final void bindImage(@NonNull final ImageView imageView, @NonNull final Drawable image,
      final float frameAspectRatio) {
    AppUtils.logCaller();
    imageView.setImageDrawable(image);
    if (!(image instanceof BitmapDrawable)) {
      return;
    }
    @Nullable
    final Bitmap sourceImage = ((BitmapDrawable) image).getBitmap();
    if (sourceImage == null) {
      return;
    }
    float bitmapAspectRatio = (float) sourceImage.getWidth() / sourceImage.getHeight();
    // Uses the view's measured shape when it has a height, else the frame ratio passed in, as for
    // a view just inflated.
    final float slotAspectRatio =
        (imageView.getMeasuredHeight() == 0
            ? frameAspectRatio
            : (float) imageView.getMeasuredWidth() / imageView.getMeasuredHeight());
    float diff = Math.abs(bitmapAspectRatio - slotAspectRatio);
    AppUtils.logValues("diff:", diff, bitmapAspectRatio, slotAspectRatio);
    // Within 0.2 the image is cropped to fill. A 1.91 bitmap in a 1.91 frame is cropped; a 1.0
    // bitmap in the same frame differs by 0.91, so it is fitted and gets a blurred backdrop.
    if (diff < 0.2) {
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      return;
    }
    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    // Fill the space around the fitted image with a blurred, downscaled copy of it.
    if (pendingTask == null || pendingTask.isFinished()) {
      // Starts only when no job is pending or the last one finished; otherwise nothing starts and
      // this image gets no new backdrop.
      pendingTask = AppUtils.executeAsync(new AppUtils.Work<Bitmap>() {
        @WorkerThread
        @Override
        public final void execute(@NonNull AppUtils.Job<Bitmap> job) {
          AppUtils.logCaller();
          if (destroyed) {
            job.failed = true;
            return;
          }
          // The sample is one eighth of the source height at the frame's ratio: a source 628 high
          // at 1.91 gives 78 high by 149 wide, then blurred at strength 16.
          int sampleHeight = sourceImage.getHeight() / 8;
          int sampleWidth = Math.round(sampleHeight * slotAspectRatio);
          @NonNull
          Bitmap sampleImage = ThumbnailUtils.extractThumbnail(sourceImage, sampleWidth,
              sampleHeight);
          // Checked again after the thumbnail step, so a torn-down ad skips the blur.
          if (destroyed) {
            job.failed = true;
            return;
          }
          @NonNull
          BlurOptions options = new BlurOptions();
          options.width = sampleImage.getWidth();
          options.height = sampleImage.getHeight();
          options.strength = 16;
          @Nullable
          App app = App.getInstance();
          if (app == null) {
            return;
          }
          @Nullable
          Bitmap result = BitmapBlur.blur(app, sampleImage, options);
          job.setResult(result);
        }
      }, new AppUtils.ResultCallback<Bitmap>() {
        // On the UI thread the blurred bitmap becomes the media container's background behind the
        // fitted image; the job is then cancelled and cleared so the next bindImage can start
        // another.
        @Override
        @UiThread
        public final void onSuccess(@Nullable Bitmap blurredImage) {
          AppUtils.logCaller();
          if (destroyed || blurredImage == null) {
            return;
          }
          @Nullable
          ViewGroup container = containerRef.get();
          if (container == null) {
            return;
          }
          @Nullable
          View mediaContainer = container.findViewById(R.id.ad_media_container);
          if (mediaContainer == null) {
            return;
          }
          @Nullable
          Context context = App.getInstance();
          if (context == null) {
            return;
          }
          AppUtils.setBackgroundCompat(mediaContainer,
              new BitmapDrawable(context.getResources(), blurredImage));
          AppUtils.cancelJob(pendingTask);
          pendingTask = null;
        }

        @Override
        public final void onError(@Nullable Exception error) {
          AppUtils.logError(error);
        }
      }, Process.THREAD_PRIORITY_BACKGROUND, 0, 0, 0);
    }
  }

  @UiThread
  abstract void load(@NonNull AdManager.AdSlot slot);

  /**
   * The first swap comes after 4800 ms, then one every 4800 ms, on a non-daemon Timer thread. With
   * a 600 ms fade out and a 600 ms fade in, each image stays fully visible for about 3.6 s. A new
   * cycle cancels the timer of the one before.
   */
  final void startCycle(@NonNull List<Drawable> images, float frameAspectRatio) {
    AppUtils.logCaller();
    // The caller's list is copied into the shared field, so later changes to that list do not
    // reach the cycle.
    this.images.clear();
    this.images.addAll(images);
    if (timer != null) {
      timer.cancel();
    }
    timer = new Timer(false);
    timer.schedule(new ImageCycleTask(this, frameAspectRatio), 4800, 4800);
  }

  /**
   * Once destroyed this returns without loading and without telling the listener.
   */
  final void loadUnlessDestroyed(AdManager.AdSlot slot) {
    AppUtils.logValue(destroyed);
    if (destroyed) {
      return;
    }
    load(slot);
  }
}
