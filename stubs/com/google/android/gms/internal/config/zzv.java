// Stand-in for Remote Config's internal fetch client; there is no server to reach, so it only holds the context.
package com.google.android.gms.internal.config;

import android.content.Context;

public class zzv {
    final Context context;

    public zzv(Context context) {
        this.context = context;
    }
}
