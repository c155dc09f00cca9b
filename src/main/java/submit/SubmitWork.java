/*
 * Background job for the direct input screen. It stores the entered url and title, together with
 * the icon the activity currently holds, through DirectActivity.storeCheat. On success it delivers
 * a null result to the job.
 */
package submit;

import com.zenvetra.AppUtils;
import com.zenvetra.DirectActivity;
import com.zenvetra.ui.directinput.DirectInputActivity;

import tasks.TaskHandle;

/**
 * Background work of the direct input screen. Kind 1 saves the cheat the way the first version's
 * DirectActivity does (DirectActivity.storeCheat).
 */
public final class SubmitWork implements AppUtils.Work<Object> {
    public final int kind;
    public final DirectInputActivity activity;
    public final String url;
    public final String title;

    public SubmitWork(int kind, DirectInputActivity activity, String url, String title) {
        this.kind = kind;
        this.activity = activity;
        this.url = url;
        this.title = title;
    }

    @Override
    public final void execute(AppUtils.Job<Object> job) {
        // activity.icon may still be null if no image was picked. A false return delivers nothing.
        if (DirectActivity.storeCheat(url, title, activity.icon, "DirectInputActivity")) {
            ((TaskHandle) job).deliver(null);
        }
    }
}
