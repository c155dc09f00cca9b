// Stand-in for Firebase JobDispatcher's ValidationEnforcer and ValidationException (short names).
package com.firebase.jobdispatcher;

public final class aa {
    /**
     * Throws at the first problem it finds and checks only these fields, while the library's
     * validator gathers all errors into its exception and also checks more, such as the tag's
     * length.
     */
    void check(n.a_2 job) {
        if (job.a == null || job.c == null || job.d == null) throw new a_2("a job needs a service, a tag and a trigger");
        if (job.d.start < 0 || job.d.end < job.d.start) throw new a_2("bad execution window");
    }

    public static final class a_2 extends RuntimeException {
        a_2(String message) {
            super(message);
        }
    }
}
