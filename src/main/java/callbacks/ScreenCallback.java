/*
 * One class plays three roles, chosen by which interface method the caller uses: refresh listener,
 * background work and result callback. The work passes the job to
 * BoostFolderActivity.buildFolderIcon. The success path casts the result's a to ItemInfo and its b
 * to Parcelable, sets the shortcut result on the picker and finishes it. Each role expects its own
 * activity type.
 */
package callbacks;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.h.j;
import android.support.v4.widget.SwipeRefreshLayout;

import com.zenvetra.App;
import com.zenvetra.AppUtils;
import com.zenvetra.BoostFolderActivity;
import com.zenvetra.ItemInfo;
import com.zenvetra.ui.boost.BoostShortcutActivity;
import com.zenvetra.ui.items.ItemsActivity;

/**
 * Work and callbacks of the newer screens. Kind 1: pull to refresh on the items screen. Kind 2:
 * builds the "My games" folder icon (work). Kind 3: returns the picked shortcut and finishes the
 * picker (callback).
 */
public final class ScreenCallback implements AppUtils.Work<Object>, AppUtils.ResultCallback<Object>,
        SwipeRefreshLayout.OnRefreshListener {
    private final Activity activity;
    private final int kind;

    public ScreenCallback(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onRefresh() {
        AppUtils.logCaller();
        ((ItemsActivity) activity).fetchItems(false);
    }

    @Override
    public void execute(AppUtils.Job<Object> job) {
        AppUtils.logCaller();
        App app = App.getInstance();
        // With no App instance the job is marked failed at once, and buildFolderIcon is never
        // called.
        if (app == null) {
            job.failed = true;
            return;
        }
        // The job itself is passed on, so buildFolderIcon decides its outcome.
        BoostFolderActivity.buildFolderIcon(app, activity.getResources(), (AppUtils.Job) job, true);
    }

    @Override
    public void onSuccess(Object result) {
        AppUtils.logCaller();
        if (AppUtils.isActivityGone(activity)) {
            return;
        }
        j pair = (j) result;
        // A null result, or one whose a is null, ends quietly and leaves the picker open.
        if (pair == null || pair.a == null) {
            return;
        }
        BoostShortcutActivity picker = (BoostShortcutActivity) activity;
        // The last argument is true only when the picker was opened from MainActivity.
        picker.setResult(Activity.RESULT_OK, com.zenvetra.BoostShortcutActivity.createShortcutResult(
                (ItemInfo) pair.a, (Parcelable) pair.b, "MainActivity".equals(picker.fromScreen)));
        picker.finish();
    }

    @Override
    public void onError(Exception e) {
        AppUtils.logError(e);
    }
}
