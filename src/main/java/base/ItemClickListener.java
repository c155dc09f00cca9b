/*
 * Row click listener for the items screen. It finds the item under the tapped view and hands it to
 * the activity by type, always giving "ItemsActivity" as the source. The list is held through a
 * weak reference.
 */
package base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvetra.AppUtils;
import com.zenvetra.ItemInfo;
import com.zenvetra.LauncherActivity;
import com.zenvetra.ui.items.ItemsActivity;

import java.lang.ref.WeakReference;

/**
 * A tap on a row of the items screen (kind 1): an app is launched (or its store page opened), an
 * ad is followed.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final ItemsActivity activity;
    public final WeakReference<RecyclerView> listRef;

    public ItemClickListener(int kind, ItemsActivity activity, WeakReference listRef) {
        this.kind = kind;
        this.activity = activity;
        this.listRef = listRef;
    }

    @Override
    public final void onClick(View view) {
        // Clicks that arrive after the screen has closed are ignored.
        if (AppUtils.isActivityGone(activity)) {
            return;
        }
        // The lookup uses the weak list reference, the screen's current items and the tapped view;
        // a null result ends the click.
        ItemInfo item = LauncherActivity.findGameAt((WeakReference) listRef, activity.items, view);
        if (item == null) {
            return;
        }
        // Types other than app and ad are ignored, and the kind field is never read here.
        if ("app".equals(item.type)) {
            activity.boostItem(item, "ItemsActivity");
        } else if ("ad".equals(item.type)) {
            activity.launchAd(item, "ItemsActivity");
        }
    }
}
