// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (short names): serves the defaults the app
// sets; there is no server, so nothing is ever fetched and the defaults stay the active values.
package com.google.firebase.e;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.f.c_2;
import com.google.android.gms.f.g;
import com.google.android.gms.internal.config.zzal;
import com.google.android.gms.internal.config.zzv;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class a_2 {
    private static a_2 instance;

    public final Metadata c = new Metadata();
    public final Context d;
    public final ReadWriteLock e = new ReentrantReadWriteLock(true);
    private final Map<String, Map<String, String>> defaults = new HashMap<>();

    private a_2(Context context) {
        d = context;
    }

    /** getInstance: one instance per running application. */
    public static synchronized a_2 a() {
        Context app = ActivityThread.currentApplication();
        // Bound to the running application through ActivityThread, where the library takes its
        // context from the default FirebaseApp.
        if (instance == null || instance.d != app) instance = new a_2(app);
        return instance;
    }

    /** Saves the settings after a developer-mode change; everything here lives in memory. */
    public void c() {
    }

    /** setDefaults: replaces the namespace's defaults, kept as strings. */
    public void a(Map<String, Object> values, String namespace) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) map.put(entry.getKey(), String.valueOf(entry.getValue()));
        e.writeLock().lock();
        try {
            defaults.put(namespace, map);
        } finally {
            e.writeLock().unlock();
        }
    }

    /** fetch: with no server the fetch succeeds at once and brings nothing new. */
    public g<Void> a(zzv client) {
        return new Done();
    }

    /** activateFetched: nothing was fetched, so nothing changes. */
    public boolean b() {
        return false;
    }

    public long a(String key, String namespace) {
        String value = value(key, namespace);
        if (value == null) return 0L;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException ex) {
            return 0L;
        }
    }

    public String b(String key, String namespace) {
        String value = value(key, namespace);
        return value == null ? "" : value;
    }

    public boolean c(String key, String namespace) {
        String value = value(key, namespace);
        return value != null && value.trim().matches("(?i)1|true|t|yes|y|on");
    }

    private String value(String key, String namespace) {
        e.readLock().lock();
        try {
            Map<String, String> map = defaults.get(namespace);
            return map == null ? null : map.get(key);
        } finally {
            e.readLock().unlock();
        }
    }

    /** Settings and the record of which defaults resource each namespace was loaded from. */
    public static final class Metadata {
        private volatile boolean developerMode;
        private final Map<String, zzal> loaded = new ConcurrentHashMap<>();

        public boolean isDeveloperModeEnabled() {
            return developerMode;
        }

        public void zza(boolean enabled) {
            developerMode = enabled;
        }

        public Map<String, zzal> zzr() {
            return loaded;
        }

        /** The token a defaults record is stamped with; records live only as long as the process. */
        public long zzs() {
            return 0L;
        }

        public void zza(String namespace, zzal record) {
            loaded.put(namespace, record);
        }
    }

    /** A fetch that has already succeeded; listeners hear of it on the main thread. */
    private static final class Done extends g<Void> {
        @Override
        public boolean b() {
            return true;
        }

        @Override
        public g<Void> a(c_2<Void> listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.a(this));
            return this;
        }
    }
}
