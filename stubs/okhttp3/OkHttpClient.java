// Stand-in for OkHttp's OkHttpClient: real HTTP on java.net.HttpURLConnection (see RealCall).
// System property "okhttp.hosts" = "host=127.0.0.1:port,host2=127.0.0.1:port2" sends requests for
// those host names to the given local address instead (read per request, so no test needs the network).
// A mapped request always goes over plain http (an https URL becomes http on the local port), keeps
// its path and query, and carries the local address as Host header; redirects are mapped again per hop.
package okhttp3;

import java.net.MalformedURLException;
import java.net.URL;

public class OkHttpClient {
    /** Connect and read timeouts in milliseconds (OkHttp's defaults; no caller changes them). */
    static final int TIMEOUT_MS = 10_000;

    /**
     * Package-private here, unlike OkHttp, where new OkHttpClient() is public and callable
     * directly.
     */
    OkHttpClient() {
    }

    public Call newCall(final Request request) {
        return new RealCall(this, request);
    }

    /** Applies the "okhttp.hosts" mapping to url. */
    static URL map(final URL url) throws MalformedURLException {
        for (final String entry : System.getProperty("okhttp.hosts", "").split(",")) {
            final int eq = entry.indexOf('=');
            if (eq > 0 && entry.substring(0, eq).trim().equalsIgnoreCase(url.getHost())) {
                return new URL("http://" + entry.substring(eq + 1).trim() + url.getFile());
            }
        }
        return url;
    }

    public static final class Builder {
        public Builder() {
        }

        /** The disk cache is not kept by this stand-in (Cache is a no-op). */
        public Builder cache(final Cache cache) {
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient();
        }
    }
}
