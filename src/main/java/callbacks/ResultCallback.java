package callbacks;

/**
 * The handle of a running job as the games editor sees it: onResult sets the job's result
 * (tasks.TaskHandle.deliver).
 */
public interface ResultCallback {
    void onResult(Object result);
}
