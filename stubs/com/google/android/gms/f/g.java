// Stand-in for Play services' Task (short names): the outcome of an asynchronous call.
package com.google.android.gms.f;

public abstract class g<T> {
    /** isSuccessful */
    public abstract boolean b();

    /** addOnCompleteListener: the listener hears of completion on the main thread. */
    public abstract g<T> a(c_2<T> listener);
}
