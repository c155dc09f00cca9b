// Stand-in for OkHttp's disk Cache: a no-op, responses are not cached.
package okhttp3;

import java.io.File;

public final class Cache {
    public Cache(final File directory, final long maxSize) {
    }
}
