/*
 * Job handle whose deliver and onResult both pass the result to the inherited setResult, so one
 * object can serve as the job and as either ResultCallback interface.
 */
package tasks;

import com.zenvetra.AppUtils;

/**
 * Handle of a background job (the first version's AppUtils.Job): the work delivers its result
 * here, and setting cancelled stops the result from reaching the callback. The edit screens see it
 * as a ResultCallback, whose onResult is deliver.
 */
public class TaskHandle extends AppUtils.Job<Object> implements callbacks.ResultCallback, callback.ResultCallback {

    /**
     * Both timing values go unchanged to AppUtils.Job.
     */
    public TaskHandle(long startDelay, long timeoutPeriod) {
        super(startDelay, timeoutPeriod);
    }

    public final void deliver(Object result) {
        setResult(result);
    }

    @Override
    public final void onResult(Object result) {
        deliver(result);
    }
}
