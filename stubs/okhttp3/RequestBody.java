// Stand-in for OkHttp's RequestBody: a content type and the bytes to send.
package okhttp3;

public abstract class RequestBody {
    final String contentType;
    final byte[] content;

    RequestBody(final String contentType, final byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }
}
