/*
 * Serves two owners, chosen by kind. The first is a Booster work whose future this completes. The
 * second is an activity that receives a launched screen's result. attachCompleter reads the work's
 * input data, starts the boost through AsyncRunner and stores the handle on the booster, so a call
 * made while that boost runs only returns a tag.
 */
package callbacks;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

import com.zenvetra.AppUtils;
import com.zenvetra.Notification;
import com.zenvetra.Settings;
import com.zenvetra.boost.Booster;

import async.AsyncRunner;

import core.BoostTarget;

/**
 * Kind 1 resolves the Booster work's future: it runs the regular boost (the first version's
 * Booster job) and completes the future when done. Kind 2 is an activity result: an OK result from
 * the launched screen finishes the owner with OK too.
 */
public class CallbackHandler implements ActivityResultCallback<ActivityResult> {
    private final Object owner;
    private final int kind;

    public CallbackHandler(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /**
     * Starts the boost unless one is running and returns the future's tag.
     */
    public Object attachCompleter(final CallbackToFutureAdapter.Completer completer) {
        final Booster booster = (Booster) owner;
        // While the stored task is still running, no second boost is started.
        if (booster.task != null && !booster.task.isFinished()) {
            return "Booster running";
        }
        android.os.Bundle data = booster.getInputData();
        // A missing key gives a null field in the target, because nothing is checked here.
        final BoostTarget target = new BoostTarget(data.getString("package_name"),
                data.getString("class_name"), data.getString("title"));
        // The handle is stored on the booster before the work runs, and the check above reads that
        // stored handle.
        booster.task = AsyncRunner.start(new AppUtils.Work<Object>() {
            @Override
            public void execute(AppUtils.Job<Object> job) {
                com.zenvetra.Booster.boostAboveThreshold(job, target, booster.tracker);
            }
        }, new AppUtils.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // The notification appears only when the setting allows it, and success is
                // reported either way.
                if (Settings.isNotificationStatusBar()) {
                    Notification.showNotification(target, booster.tracker, null);
                }
                completer.set(ListenableWorker.Result.success());
            }

            @Override
            public void onError(Exception e) {
                AppUtils.logError(e);
                completer.set(ListenableWorker.Result.failure());
            }
        }, Settings.getBoostRegularlyPriority(), 0L, 4000L, 100L);
        return "Booster boost";
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Activity activity = (Activity) owner;
        // Any other result code, such as a cancel, leaves the owner open.
        if (result.getResultCode() == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK);
            // finishAfterTransition lets a return transition run before the owner closes.
            activity.finishAfterTransition();
        }
    }
}
