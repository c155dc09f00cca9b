/*
 * Shows a list of ItemInfo entries as a grid of icon tiles, each with a title, an optional
 * selection badge and an optional boost count. It reads either the full items list or, once
 * initFilteredList has run, the filtered copy; the count, bind and getVisibleItems methods all
 * pick the list the same way. Static helpers turn search text into a comparable key and format
 * counts for display. The boost setting is read at construction and again by reloadSettings, not
 * on every bind.
 */
package com.zenvetra;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.c.b.u;
import com.c.b.y;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ItemGridAdapter extends RecyclerView.Adapter {
    final List<ItemInfo> items;
    /**
     * Null until initFilteredList runs; while it is null, items is what the grid shows.
     */
    List<ItemInfo> filtered;
    StringBuilder searchBuffer;
    private final String imageTag;
    private final LayoutInflater inflater;
    private final View.OnClickListener clickListener;
    private final int accentColor;
    private final int iconColor;
    private final int errorRes;
    private final String densityBucket;
    private final int iconSize;
    private boolean showBoost;
    private View.OnLongClickListener longClickListener;

    ItemGridAdapter(final App app, final Resources res, final List<ItemInfo> itemList,
                    final View.OnClickListener itemClickListener, final View.OnLongClickListener itemLongClickListener,
                    final LayoutInflater layoutInflater, final String tag, final int iconErrorRes) {
        super();
        AppUtils.logCaller();
        items = itemList;
        filtered = null; // lazy initialization
        searchBuffer = null; // lazy initialization
        // set members
        clickListener = itemClickListener;
        inflater = layoutInflater;
        imageTag = tag;
        accentColor = android.support.v4.a.a.b_2.a(res, R.color.colorAccent);
        iconColor = android.support.v4.a.a.b_2.a(res, R.color.colorIcon);
        errorRes = iconErrorRes;
        densityBucket = app.getDensityBucket();
        iconSize = res.getDimensionPixelSize(R.dimen.item_grid_icon_size);
        showBoost = Settings.isMyGamesBoostCount();
        longClickListener = itemLongClickListener;
    }

    /**
     * Appends input to string, shifting each katakana letter between ァ and ン by the fixed distance
     * between the two blocks, so カ becomes か. ヴ lies outside that range and is mapped on its own.
     * The builder is not cleared here, so callers pass an empty one.
     */
    private static String katakanaToHiragana(final CharSequence input,
                                             final StringBuilder string) {
        final int count = input.length();
        for (int i = 0; i < count; ++i) {
            char c = input.charAt(i);
            if ((c >= 'ァ') && (c <= 'ン')) {
                c = (char) (c - 'ァ' + 'ぁ');
            } else if (c == 'ヴ') {
                c = 'ゔ';
            }
            string.append(c);
        }
        return string.toString();
    }

    static String normalizeKey(final String str, final StringBuilder buffer) {
        // normalize the string
        final String normalized = Normalizer.normalize(str.trim().toLowerCase(Locale.ENGLISH),
                Normalizer.Form.NFKC);
        // append substitute letters after clearing the buffer
        buffer.setLength(0);
        return katakanaToHiragana(normalized, buffer);
    }

    static String formatCount(final int count) {
        // create a string with grouping separators
        final int value = AppUtils.clampCount(count);
        // Groups digits with commas, so 1234 becomes "1,234"; a clamped value of exactly 999999
        // also gets a "+", giving "999,999+".
        return String.format(Locale.US, "%,d", value) + ((value == 999999) ? "+" : "");
    }

    @Override
    public final int a() {
        return ((filtered == null) ? items : filtered).size();
    }

    @Override
    public final RecyclerView.ViewHolder a(final ViewGroup parent, final int layout) {
        // The int argument is used directly as the layout resource to inflate.
        final View view = inflater.inflate(layout, parent, false);
        view.setOnClickListener(clickListener);
        if (longClickListener != null) {
            view.setOnLongClickListener(longClickListener);
        }
        return new ItemViewHolder(view);
    }

    @Override
    public final void a(final RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder item = (ItemViewHolder) holder;
        final List<ItemInfo> list = (filtered == null) ? items : filtered;
        // A position past the end of the current list binds nothing and leaves the holder as it
        // was.
        if (position >= list.size()) {
            return;
        }
        final ItemInfo info = list.get(position);
        // The title is set even when the App instance is missing and the rest of the binding is
        // skipped.
        item.titleView.setText(info.title);
        final App app = App.getInstance();
        if (app == null) {
            return;
        }
        y target;
        // set the icon resource
        if ("plus".equals(info.type)) {
            item.iconView.setImageResource(R.drawable.ic_add_box_white_48dp);
            item.iconView.setColorFilter(iconColor);
        } else {
            // set the icon image
            if ("ad".equals(info.type)) {
                target = u.a(app).a(info.getIconUrl(densityBucket))
                        .a(errorRes).a(iconSize, iconSize).b(u.e.b).a(imageTag);
                if (Settings.isImportantPerformance()) {
                    target.b = true;
                }
            } else if ("direct".equals(info.type)) {
                target = u.a(app).a(info.iconUri)
                        .a(errorRes).a(iconSize, iconSize).b(u.e.b).a(imageTag);
                if (Settings.isImportantPerformance()) {
                    target.b = true;
                }
            } else {
                target = u.a(app).a(info.getIconUri()).a(R.drawable.ic_image_gray_48dp)
                        .a(iconSize, iconSize).b(u.e.c).a(imageTag);
                if (Settings.isImportantPerformance()) {
                    target.b = true;
                }
            }
            target.a(item.iconView, null);
            // Multiplying by opaque white leaves the loaded image unchanged, and it replaces the
            // icon-colour tint that a recycled "plus" holder would still carry.
            item.iconView.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
        }
        // set the badge image
        if (item.badgeView != null) {
            item.badgeView.setColorFilter(accentColor);
            item.c.setSelected(info.selected);
        }
        // set the value image
        if ((item.valueView == null) || (item.valueIconView == null)) {
            return;
        }
        final int count = info.count;
        // Both branches set visibility and the title's line count, since a recycled holder may
        // carry the other state; the title gets two lines only when no count row is shown.
        if (!showBoost || (count <= 0)) {
            // hide the value image
            item.valueView.setVisibility(View.GONE);
            item.valueIconView.setVisibility(View.GONE);
            item.titleView.setLines(2); // use 2 lines
        } else {
            // show the value and icon
            final String value = formatCount(count);
            item.valueView.setText(value);
            item.valueView.setVisibility(View.VISIBLE);
            item.valueIconView.setImageResource(R.drawable.ic_boost_white_24dp);
            item.valueIconView.setColorFilter(iconColor);
            item.valueIconView.setVisibility(View.VISIBLE);
            item.titleView.setLines(1); // use 1 line
        }
    }

    @Override
    public int b(final int position) {
        return R.layout.item_grid_simple;
    }

    final void reloadSettings() {
        AppUtils.logCaller();
        // Only rows bound after this call reflect the new setting.
        showBoost = Settings.isMyGamesBoostCount();
    }

    final void initFilteredList() {
        AppUtils.logCaller();
        // Calling it again leaves the existing filtered list untouched.
        if (filtered != null) {
            return;
        }
        filtered = new ArrayList<>(); // initialize as an empty list
        filtered.addAll(items); // fill with all of items
        d_3.b();
    }

    final List<ItemInfo> getVisibleItems() {
        return (filtered == null) ? items : filtered;
    }

    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final ImageView iconView;
        private final TextView valueView;
        private final ImageView valueIconView;
        /**
         * These views are found by id and stay null when the inflated layout lacks them, which the
         * bind method checks before using them.
         */
        private ImageView badgeView;

        private ItemViewHolder(final View view) {
            super(view);
            // initialize members
            titleView = view.findViewById(android.R.id.title);
            iconView = view.findViewById(android.R.id.icon);
            badgeView = view.findViewById(R.id.badge);
            valueView = view.findViewById(R.id.value);
            valueIconView = view.findViewById(R.id.value_icon);
        }

    }

}
