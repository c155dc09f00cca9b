// Stand-in for Play services' OnCompleteListener (short names).
package com.google.android.gms.f;

public interface c_2<T> {
    void a(g<T> task);
}
