// Stand-in for Firebase JobDispatcher's Job and Job.Builder (short names n and n.a_2).
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class n implements r {
    final String service;
    final String tag;
    final Bundle extras;
    final y trigger;
    final boolean replace;
    final boolean recurring;

    private n(a_2 builder) {
        service = builder.a;
        tag = builder.c;
        extras = builder.b;
        trigger = builder.d;
        replace = builder.h;
        recurring = builder.i;
    }

    @Override
    public Bundle b() {
        return extras;
    }

    public static final class a_2 {
        /** Class name of the JobService. */
        public String a;
        public Bundle b;
        /** Tag. */
        public String c;
        public y d;
        /** Lifetime; jobs here live as long as the process anyway. */
        public int e;
        /** Replace a job with the same tag. */
        public boolean h;
        /** Recurring. */
        public boolean i;
        private final aa validator;

        public a_2(aa validator) {
            this.validator = validator;
        }

        /** build */
        public n j() {
            validator.check(this);
            return new n(this);
        }
    }
}
