// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings and its Builder (short names).
package com.google.firebase.e;

public class e {
    /** Developer mode. */
    public final boolean a;

    public e(a_2 builder, byte unused) {
        a = builder.a;
    }

    public static class a_2 {
        /** Developer mode. */
        public boolean a;
    }
}
