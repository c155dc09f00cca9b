/*
 * Ad callback for SectionAdapter's ad rows: a shown ad makes its container visible, ignoring a
 * null container, while closed and failed only log and leave visibility unchanged.
 */
package com.zenvetra;

import android.view.View;
import android.view.ViewGroup;

final class SectionAdCallback implements AdManager.AdCallback {
    SectionAdCallback(SectionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAdShown(AdManager.AdSlot slot, ViewGroup container) {
        if (container == null) {
            return;
        }

        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdClosed(AdManager.AdSlot slot, ViewGroup container) {
        AppUtils.logCaller();
    }

    @Override
    public void onAdFailed(AdManager.AdSlot slot, ViewGroup container) {
        AppUtils.logCaller();
    }

    private final SectionAdapter adapter;
}
