// Stand-in for OkHttp's OkHttpClient under its short name; OkHttpClient extends it, so both names are one type.
package okhttp3;

public class v {
    /** Connect and read timeouts in milliseconds (OkHttp's defaults; no caller changes them). */
    static final int TIMEOUT_MS = 10_000;

    v() {
    }

    public Call newCall(final y request) {
        return new x(this, request);
    }
}
