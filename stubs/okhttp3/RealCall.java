// Stand-in for OkHttp 3's RealCall (client.newCall(request)): one HTTP exchange on java.net.HttpURLConnection.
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

public class RealCall implements Call {
    private static final int MAX_FOLLOW_UPS = 20;
    /**
     * Unbounded cached pool, unlike OkHttp's Dispatcher, which by default runs at most 64 calls at
     * once and 5 per host, queueing the rest.
     */
    private static final ExecutorService DISPATCHER = Executors.newCachedThreadPool(r -> {
        final Thread thread = new Thread(r, "OkHttp Dispatcher");
        thread.setDaemon(true);
        return thread;
    });

    final OkHttpClient client;
    final Request request;
    private final AtomicBoolean executed = new AtomicBoolean();
    private volatile boolean canceled;
    private volatile HttpURLConnection connection;

    protected RealCall(final OkHttpClient client, final Request request) {
        this.client = client;
        this.request = request;
    }

    /**
     * forWebSocket is ignored here, whereas OkHttp's RealCall keeps it on the call.
     */
    public static RealCall newRealCall(final OkHttpClient client, final Request request, final boolean forWebSocket) {
        return new RealCall(client, request);
    }

    /** The callback runs on a dispatcher thread. */
    @Override
    public void enqueue(final Callback callback) {
        markExecuted();
        DISPATCHER.execute(() -> {
            final Response response;
            try {
                response = fetch();
            } catch (IOException error) {
                callback.onFailure(this, error);
                return;
            }
            try {
                callback.onResponse(this, response);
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

    /** A pending or running exchange fails with IOException("Canceled"). */
    @Override
    public void cancel() {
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
        RequestBody body = request.body;
        for (int followUps = 0; ; ) {
            if (canceled) {
                throw new IOException("Canceled");
            }
            final HttpURLConnection conn = (HttpURLConnection) OkHttpClient.map(new URL(url)).openConnection();
            connection = conn;
            try {
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(OkHttpClient.TIMEOUT_MS);
                conn.setReadTimeout(OkHttpClient.TIMEOUT_MS);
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
                return new Response(url, code, conn.getResponseMessage(), new ResponseBody(conn.getContentType(), bytes));
            } catch (IOException error) {
                conn.disconnect();
                throw canceled ? new IOException("Canceled", error) : error;
            }
        }
    }
}
