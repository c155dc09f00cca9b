// Stand-in for Remote Config's internal record of the resource a namespace's defaults came from.
package com.google.android.gms.internal.config;

public class zzal {
    private final int resourceId;
    private final long token;

    public zzal(int resourceId, long token) {
        this.resourceId = resourceId;
        this.token = token;
    }

    public int getResourceId() {
        return resourceId;
    }

    public long zzo() {
        return token;
    }
}
