// Stand-in for Firebase JobDispatcher's GooglePlayDriver under its short name.
package com.firebase.jobdispatcher;

import android.content.Context;

public final class g extends GooglePlayDriver {
    public g(Context context) {
        super(context);
    }
}
