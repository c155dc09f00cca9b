// Stand-in for androidx.work.impl.WorkManagerImpl: an in-process work manager. Unique work names bind to a worker
// class and its input data; each run builds the worker and starts it on a background thread, and cancelling by
// name (CancelWorkRunnable) stops a running worker (onStopped). Nothing survives the process.
package androidx.work.impl;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class WorkManagerImpl {
    /** WorkManager's task executor: one background thread for its own bookkeeping tasks. */
    public static final class TaskExecutor {
        private final ScheduledExecutorService thread;

        TaskExecutor(ScheduledExecutorService thread) {
            this.thread = thread;
        }

        public void executeOnTaskThread(Runnable task) {
            thread.execute(task);
        }
    }

    private static WorkManagerImpl instance;

    private final TaskExecutor taskExecutor;
    private final ScheduledThreadPoolExecutor workers;
    private volatile Context context;
    /** Enqueued unique work by name; guarded by this. */
    private final Map<String, Work> unique = new HashMap<>();

    private WorkManagerImpl(Context context) {
        this.context = context;
        ScheduledThreadPoolExecutor tasks = new ScheduledThreadPoolExecutor(1, r -> daemon(r, "WorkManager-task"));
        taskExecutor = new TaskExecutor(tasks);
        workers = new ScheduledThreadPoolExecutor(2, r -> daemon(r, "WorkManager-worker"));
        workers.setRemoveOnCancelPolicy(true);
    }

    private static Thread daemon(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        thread.setDaemon(true);
        return thread;
    }

    /** The process-wide instance, bound to the application context. */
    public static synchronized WorkManagerImpl getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null) {
            instance = new WorkManagerImpl(app);
        }
        instance.context = app;
        return instance;
    }

    public TaskExecutor getWorkTaskExecutor() {
        return taskExecutor;
    }

    /**
     * Enqueues workerClass as the unique work name, replacing (and stopping) any work already under that name. The
     * worker is built with (Context, WorkerParameters) carrying inputData. It first runs after intervalMillis and then
     * every intervalMillis; with intervalMillis 0 it runs once, at once.
     */
    public synchronized void enqueueUniqueWork(String name, Class<? extends ListenableWorker> workerClass, Bundle inputData, long intervalMillis) {
        cancelUniqueWork(name);
        Work work = new Work(name, workerClass, inputData == null ? new Bundle() : new Bundle(inputData), intervalMillis > 0);
        unique.put(name, work);
        // Periodic work waits one interval before its first run here and takes any interval above
        // zero; androidx runs periodic work first without a delay unless one is set, and raises
        // intervals under fifteen minutes to that minimum.
        Future<?> schedule = intervalMillis > 0
                ? workers.scheduleWithFixedDelay(work, intervalMillis, intervalMillis, TimeUnit.MILLISECONDS)
                : workers.submit(work);
        synchronized (work) {
            work.schedule = schedule;
        }
    }

    /** Whether unique work under name is enqueued (one-time work stays enqueued until its run has finished). */
    public synchronized boolean isUniqueWorkEnqueued(String name) {
        return unique.containsKey(name);
    }

    /** cancelUniqueWork: drops the work under name and stops its running worker, if any. */
    public synchronized void cancelUniqueWork(String name) {
        Work work = unique.remove(name);
        if (work != null) {
            work.cancel();
        }
    }

    private synchronized void finished(Work work) {
        if (unique.get(work.name) == work) {
            unique.remove(work.name);
        }
    }

    private final class Work implements Runnable {
        final String name;
        final Class<? extends ListenableWorker> workerClass;
        final Bundle inputData;
        final boolean periodic;
        Future<?> schedule;
        private ListenableWorker running;
        private ListenableFuture future;
        private boolean cancelled;

        Work(String name, Class<? extends ListenableWorker> workerClass, Bundle inputData, boolean periodic) {
            this.name = name;
            this.workerClass = workerClass;
            this.inputData = inputData;
            this.periodic = periodic;
        }

        @Override
        public void run() {
            ListenableFuture result;
            try {
                ListenableWorker worker = workerClass.getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters(UUID.randomUUID(), inputData));
                synchronized (this) {
                    if (cancelled) {
                        return;
                    }
                    running = worker;
                }
                result = worker.startWork();
                synchronized (this) {
                    future = result;
                    if (cancelled) {
                        result.cancel(true);
                    }
                }
                // The result is only logged here: a retry result does not run one-time work again
                // with backoff, as androidx's work manager would.
                Log.d("WorkManager", "Work " + name + " finished: " + result.get());
            } catch (Exception e) {
                Log.w("WorkManager", "Work " + name + " ended without a result", e);
            } finally {
                synchronized (this) {
                    running = null;
                    future = null;
                }
                if (!periodic) {
                    finished(this);
                }
            }
        }

        void cancel() {
            ListenableWorker worker;
            ListenableFuture result;
            synchronized (this) {
                cancelled = true;
                if (schedule != null) {
                    schedule.cancel(false);
                }
                worker = running;
                result = future;
            }
            if (worker != null) {
                worker.stop();
            }
            if (result != null) {
                result.cancel(true);
            }
        }
    }
}
