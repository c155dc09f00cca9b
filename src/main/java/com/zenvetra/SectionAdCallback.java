package com.zenvetra;

import android.view.View;
import android.view.ViewGroup;

/**
 * Only a shown ad changes visibility. Closed and failed events are only logged, so the row keeps
 * its current visibility.
 */
final class SectionAdCallback implements AdManager.AdCallback {
    SectionAdCallback(SectionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAdShown(AdManager.AdSlot slot, ViewGroup root_view) {
        if (root_view == null) {
            return;
        }

        root_view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdClosed(AdManager.AdSlot slot, ViewGroup root_view) {
        AppUtils.logCaller();
    }

    @Override
    public void onAdFailed(AdManager.AdSlot slot, ViewGroup root_view) {
        AppUtils.logCaller();
    }

    private final SectionAdapter adapter;
}
