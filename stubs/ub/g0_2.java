// Stand-in for OkHttp 4's Request.Builder under its R8 name: d = url(String), a = build(); on okhttp3.Request.Builder.
package ub;

import i8.b_2;
import okhttp3.Request;

public final class g0_2 {
    private final Request.Builder builder = new Request.Builder();

    public g0_2() {
    }

    public g0_2 d(String url) {
        builder.url(url);
        return this;
    }

    public b_2 a() {
        return new b_2(builder.build());
    }
}
