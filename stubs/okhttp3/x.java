// Stand-in for OkHttp's RealCall under its short name: one HTTP exchange on java.net.HttpURLConnection.
// Follows redirects (also http <-> https) like OkHttp; the body is read fully before a callback runs.
package okhttp3;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class x implements Call {
    private static final int MAX_FOLLOW_UPS = 20;
    private static final ExecutorService DISPATCHER = Executors.newCachedThreadPool(r -> {
        final Thread thread = new Thread(r, "OkHttp Dispatcher");
        thread.setDaemon(true);
        return thread;
    });

    final v client;
    final y request;
    private final AtomicBoolean executed = new AtomicBoolean();
    private volatile boolean canceled;
    private volatile HttpURLConnection connection;

    protected x(final v client, final y request) {
        this.client = client;
        this.request = request;
    }

    /** newRealCall(client, request, forWebSocket) */
    public static x a(final v client, final y request, final boolean forWebSocket) {
        return new x(client, request);
    }

    /** enqueue: the callback runs on a dispatcher thread. */
    @Override
    public void a(final f callback) {
        markExecuted();
        DISPATCHER.execute(() -> {
            final Response response;
            try {
                response = fetch();
            } catch (IOException error) {
                callback.a(this, error);
                return;
            }
            try {
                callback.a(this, response);
            } catch (IOException error) {
                Log.w("OkHttp", "Callback failure for " + request, error);
            }
        });
    }

    @Override
    public Response execute() throws IOException {
        markExecuted();
        return fetch();
    }

    /** cancel: a pending or running exchange fails with IOException("Canceled"). */
    @Override
    public void c() {
        canceled = true;
        final HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    private void markExecuted() {
        if (executed.getAndSet(true)) {
            throw new IllegalStateException("Already Executed");
        }
    }

    private Response fetch() throws IOException {
        String url = request.url;
        String method = request.method;
        z body = request.body;
        for (int followUps = 0; ; ) {
            if (canceled) {
                throw new IOException("Canceled");
            }
            final HttpURLConnection conn = (HttpURLConnection) OkHttpClient.map(new URL(url)).openConnection();
            connection = conn;
            try {
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(v.TIMEOUT_MS);
                conn.setReadTimeout(v.TIMEOUT_MS);
                conn.setRequestMethod(method);
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", body.contentType);
                    conn.setFixedLengthStreamingMode(body.content.length);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.content);
                    }
                }
                final int code = conn.getResponseCode();
                final String location = conn.getHeaderField("Location");
                final boolean keepsMethod = method.equals("GET") || method.equals("HEAD");
                if (location != null && (code >= 300 && code <= 303 || (code == 307 || code == 308) && keepsMethod)) {
                    final URL next = new URL(new URL(url), location);
                    if (next.getProtocol().equals("http") || next.getProtocol().equals("https")) {
                        if (++followUps > MAX_FOLLOW_UPS) {
                            throw new ProtocolException("Too many follow-up requests: " + followUps);
                        }
                        if (!keepsMethod) {
                            method = "GET";
                            body = null;
                        }
                        url = next.toString();
                        conn.disconnect();
                        continue;
                    }
                }
                final byte[] bytes;
                try (InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
                    bytes = in == null ? new byte[0] : in.readAllBytes();
                }
                if (canceled) {
                    throw new IOException("Canceled");
                }
                return new Response(url, code, conn.getResponseMessage(), new ab(conn.getContentType(), bytes));
            } catch (IOException error) {
                conn.disconnect();
                throw canceled ? new IOException("Canceled", error) : error;
            }
        }
    }
}
