// Stand-in for FirebaseAnalytics: keeps what it is given in memory (events in order, user id) so tests can read it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** Every logged event: its name and a copy of its parameters (null when none were given). */
    public final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<>());
    public volatile String userId;
    /** The SDK's internal measurement proxy; zzy = logEvent into the same event list. */
    public final Measurement a = new Measurement();
    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    /** One instance per running application. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Another application context starts a fresh instance with no events; the library keeps
        // one.
        if (instance == null || instance.context != app) instance = new FirebaseAnalytics(app);
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void logEvent(String name, Bundle params) {
        // Records any name, where the library drops invalid or reserved event names.
        events.add(Pair.create(name, params == null ? null : new Bundle(params)));
    }

    public final class Measurement {
        public void zzy(String name, Bundle params) {
            logEvent(name, params);
        }
    }
}
