/*
 * Receives the outcome of the save job. On success, the screen goes to DirectActivity.finishSaved
 * whatever the result value; on failure, the exception is logged and the failure message is shown
 * while the screen still exists.
 */
package listeners;

import com.zenvetra.AppUtils;
import com.zenvetra.DirectActivity;
import com.zenvetra.R;
import com.zenvetra.ui.directinput.DirectInputActivity;

/**
 * Outcome of the direct input screen's save (kind 1): the first version's DirectActivity.finishSaved
 * on success, the failure message otherwise.
 */
public final class JobDoneCallback implements AppUtils.ResultCallback<Object> {
    public final DirectInputActivity activity;
    public final int kind;

    public JobDoneCallback(DirectInputActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        DirectActivity.finishSaved(activity);
    }

    @Override
    public final void onError(Exception e) {
        AppUtils.logError(e);
        // The job can end after the screen is gone, and a message must not be shown then.
        if (AppUtils.isActivityGone(activity)) {
            return;
        }
        activity.showMessage(R.string.failed_process);
    }
}
