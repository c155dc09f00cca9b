/*
 * Adds no behaviour of its own; it passes the start delay and timeout period to TaskHandle.
 */
package job;

import tasks.TaskHandle;

/**
 * The direct input screen's name for a job handle (tasks.TaskHandle).
 */
public class RunningJob extends TaskHandle {

    public RunningJob(long startDelay, long timeoutPeriod) {
        super(startDelay, timeoutPeriod);
    }
}
