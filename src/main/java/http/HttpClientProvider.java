/*
 * Returns the client kept by the App object, reached through the context's application context,
 * which must therefore be an App.
 */
package http;

import android.content.Context;

import com.zenvetra.App;

import okhttp3.OkHttpClient;

/**
 * The app's shared HTTP client (App.getClient).
 */
public final class HttpClientProvider {
    private HttpClientProvider() {
    }

    public static OkHttpClient getClient(Context context) {
        return ((App) context.getApplicationContext()).getClient();
    }
}
