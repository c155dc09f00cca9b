// Stand-in for Firebase JobDispatcher's JobService (short names); the dispatcher creates and runs it in-process.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class s extends Service {
    private volatile FirebaseJobDispatcher.Slot slot;

    /** onStartJob: true while work goes on, to be ended by c(params). */
    public abstract boolean a(r params);

    /** onStopJob */
    public abstract boolean b(r params);

    /** jobFinished: may be called from any thread, more than once. */
    public final void c(r params) {
        FirebaseJobDispatcher.Slot current = slot;
        if (current != null) current.handler.post(() -> current.end(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Gives null, where the library's JobService returns a binder for its dispatcher; here
        // jobs are attached in-process.
        return null;
    }

    void attach(Context base, FirebaseJobDispatcher.Slot slot) {
        attachBaseContext(base);
        this.slot = slot;
    }
}
