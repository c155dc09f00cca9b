// Stand-in for Play services' OnCompleteListener (obfuscated names).
package com.google.android.gms.f;

public interface c_2<T> {
    void a(g<T> task);
}
