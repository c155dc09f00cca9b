/*
 * Hands each create call straight to HttpClientFactory.createHttpClient and returns the client
 * that call builds.
 */
package http;

import android.content.Context;

import com.zenvetra.HttpClientFactory;

import okhttp3.OkHttpClient;

/**
 * A new HTTP client with the app's disk cache (the first version's HttpClientFactory).
 */
public final class HttpClients {
    private HttpClients() {
    }

    public static OkHttpClient create(Context context) {
        return HttpClientFactory.createHttpClient();
    }
}
