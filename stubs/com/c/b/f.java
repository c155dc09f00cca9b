// Stand-in for Picasso's Callback of into(); the callers only pass null, so this name is chosen here.
package com.c.b;

public interface f {
    /** onSuccess(). */
    void a();

    /** onError(). */
    void b();
}
