package urls;

import com.zenvetra.HttpClientFactory;

/**
 * The app's web addresses (the first version's HttpClientFactory).
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    /**
     * The web site, or a page of it when path is not empty.
     */
    public static String buildWebUrl(String path) {
        return HttpClientFactory.buildSiteUrl(path);
    }
}
