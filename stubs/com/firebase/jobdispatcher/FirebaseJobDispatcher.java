// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher (also called e): runs scheduled jobs in this process,
// each run posted to the main looper after the start of its trigger's window.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseJobDispatcher {
    /** Scheduled jobs by tag, shared by every dispatcher. */
    private static final Map<String, Slot> jobs = new HashMap<>();

    /** ValidationEnforcer */
    public final aa a = new aa();
    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        context = driver.context;
    }

    /** mustSchedule: a job under the same tag is replaced only when the new job asks for it. */
    public void a(n job) {
        synchronized (jobs) {
            Slot old = jobs.get(job.tag);
            if (old != null && !job.replace) return;
            if (old != null) old.stop();
            Slot slot = new Slot(context, job);
            jobs.put(job.tag, slot);
            slot.post();
        }
    }

    /** Drops the job with this tag; a running one is told to stop. */
    public void cancel(String tag) {
        synchronized (jobs) {
            Slot slot = jobs.remove(tag);
            if (slot != null) slot.stop();
        }
    }

    /** One scheduled job: its pending run and the service running it, if any. */
    static final class Slot implements Runnable {
        final Handler handler = new Handler(Looper.getMainLooper());
        private final Context context;
        private final n job;
        private s running;

        Slot(Context context, n job) {
            this.context = context;
            this.job = job;
        }

        void post() {
            // The run is posted exactly when the window opens, start seconds from now, and the
            // window's end is never consulted, unlike the library, where Google Play services
            // picks a time within the window.
            handler.postDelayed(this, job.trigger.start * 1000L);
        }

        /** Main thread: starts the job's service. */
        @Override
        public void run() {
            s service;
            synchronized (jobs) {
                if (jobs.get(job.tag) != this || running != null) return;
                try {
                    // The service is created through its no-argument constructor on the main
                    // thread rather than started by the system as an Android service.
                    service = (s) Class.forName(job.service).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException | ClassCastException ex) {
                    Log.e("FirebaseJobDispatcher", "cannot start " + job.service, ex);
                    jobs.remove(job.tag);
                    return;
                }
                running = service;
            }
            service.attach(context, this);
            service.onCreate();
            if (!service.a(job)) end(service);
        }

        /** Main thread: the service's run is over; a recurring job still scheduled runs again after its window. */
        void end(s service) {
            synchronized (jobs) {
                if (running != service) return;
                running = null;
                if (jobs.get(job.tag) == this) {
                    if (job.recurring) post();
                    else jobs.remove(job.tag);
                }
            }
            service.onDestroy();
        }

        /** Under the lock, once the slot has left the schedule: no more runs, and a running service stops. */
        void stop() {
            handler.removeCallbacks(this);
            s service = running;
            running = null;
            if (service != null) handler.post(() -> {
                service.b(job);
                service.onDestroy();
            });
        }
    }
}
