/*
 * Binds a list of ItemInfo entries into rows inflated from one caller-chosen layout, filling only
 * the views that layout actually contains. The owner sets the public fields (layoutId,
 * clickListener, icon size and tints) before binding, as SectionAdapter does for each section row.
 * Each bind reads the item's title, icon, banner, rating or count, rank number, selected state and
 * ad type, and loads images through the u/y request chain tagged with cacheTag.
 */
package com.zenvetra;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.c.b.u;
import com.c.b.y;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class AppListAdapter extends RecyclerView.a_2 {
    /**
     * With the three-argument constructor this is a fresh list that the owner refills; with the
     * four-argument one it is the caller's own list, so changes made there show up here.
     */
    final List<ItemInfo> items;

    /**
     * Layout inflated for every row; it has to hold a real layout id before the first holder is
     * created, since the default 0 names no resource.
     */
    public int layoutId = 0;
    public View.OnClickListener clickListener = null;

    public int iconSize = 0;
    public int iconTint = 0;
    public int actionTint = 0;

    private String cacheTag;

    private final LayoutInflater inflater;
    private final String densityBucket;

    /**
     * Looks up every optional child once; findViewById returns null for any id the inflated layout
     * lacks, and binding skips each null view, so one holder class serves every row layout.
     */
    static final class AppViewHolder extends RecyclerView.x {
        private final TextView titleView;
        private final ImageView iconView;
        private final ImageView mediaView;
        private final TextView valueView;
        private final ImageView valueIconView;
        private final TextView numberView;
        private final ImageView actionIcon;
        private final TextView actionView;
        private final TextView adMarkView;

        private AppViewHolder(View rootView) {
            super(rootView);

            AppUtils.logCaller();
            this.titleView = rootView.findViewById(android.R.id.title);
            this.iconView = rootView.findViewById(android.R.id.icon);
            this.mediaView = rootView.findViewById(R.id.media);
            this.valueView = rootView.findViewById(R.id.value);
            this.valueIconView = rootView.findViewById(R.id.value_icon);
            this.numberView = rootView.findViewById(R.id.number);
            this.actionIcon = rootView.findViewById(R.id.action);
            this.actionView = rootView.findViewById(R.id.action_name);
            this.adMarkView = rootView.findViewById(R.id.ad_mark_primary);
        }
    }

    AppListAdapter(LayoutInflater inflater, String densityBucket, String cacheTag) {
        super();

        AppUtils.logCaller();
        this.inflater = inflater;
        this.densityBucket = densityBucket;
        this.cacheTag = cacheTag;
        this.items = new ArrayList<>();
    }

    public AppListAdapter(LayoutInflater inflater, String densityBucket, String cacheTag, List<ItemInfo> items) {
        super();

        AppUtils.logCaller();
        this.inflater = inflater;
        this.densityBucket = densityBucket;
        this.cacheTag = cacheTag;
        this.items = items;
    }

    @Override
    public int a() {
        return this.items.size();
    }

    /**
     * Inflates layoutId without attaching it to parent; viewType is not used, so every row shares
     * one layout.
     */
    @Override
    public RecyclerView.x a(ViewGroup parent, int viewType) {
        AppUtils.logCaller();
        View root = this.inflater.inflate(this.layoutId, parent, false);
        return new AppViewHolder(root);
    }

    @Override
    public void a(RecyclerView.x viewHolder, int position) {
        AppViewHolder holder = (AppViewHolder)viewHolder;

        Context context = App.getInstance();
        // Without the App instance nothing is bound, and a reused holder keeps the content of its
        // earlier item.
        if (context == null) {
            return;
        }

        ItemInfo info = this.items.get(position);

        // An ad item in a layout with no separate ad mark view gets the mark folded into its title
        // through the ad_mark_in_title format string instead.
        if (holder.adMarkView == null &&
            "ad".equals(info.type)) {
            holder.titleView.setText(context.getString(R.string.ad_mark_in_title, info.title));
        }
        else {
            holder.titleView.setText(info.title);
        }

        if (holder.iconView != null) {
            // An explicit iconUri wins; otherwise the URL is derived from the density bucket.
            Uri uri = info.iconUri == null? info.getIconUrl(this.densityBucket): info.iconUri;
            y request = u.a(context)
                .a(uri)
                .b(u.e.b)
                .a(R.drawable.ic_image_gray_48dp)
                .a(this.cacheTag);
            if (Settings.isImportantPerformance()) {
                request.b = true;
            }
            request.a(holder.iconView, null);

            // iconSize is written as both width and height on every bind; left at 0 it gives a
            // zero-sized icon.
            ViewGroup.LayoutParams layoutParams = holder.iconView.getLayoutParams();
            layoutParams.width = this.iconSize;
            layoutParams.height = this.iconSize;
        }

        if (holder.mediaView != null) {
            // The banner URI is stored on the item, so it is built once and reused by later binds.
            // For example, key "racing" and density bucket "xhdpi" give the path
            // v1/images/banners/racing/xhdpi.jpg.
            if (info.mediaUri == null) {
                info.mediaUri = new Uri.Builder()
                    .scheme("http")
                    .authority("res.example")
                    .path("v1/images/banners")
                    .appendPath(info.key)
                    .appendPath(this.densityBucket + ".jpg")
                    .build();
            }

            Uri mediaUri = info.mediaUri;
            if (mediaUri != null) {
                y request = u.a(context)
                    .a(mediaUri)
                    .b(u.e.b)
                    .a(this.cacheTag);
                if (Settings.isImportantPerformance()) {
                    request.b = true;
                }
                request.a(holder.mediaView, null);
            }
        }

        if (holder.valueView != null) {
            float rating = info.rating;
            int count = info.count;

            // Rating takes priority over count: a positive rating shows one decimal under
            // Locale.US, so 3.76 reads "3.8" with a dot on any device; otherwise a negative count
            // hides the value and any other count goes through ItemGridAdapter.formatCount.
            if (rating > 0) {
                holder.valueView.setText(String.format(Locale.US, "%1$.1f", rating));
                holder.valueView.setVisibility(View.VISIBLE);
            }
            else if (count < 0) {
                holder.valueView.setVisibility(View.GONE);
            }
            else {
                holder.valueView.setText(ItemGridAdapter.formatCount(count));
                holder.valueView.setVisibility(View.VISIBLE);
            }

            // The icon follows the same three cases as the text: star for a rating, hidden for a
            // negative count, boost for a count, each tinted with iconTint.
            if (holder.valueIconView != null) {
                if (rating > 0) {
                    holder.valueIconView.setImageResource(R.drawable.ic_star_white_24dp);
                    holder.valueIconView.setColorFilter(this.iconTint);
                    holder.valueIconView.setVisibility(View.VISIBLE);
                }
                else if (count < 0) {
                    holder.valueIconView.setVisibility(View.GONE);
                }
                else {
                    holder.valueIconView.setImageResource(R.drawable.ic_boost_white_24dp);
                    holder.valueIconView.setColorFilter(this.iconTint);
                    holder.valueIconView.setVisibility(View.VISIBLE);
                }
            }
        }

        if (holder.numberView != null) {
            // Starts empty so a reused holder drops its earlier item's number; only a non-ad item
            // with a positive number shows it, so number 3 shows "3" while 0 or an ad shows
            // nothing.
            String number = "";

            if (!"ad".equals(info.type) &&
                info.number > 0) {
                number = String.valueOf(info.number);
            }

            holder.numberView.setText(number);
        }

        // Selected items show the done icon and installed label, others the download icon and
        // install label; the icon always takes actionTint.
        if (holder.actionIcon != null) {
            if (info.selected) {
                holder.actionIcon.setImageResource(R.drawable.ic_done_white_24dp);
            }
            else {
                holder.actionIcon.setImageResource(R.drawable.ic_get_app_white_24dp);
            }

            holder.actionIcon.setColorFilter(this.actionTint);
        }

        if (holder.actionView != null) {
            if (info.selected) {
                holder.actionView.setText(R.string.installed);
            }
            else {
                holder.actionView.setText(R.string.install);
            }

            holder.actionView.setVisibility(View.VISIBLE);
        }

        if (holder.adMarkView != null) {
            if ("ad".equals(info.type)) {
                holder.adMarkView.setVisibility(View.VISIBLE);
            }
            else {
                holder.adMarkView.setVisibility(View.GONE);
            }
        }

        // Every row gets the same listener, so it has to work out the clicked item from the view
        // it receives, as SectionItemClick does.
        holder.c.setOnClickListener(this.clickListener);
    }
}
