/*
 * Second half of one image swap: when the fade-out started by ImageFadeOutRunnable ends, this
 * binds the image at the runnable's index to the ad_media_image view. It then fades that image
 * back in over 600 ms, reading the owner's image list and frame ratio through the runnable's cycle
 * task.
 */
package com.zenvetra;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

final class FadeOutListener
    implements Animator.AnimatorListener {

  final ImageFadeOutRunnable runnable;
  /**
   * Set on the first end callback, so any later one does nothing.
   */
  boolean ended;

  FadeOutListener(ImageFadeOutRunnable runnable) {
    this.runnable = runnable;
    ended = false;
  }

  @UiThread
  @Override
  public final void onAnimationStart(@NonNull Animator animation) {
  }

  // Swaps in the next image once faded out, then fades it back in.
  @Override
  public final void onAnimationEnd(@NonNull Animator animation) {
    if (runnable.cycle.owner.destroyed || ended) {
      return;
    }
    ended = true;
    AppUtils.logCaller();
    // Listeners are removed so this animator calls back no more.
    animation.removeAllListeners();
    @Nullable
    ViewGroup container = runnable.cycle.owner.containerRef.get();
    if (container == null) {
      return;
    }
    @Nullable
    ImageView image = container.findViewById(R.id.ad_media_image);
    if (image == null) {
      return;
    }
    // The owner's list may have been refilled by a newer cycle since this swap was scheduled, so
    // the index is checked again.
    if (runnable.index >= runnable.cycle.owner.images.size()) {
      return;
    }
    @NonNull
    Drawable nextImage = runnable.cycle.owner.images.get(runnable.index);
    runnable.cycle.owner.bindImage(image, nextImage, runnable.cycle.ratio);
    image
        .animate()
        .alpha(1)
        .setInterpolator(MainActivity.fastOutSlowInInterpolator)
        .setDuration(600)
        .start();
  }

  @UiThread
  @Override
  public final void onAnimationCancel(@NonNull Animator animation) {
  }

  @UiThread
  @Override
  public final void onAnimationRepeat(@NonNull Animator animation) {
  }
}
