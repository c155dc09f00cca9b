/*
 * Runs on the UI thread for one swap. It fades the ad_media_image view out over 600 ms and passes
 * this runnable, with its index, to a FadeOutListener, which binds the image at that index when
 * the fade ends.
 */
package com.zenvetra;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

final class ImageFadeOutRunnable
    implements Runnable {

  final ImageCycleTask cycle;
  final int index;

  ImageFadeOutRunnable(ImageCycleTask cycle, int index) {
    this.cycle = cycle;
    this.index = index;
  }

  @UiThread
  @Override
  public final void run() {
    AppUtils.logCaller();
    // A destroyed owner, a lost container or a missing image view each end this swap without
    // touching any view.
    if (cycle.owner.destroyed) {
      return;
    }
    @Nullable
    ViewGroup container = cycle.owner.containerRef.get();
    if (container == null) {
      return;
    }
    @Nullable
    ImageView image = container.findViewById(R.id.ad_media_image);
    if (image == null) {
      return;
    }
    image
        .animate()
        .alpha(0)
        .setInterpolator(MainActivity.fastOutSlowInInterpolator)
        .setDuration(600)
        .setListener(new FadeOutListener(this))
        .start();
  }
}
