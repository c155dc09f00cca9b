// Stand-in for Audience Network's AdPlacementType (obfuscated name).
package com.facebook.ads.internal.o;

public enum a_2 {
    NATIVE
}
