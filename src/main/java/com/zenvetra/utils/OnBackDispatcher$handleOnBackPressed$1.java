package com.zenvetra.utils;

import android.app.Activity;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.s_2;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Keeps an OnBackInvokedCallback in step with a lifecycle. getOnBackInvokedDispatcher exists only
 * from API 33.
 */
public final class OnBackDispatcher$handleOnBackPressed$1 implements LifecycleEventObserver {
    public final FragmentActivity activity;
    public final OnBackInvokedCallback callback;
    public final LifecycleOwner lifecycle;

    public OnBackDispatcher$handleOnBackPressed$1(FragmentActivity activity, s_2 callback, LifecycleOwner lifecycleOwner) {
        this.activity = activity;
        this.callback = callback;
        this.lifecycle = lifecycleOwner;
    }

    // Registers the callback on resume, unregisters it on pause and stops observing on destroy
    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Lifecycle.Event ordinals: 2 is ON_RESUME, 3 is ON_PAUSE and 5 is ON_DESTROY. All other
        // events are ignored.
        int i = event.ordinal();
        OnBackInvokedCallback onBackInvokedCallback = this.callback;
        Activity activity = this.activity;
        if (i == 2) {
            activity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBackInvokedCallback);
            return;
        }
        if (i != 3) {
            if (i != 5) {
                return;
            }
            this.lifecycle.getLifecycle().removeObserver(this);
        } else {
            activity.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(onBackInvokedCallback);
        }
    }
}
