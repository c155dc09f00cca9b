// Stand-in for OkHttp's ResponseBody under its short name (the type of Response field g).
package okhttp3;

public final class ab extends ResponseBody {
    ab(final String contentType, final byte[] bytes) {
        super(contentType, bytes);
    }
}
