/*
 * When a background job succeeds, turns its Bitmap result into a folder shortcut, sets it as the
 * activity's OK result and closes the screen. A failure is only logged and leaves the screen open.
 */
package actions;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zenvetra.AppUtils;
import com.zenvetra.BoostFolderActivity;

/**
 * Returns the "My games" folder shortcut with the built icon and finishes the screen.
 */
public final class FolderCallback implements AppUtils.ResultCallback<Object> {
    private final Activity activity;

    public FolderCallback(Activity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        AppUtils.logCaller();
        // When AppUtils reports the activity gone, no result is set and finish is not called.
        if (AppUtils.isActivityGone(activity)) {
            return;
        }
        // The job's result must be a Bitmap, or this cast throws.
        activity.setResult(Activity.RESULT_OK, BoostFolderActivity.createFolderShortcut(activity, (Bitmap) result));
        activity.finish();
    }

    @Override
    public void onError(Exception e) {
        AppUtils.logError(e);
    }
}
