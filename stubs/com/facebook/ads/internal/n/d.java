// Stand-in for Audience Network's ad template type (short name).
package com.facebook.ads.internal.n;

public enum d {
    NATIVE_UNKNOWN
}
