/*
 * The library draws its dividers as a decoration of its RecyclerView; this stub instead adds
 * divider Views as children of the list and reads only three flag bits.
 */
package com.takisoft.fix.support.v7.preference;

import android.content.res.TypedArray;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;
import android.widget.LinearLayout;

// Stand-in for takisoft's PreferenceFragmentCompatDividers: a preference list with divider lines around the
// categories as the flags say (1 between categories, 2 before the first, 4 after the last).
public abstract class PreferenceFragmentCompatDividers extends PreferenceFragmentCompat {
    private int dividerFlags;

    /** setDividerPreferences */
    public void d(int flags) {
        dividerFlags = flags;
    }

    @Override
    protected void onBindPreferences() {
        boolean first = true;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!(list.getChildAt(i).getTag() instanceof PreferenceCategory)) continue;
            if ((dividerFlags & (first ? 2 : 1)) != 0) list.addView(divider(), i++);
            first = false;
        }
        if (!first && (dividerFlags & 4) != 0) list.addView(divider());
    }

    private View divider() {
        View line = new View(list.getContext());
        TypedArray a = list.getContext().obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        line.setBackground(a.getDrawable(0));
        a.recycle();
        int height = line.getBackground() == null ? 1 : Math.max(1, line.getBackground().getIntrinsicHeight());
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        return line;
    }
}
