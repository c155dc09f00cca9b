// Stands in for the app's content server (for tests): serves a folder's files over HTTP on 127.0.0.1
// and answers every POST with 200, recording its path and body. Pair it with mapHosts (okhttp.hosts).
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class ContentServer {
    /** One recorded POST: the request path and the body as UTF-8 text. */
    public static final class Post {
        public final String path;
        public final String body;

        Post(final String path, final String body) {
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return "POST " + path + " " + body;
        }
    }

    private final Path root;
    private final List<Post> posts = new ArrayList<>();
    private HttpServer server;

    public ContentServer(final File root) {
        this.root = root.toPath().toAbsolutePath().normalize();
    }

    /** Starts on a free port of 127.0.0.1 and returns that port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The POSTs received so far, oldest first. */
    public synchronized List<Post> getPosts() {
        return new ArrayList<>(posts);
    }

    /** Sets the okhttp.hosts property so requests for these host names come here; returns its value. */
    public String mapHosts(final String... hosts) {
        final StringBuilder value = new StringBuilder();
        for (final String host : hosts) {
            value.append(value.length() == 0 ? "" : ",").append(host).append("=127.0.0.1:").append(getPort());
        }
        System.setProperty("okhttp.hosts", value.toString());
        return value.toString();
    }

    private void handle(final HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (this) {
                    posts.add(new Post(path, body));
                }
                send(exchange, 200, "text/plain; charset=utf-8", new byte[0]);
                return;
            }
            final Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
        } finally {
            exchange.close();
        }
    }

    private static void send(final HttpExchange exchange, final int code, final String type, final byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(final String name) {
        final String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "json": return "application/json; charset=utf-8";
            case "html": case "htm": return "text/html; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            default: return "application/octet-stream";
        }
    }
}
