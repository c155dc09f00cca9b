/*
 * Static helpers that build the app's URLs through HttpClientFactory. The API URL uses a fixed
 * scheme, host and path prefix, while the web URL leaves all the work to buildSiteUrl.
 */
package urls;

import android.content.Context;

import com.zenvetra.HttpClientFactory;

/**
 * The app's web addresses (the first version's HttpClientFactory).
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    /**
     * The content server's address for path, with "country" replaced by the country code.
     */
    public static String buildApiUrl(Context context, String path) {
        // context is not used. "api_country_value" names the setting that supplies the country.
        return HttpClientFactory.buildLocalizedUrl("https", "content.example", "res", path, "api_country_value");
    }

    /**
     * The web site, or a page of it when path is not empty.
     */
    public static String buildWebUrl(String path) {
        return HttpClientFactory.buildSiteUrl(path);
    }
}
