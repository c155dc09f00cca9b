/*
 * Click handler for a section's "more" view that passes the key and title it was built with to the
 * adapter's actionListener.
 */
package com.zenvetra;

import android.view.View;

final class SectionActionClick implements View.OnClickListener {
    SectionActionClick(SectionAdapter adapter, String key, String title) {
        this.adapter = adapter;
        this.key = key;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        AppUtils.logCaller();
        this.adapter.actionListener.onAction(this.key, this.title);
    }

    private final SectionAdapter adapter;
    private final String key;
    private final String title;
}
