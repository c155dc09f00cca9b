/*
 * Handles the result of an image pick on the direct input screen. On RESULT_OK with a data Uri, it
 * stores the Uri and starts itself as background work, which decodes the image at the icon
 * dimension. On success the bitmap goes into activity.icon and is shown. On error the exception is
 * logged and, if the activity is still there, a failure message is shown.
 */
package result;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Process;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;

import com.zenvetra.AppUtils;
import com.zenvetra.R;
import com.zenvetra.ui.directinput.DirectInputActivity;

import async.AsyncRunner;
import callbacks.CallbackHandler;
import tasks.TaskHandle;

/**
 * The direct input screen's name for CallbackHandler, with kind 3: an image picked for the icon is
 * decoded off the main thread at the icon size and shown.
 */
public final class ActivityResultHandler extends CallbackHandler
        implements AppUtils.Work<Object>, AppUtils.ResultCallback<Object> {
    public final DirectInputActivity activity;
    private Uri picked;

    public ActivityResultHandler(DirectInputActivity activity, int kind) {
        super(activity, kind);
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        // A cancelled pick, or a result without an intent or a Uri, is ignored and the current
        // icon stays.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null || result.getData().getData() == null) {
            return;
        }
        // picked is shared with execute, which runs later on a background thread, so it must be
        // set before the start call below.
        picked = result.getData().getData();
        // This object serves as both the work and its own result callback, and runs at background
        // thread priority.
        AsyncRunner.start(this, this, Process.THREAD_PRIORITY_BACKGROUND, 0L, 0L, 0L);
    }

    @Override
    public final void execute(AppUtils.Job<Object> job) {
        int size = activity.getResources().getDimensionPixelSize(R.dimen.cheat_direct_write_icon_size);
        Bitmap bitmap = DirectInputActivity.loadIconBitmap(activity, picked.toString(), size);
        // A failed decode marks the job failed instead of delivering null to onSuccess.
        if (bitmap == null) {
            job.failed = true;
            return;
        }
        ((TaskHandle) job).deliver(bitmap);
    }

    @Override
    public final void onSuccess(Object result) {
        // Kept on the activity, where SubmitWork later reads it as the icon to store.
        activity.icon = (Bitmap) result;
        ((ImageView) activity.findViewById(android.R.id.icon)).setImageBitmap(activity.icon);
    }

    @Override
    public final void onError(Exception e) {
        AppUtils.logError(e);
        if (!AppUtils.isActivityGone(activity)) {
            activity.showMessage(R.string.failed_process);
        }
    }
}
