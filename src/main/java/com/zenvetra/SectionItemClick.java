/*
 * Click handler for an item inside a section's nested list, built on each bind with the section
 * position and a weak reference to that list. On click it re-reads the section from the adapter
 * and passes the item at index RecyclerView.e(view) to itemListener.
 */
package com.zenvetra;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.ref.WeakReference;

final class SectionItemClick implements View.OnClickListener {
    SectionItemClick(SectionAdapter adapter, int position, WeakReference<RecyclerView> listRef) {
        this.adapter = adapter;
        this.position = position;
        this.listRef = listRef;
    }

    @Override
    public void onClick(View view) {
        AppUtils.logValue(this.position);
        // Stale state ends the click quietly: a section index past the end, a collected list,
        // NO_POSITION, or an index past the section's items.
        if (this.position >= this.adapter.sections.size()) {
            return;
        }

        SectionAdapter.Section section = this.adapter.sections.get(this.position);

        RecyclerView list = this.listRef.get();
        if (list == null) {
            return;
        }

        int childPosition = RecyclerView.e(view);
        if (childPosition == RecyclerView.NO_POSITION ||
            childPosition >= section.items.size())
        {
            return;
        }

        ItemInfo info = section.items.get(childPosition);
        this.adapter.itemListener.onItemClick(info);
    }

    private final SectionAdapter adapter;
    private final int position;
    private final WeakReference<RecyclerView> listRef;
}
