/*
 * Drives a list of sections, one row each, whose row layout comes from the section's rowLayout.
 * Rows holding a nested list get an AppListAdapter configured and refilled on every bind, with
 * item and "more" click handlers that report through itemListener and actionListener. Ad rows
 * instead register an ad slot with AdManager per position. The host activity is held only weakly
 * and binding stops early once it is gone; ad registries stay in adSlots until a(RecyclerView)
 * clears them all.
 */
package com.zenvetra;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

final class SectionAdapter extends RecyclerView.a_2 {
    /**
     * One row: key and title go to the action listener, rowLayout selects the row's view type, and
     * itemLayout is the layout used for each item inside it.
     */
    static final class Section {
        final String key;
        final String title;
        final List<ItemInfo> items;
        final int rowLayout;
        final int itemLayout;

        Section(String key, String title, List<ItemInfo> items, int rowLayout, int itemLayout) {
            this.key = key;
            this.title = title;
            this.items = items;
            this.rowLayout = rowLayout;
            this.itemLayout = itemLayout;
        }
    }

    interface ItemClickListener {
        void onItemClick(ItemInfo info);
    }

    interface ActionListener {
        void onAction(String key, String title);
    }

    static final class SectionViewHolder extends RecyclerView.x {
        private final TextView titleView;
        private final RecyclerView listView;
        private final TextView moreView;

        /**
         * Rows without a list view skip all list setup; if App.getInstance() returns null the list
         * is left without a layout manager.
         */
        private SectionViewHolder(View rootView, RecyclerView.h decoration, int orientation, int spanCount) {
            super(rootView);

            this.titleView = rootView.findViewById(android.R.id.title);
            this.listView = rootView.findViewById(android.R.id.list);
            this.moreView = rootView.findViewById(R.id.more);

            if (this.listView == null) {
                return;
            }

            this.listView.setHasFixedSize(true);
            this.listView.setNestedScrollingEnabled(false);
            this.listView.a(decoration);

            App app = App.getInstance();
            if (app == null) {
                return;
            }

            // Vertical rows lay out as a grid with spanCount columns; other rows are single-line
            // lists.
            if (orientation == RecyclerView.VERTICAL) {
                this.listView.setLayoutManager(new GridLayoutManager(app, spanCount));
            }
            else {
                this.listView.setLayoutManager(new LinearLayoutManager(app, orientation, false));
            }
        }
    }

    /**
     * Only this weak reference and the application context are kept, so the adapter does not keep
     * the activity alive.
     */
    final WeakReference<LauncherActivity> hostRef;
    final Context appContext;
    final List<Section> sections;
    final ItemClickListener itemListener;
    final ActionListener actionListener;

    private final LayoutInflater inflater;
    private final String densityBucket;

    private final int bannerMargin;
    private final int gridMargin;

    private final int iconColor;
    private final int accentColor;
    private final int gridIconSize;
    private final int linearIconSize;

    private SparseArray<AdManager.AdSlotRegistry> adSlots;

    SectionAdapter(App app,
                   WeakReference<LauncherActivity> hostRef,
                   Resources res,
                   List<Section> sections,
                   LayoutInflater inflater,
                   ItemClickListener itemListener,
                   ActionListener actionListener)
    {
        super();

        AppUtils.logCaller();
        this.appContext = app.getApplicationContext();
        this.hostRef = hostRef;
        this.sections = sections;

        this.inflater = inflater;
        this.itemListener = itemListener;
        this.densityBucket = app.getDensityBucket();

        this.bannerMargin = res.getDimensionPixelSize(R.dimen.everyone_card_margin);
        this.gridMargin = res.getDimensionPixelSize(R.dimen.item_grid_complex_margin);
        this.iconColor = android.support.v4.a.a.b_2.a(res, R.color.colorIcon);
        this.accentColor = android.support.v4.a.a.b_2.a(res, R.color.colorAccent);
        this.gridIconSize = res.getDimensionPixelSize(R.dimen.item_grid_complex_icon_size);
        this.linearIconSize = res.getDimensionPixelSize(R.dimen.item_linear_icon_size);
        this.actionListener = actionListener;
        this.adSlots = null;
    }

    /**
     * Measures with UNSPECIFIED width and height, giving the view's natural height regardless of
     * the parent; a null view counts as 0, so a row without a more view adds nothing.
     */
    private static int measureHeight(View rootView) {
        if (rootView == null) {
            return 0;
        }
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                           View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return rootView.getMeasuredHeight();
    }

    /**
     * Gives every view spacing pixels on its left, except the view for which RecyclerView.e
     * returns 0, which gets an empty rect; with spacing 8 the others get (8,0,0,0).
     */
    private static final class SpacingDecoration extends RecyclerView.h {
        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void a(Rect rect, View view, RecyclerView parent) {
            if (RecyclerView.e(view) == 0) {
                rect.set(0, 0, 0, 0);
            }
            else {
                rect.set(this.spacing, 0, 0, 0);
            }
        }

        private int spacing;
    }

    @Override
    public int a() {
        return this.sections.size();
    }

    @Override
    public RecyclerView.x a(ViewGroup parent, int viewType) {
        AppUtils.logCaller();
        // The view type is inflated directly as a layout resource id, so it has to be one of the
        // row layouts returned by b.
        View rootView = this.inflater.inflate(viewType, parent, false);

        // Linear rows get 0, banner rows bannerMargin and any other row gridMargin; the margin
        // only reaches SpacingDecoration, since linear rows use a DividerDecoration instead.
        int margin = 0;
        switch (viewType) {
        case R.layout.row_linear:
            margin = 0;
            break;

        case R.layout.row_banners:
            margin = this.bannerMargin;
            break;

        default:
            margin = this.gridMargin;
            break;
        }

        LauncherActivity activity = this.hostRef.get();
        Resources resources;
        if (activity == null) {
            resources = this.appContext.getResources();
        }
        else {
            resources = activity.getResources();
        }

        RecyclerView.h decoration;
        if (viewType == R.layout.row_linear) {
            int colSize = resources.getInteger(R.integer.list_col_size);
            decoration = new DividerDecoration(resources, colSize, true, true);
        }
        else {
            decoration = new SpacingDecoration(margin);
        }

        // Linear rows become vertical grids with list_col_size columns; every other row scrolls
        // horizontally.
        int orientation = RecyclerView.HORIZONTAL;
        if (viewType == R.layout.row_linear) {
            orientation = RecyclerView.VERTICAL;
        }

        int spanCount = resources.getInteger(R.integer.list_col_size);
        return new SectionViewHolder(rootView, decoration, orientation, spanCount);
    }

    @Override
    public void a(RecyclerView.x viewHolder, int position) {
        SectionViewHolder holder = (SectionViewHolder)viewHolder;
        AppUtils.logValues(position, this.sections.size());

        if (position >= this.sections.size()) {
            return;
        }

        Section section = this.sections.get(position);

        holder.titleView.setText(section.title);

        LauncherActivity activity = this.hostRef.get();
        // With the activity gone only the title is set; the list and any ad are left as they were.
        if (activity == null) {
            return;
        }

        if (holder.listView != null) {
            final WeakReference<RecyclerView> listRef = new WeakReference<>(holder.listView);
            AppListAdapter adapter = null;
            RecyclerView.a_2 current = holder.listView.getAdapter();
            // An adapter is created once per list view and reused on later binds; the cast expects
            // any adapter already on the list to be an AppListAdapter.
            if (current == null) {
                adapter = new AppListAdapter(this.inflater, this.densityBucket, EveryonePage.TAG);
                holder.listView.setAdapter(adapter);
            }
            else {
                adapter = (AppListAdapter)current;
            }

            adapter.layoutId = section.itemLayout;
            // The three-argument constructor gave the adapter its own list, so clearing it leaves
            // section.items untouched.
            adapter.items.clear();
            adapter.items.addAll(section.items);
            // A new click handler tied to this position replaces the one left by the holder's
            // previous section.
            adapter.clickListener = new SectionItemClick(this, position, listRef);
            adapter.iconSize = section.itemLayout == R.layout.item_linear_complex? this.linearIconSize: this.gridIconSize;
            adapter.iconTint = this.iconColor;
            adapter.actionTint = this.accentColor;
            adapter.d_3.b();

            if (holder.moreView != null) {
                holder.moreView.setOnClickListener(new SectionActionClick(this, section.key, section.title));
            }

            // Linear rows get an explicit height covering their whole grid: with icon size 48,
            // margin 8, 7 items and 3 columns, ceil(7 / 3) = 3 rows of 48 + 2 * 8 = 64 gives 192,
            // plus the title and more heights; the float division keeps ceil from seeing 2.
            if (section.rowLayout == R.layout.row_linear) {
                Resources res = activity.getResources();
                int iconSize = res.getDimensionPixelSize(R.dimen.item_linear_icon_size);
                int margin = res.getDimensionPixelSize(R.dimen.item_linear_vertical_margin);

                ViewGroup.LayoutParams layoutParams = holder.c.getLayoutParams();

                int colSize = res.getInteger(R.integer.list_col_size);
                int listHeight = (int)((iconSize + margin * 2) * Math.ceil((float)section.items.size() / colSize));
                layoutParams.height = measureHeight(holder.titleView) + measureHeight(holder.moreView) + listHeight;
            }

            return;
        }

        // Rows without a list that are not row_ad bind only their title.
        if (section.rowLayout != R.layout.row_ad) {
            return;
        }

        App app = App.getInstance();
        if (app == null ||
            app.adManager == null)
        {
            return;
        }

        // Created lazily, since only ad rows need it, and again after a(RecyclerView) has dropped
        // it.
        if (this.adSlots == null) {
            this.adSlots = new SparseArray<>();
        }

        // Each bind registers a new slot registry under this position, after clearing the one an
        // earlier bind left there.
        AdManager.AdSlotRegistry previous = this.adSlots.get(position);
        if (previous != null) {
            previous.clearSlots();
        }
        AdManager.AdSlotRegistry slots = new AdManager.AdSlotRegistry();
        // The slot is set up on holder.c with a SectionAdCallback, whose onAdShown makes the ad
        // container visible.
        slots.setupSlot(this.hostRef, new AdManager.AdSlot(activity.getResources(), "ad_everyone", R.id.ad_everyone_stub, R.id.ad_everyone, false),
                         holder.c, new SectionAdCallback(this));
        this.adSlots.append(position, slots);
    }

    /**
     * Clears every registered ad slot and drops the map, so later ad binds start from a new, empty
     * one.
     */
    @Override
    public void a(RecyclerView parent) {
        AppUtils.logCaller();

        super.a(parent);

        if (this.adSlots != null) {
            for (int i = 0; i < this.adSlots.size(); ++i) {
                AdManager.AdSlotRegistry slots = this.adSlots.valueAt(i);
                slots.clearSlots();
            }

            this.adSlots.clear();
            this.adSlots = null;
        }
    }

    /**
     * Returns the section's rowLayout, the value the holder-creating method inflates as its view
     * type.
     */
    @Override
    public int b(int position) {
        return this.sections.get(position).rowLayout;
    }
}
