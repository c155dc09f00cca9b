/*
 * Reports an error to a ResultCallback when it is posted to a Handler; executeAsync passes it
 * either null for an unsuccessful job or the exception the work threw.
 */
package com.zenvetra;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class ErrorRunnable implements Runnable {
    @NonNull
    final AppUtils.ResultCallback callback;
    @Nullable
    final Exception error;

    ErrorRunnable(@NonNull AppUtils.ResultCallback callback, @Nullable Exception error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        callback.onError(error);
    }
}
