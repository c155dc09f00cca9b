// Stand-in for Picasso's MemoryPolicy (short name): NO_CACHE skips the cache read, NO_STORE the write.
package com.c.b;

public enum r {
    NO_CACHE, NO_STORE
}
