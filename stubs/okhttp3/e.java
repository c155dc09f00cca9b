// Stand-in for OkHttp's Call under its short name: a(f) = enqueue, c() = cancel.
package okhttp3;

public interface e {
    void a(f callback);

    void c();
}
