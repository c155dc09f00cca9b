// Stand-in for OkHttp 4's Request under its R8 name: the built request, wrapping the okhttp3.Request stand-in.
package i8;

import okhttp3.Request;

public final class b_2 {
    public final Request request;

    public b_2(Request request) {
        this.request = request;
    }

    @Override
    public String toString() {
        return request.toString();
    }
}
