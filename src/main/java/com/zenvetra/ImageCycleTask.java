/*
 * Timer task that, on each tick, posts a fade-out for the next index of the owner's cycle images
 * to the container's UI thread, and cancels itself once the index runs past the list.
 */
package com.zenvetra;

import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.util.TimerTask;

final class ImageCycleTask
    extends TimerTask {

  final NativeAdBase owner;
  final float ratio;
  int index;

  ImageCycleTask(NativeAdBase owner, float ratio) {
    this.index = 0;
    this.owner = owner;
    this.ratio = ratio;
  }

  @Override
  public final void run() {
    AppUtils.logValue(index);
    if (index >= owner.images.size()) {
      cancel();
      return;
    }
    // The index advances before the container check, so a tick with no container skips that image.
    int index = this.index;
    this.index++;
    @Nullable
    ViewGroup container = owner.containerRef.get();
    if (container == null) {
      return;
    }
    container.post(new ImageFadeOutRunnable(this, index));
  }
}
