/*
 * Lists apps as selectable items, where the selected ones make up the boost white list kept in
 * game preferences. loadItems gets package names from the repository and resolves each one to its
 * label. It marks an item selected when its package is in the stored "white_list" set, sorts the
 * items and passes them to the callback. saveWhiteList merges the items' selection back into that
 * set and writes it as one comma-joined string. The options menu drops the direct action item.
 */
package com.zenvetra.ui.whitelist;

import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;

import action.ActivityAction;

import base.BaseListActivity;

import callback.ResultCallback;

import com.zenvetra.R;

import data.AppRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import model.AppItem;
import model.ItemComparator;

import prefs.GamePreferences;

import util.AppUtils;

public final class WhiteListActivity extends BaseListActivity {

    @Override
    public final String getTag() {
        return "WhiteListActivity";
    }

    @Override
    public final int getTitleResId() {
        return R.string.boost_white_list;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.item_grid_simple_with_not_interested_badge;
    }

    @Override
    public final void loadItems(final ResultCallback replyBack, boolean refresh) {
        ArrayList list;
        AppUtils.trace();
        AppRepository repository = getRepository();
        AppUtils.trace();
        // The refresh flag is passed straight through to the repository, which decides whether the
        // package list is read again.
        ArrayList<String> packageNames = repository.getPackageNames(refresh);
        // The capacity matches the package count because each package name yields exactly one
        // item.
        list = new ArrayList(packageNames.size());
        // The white list is read and every item is built while the repository's shared lock is
        // held, so code locking on the same object cannot interleave with this.
        synchronized (AppRepository.LOCK) {
            PackageManager packageManager = repository.context.getPackageManager();
            Set set = repository.prefs.getStringSet("white_list");
            // The store gives an empty set when "white_list" is missing.
            AppUtils.requireNonNull(set);
            for (String packageName : packageNames) {
                String label;
                try {
                    PackageItemInfo applicationInfo;
                    // From API 33 the flag must be wrapped in ApplicationInfoFlags.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        applicationInfo = packageManager.getApplicationInfo(packageName,
                                PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA));
                    } else {
                        applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    }
                    label = applicationInfo.loadLabel(packageManager).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    AppUtils.logException(e);
                    // Packages that cannot be resolved are listed under their package name
                    label = packageName;
                }
                AppItem item = new AppItem("app", packageName, "", label);
                // An item starts selected only when its package name is already stored, so a
                // package name missing from the set shows as unselected.
                item.selected = set.contains(packageName);
                list.add(item);
            }
            // Sorting happens before the callback, so the caller receives the list already
            // ordered.
            Collections.sort(list, new ItemComparator(2));
        }
        replyBack.onResult(list);
    }

    @Override
    public final void saveWhiteList(List items, final ResultCallback replyBack) {
        AppUtils.trace();
        GamePreferences prefs = this.gameSharedPref;
        // gameSharedPref must be set before saving; if it is unset, the call fails here before
        // preferences are read.
        if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("gameSharedPref");
            throw null;
        }
        Set<String> whiteList = CollectionsKt.toMutableSet((Iterable<String>) prefs.getStringSet("white_list"));
        // Adds or removes each item's package name depending on its state
        for (AppItem item : (List<AppItem>) items) {
            boolean contains = whiteList.contains(item.key);
            if (!contains && item.selected) {
                whiteList.add(item.key);
            } else if (contains && !item.selected) {
                whiteList.remove(item.key);
            }
        }
        GamePreferences prefs2 = this.gameSharedPref;
        if (prefs2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("gameSharedPref");
            throw null;
        }
        // The limit of -1 means no limit, so the "..." truncation marker is never added and every
        // package name is written.
        prefs2.edit().putString("white_list", CollectionsKt.joinToString(whiteList, ",", "", "", -1, "...", null)).apply();
        // The callback gets Unit only after the write is queued, which signals that the save
        // finished.
        replyBack.onResult(Unit.INSTANCE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerCallback(new ActivityAction(this, 5), this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        // The superclass builds the menu first, so the removal has to come after this call to find
        // the item.
        boolean result = super.onCreateOptionsMenu(menu);
        menu.removeItem(R.id.action_direct);
        return result;
    }
}
