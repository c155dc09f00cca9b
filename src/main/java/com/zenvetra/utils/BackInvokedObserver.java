/*
 * Ties a back-invoked callback to a lifecycle, so the activity's back dispatcher holds it only
 * while the owner is resumed. The observer has to be added to the owner's lifecycle to receive
 * events, and it removes itself on destroy.
 */
package com.zenvetra.utils;

import android.app.Activity;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.s_2;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class BackInvokedObserver implements LifecycleEventObserver {
    public final FragmentActivity activity;
    public final OnBackInvokedCallback callback;
    /**
     * This is the owner whose lifecycle the observer detaches from on destroy, which is not
     * necessarily the source of the event.
     */
    public final LifecycleOwner lifecycle;

    public BackInvokedObserver(FragmentActivity activity, s_2 callback, LifecycleOwner lifecycleOwner) {
        this.activity = activity;
        this.callback = callback;
        this.lifecycle = lifecycleOwner;
    }

    // Registers the callback on resume, unregisters it on pause and stops observing on destroy
    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        OnBackInvokedCallback onBackInvokedCallback = this.callback;
        Activity activity = this.activity;
        if (event == Lifecycle.Event.ON_RESUME) {
            // Registering at default priority lets higher-priority callbacks on the same
            // dispatcher run first.
            activity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBackInvokedCallback);
            return;
        }
        // Events other than resume, pause and destroy are ignored.
        if (event != Lifecycle.Event.ON_PAUSE) {
            if (event != Lifecycle.Event.ON_DESTROY) {
                return;
            }
            this.lifecycle.getLifecycle().removeObserver(this);
        } else {
            activity.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(onBackInvokedCallback);
        }
    }
}
