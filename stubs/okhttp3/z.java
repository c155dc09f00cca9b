// Stand-in for OkHttp's RequestBody under its short name: a content type and the bytes to send.
package okhttp3;

public abstract class z {
    final String contentType;
    final byte[] content;

    z(final String contentType, final byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }
}
