/*
 * OkHttp callback for the items list fetch. On the network thread it reads and parses the body,
 * then posts to the main looper, where the result replaces activity.items and the list's adapter
 * is notified. A failure logs the error, stops the refresh indicator and binds a retry button
 * whose listener is this same object, which calls fetchItems(false). Every posted step first
 * checks that the activity still exists, because the response may arrive after it is gone.
 */
package requests;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvetra.AppUtils;
import com.zenvetra.InquiryDialog;
import com.zenvetra.R;
import com.zenvetra.ui.items.ItemsActivity;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The items screen's fetch (kind 0): parses the list the way the first version's ItemsActivity
 * does and shows it on the main thread; a failure offers a retry.
 */
public final class ItemsCallback implements Callback, View.OnClickListener {
    public final int kind;
    public final ItemsActivity activity;
    public final boolean force;

    public ItemsCallback(int kind, ItemsActivity activity, boolean force) {
        this.kind = kind;
        this.activity = activity;
        this.force = force;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        AppUtils.logError(e);
        // Views may only be touched on the main thread, so all UI work is posted to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A call that a newer fetch replaced leaves that fetch's views alone.
                if (AppUtils.isActivityGone(activity) || call != activity.pendingCall) {
                    return;
                }
                ItemsActivity.stopRefreshing(activity);
                InquiryDialog.bindButton(activity.findViewById(R.id.container), R.string.failed_process,
                        R.string.retry, ItemsCallback.this);
            }
        });
    }

    /** The retry button: fetches again as pull-to-refresh does. */
    @Override
    public final void onClick(View view) {
        if (!AppUtils.isActivityGone(activity)) {
            activity.fetchItems(false);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        // body.string() does its blocking read here, on the network thread. force is handed to
        // parseItems as its second flag.
        final List list = body == null ? null : com.zenvetra.ItemsActivity.parseItems(body.string(), force);
        // A null body only stops the refresh and shows nothing. A body that fails to parse gives
        // list == null and shows the failure message instead.
        final boolean empty = body == null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AppUtils.isActivityGone(activity)) {
                    return;
                }
                ItemsActivity.stopRefreshing(activity);
                if (empty) {
                    return;
                }
                if (list == null) {
                    activity.showMessage(R.string.failed_process);
                    return;
                }
                // The list is refilled in place rather than reassigned, so anything that holds
                // activity.items sees the new entries.
                activity.items.clear();
                activity.items.addAll(list);
                // A false return from addUserRecommends ends the step before the adapter is told
                // of the change.
                if (!com.zenvetra.ItemsActivity.addUserRecommends(activity.key, activity.items)) {
                    return;
                }
                RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(android.R.id.list)).getAdapter();
                // The list view may not have an adapter yet, and then there is nothing to notify.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
