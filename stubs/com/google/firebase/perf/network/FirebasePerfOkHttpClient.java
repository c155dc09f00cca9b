// Stand-in for Firebase Performance's OkHttp hook: enqueues the call without timing it.
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public final class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    public static void enqueue(final Call call, final Callback callback) {
        call.enqueue(callback);
    }
}
