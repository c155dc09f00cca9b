// Stand-in for Audience Network's AdPlacementType (short name).
package com.facebook.ads.internal.o;

public enum a_2 {
    NATIVE
}
