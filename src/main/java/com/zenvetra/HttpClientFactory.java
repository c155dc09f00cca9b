package com.zenvetra;

import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class HttpClientFactory {
    /**
     * Returns null when App isn't available yet or the directory can't be created. The client is
     * then built without a cache.
     */
    private static File getHttpCacheDir() {
        final App app = App.getInstance();
        if (app == null) {
            return null;
        }
        File cacheDir = new File(app.getCacheDir(), "okhttp");
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                return null;
            }
        }
        return cacheDir;
    }

    private static long calcCacheSize(File cachePath) {
        long maxCacheSize;
        try {
            StatFs statFs = new StatFs(cachePath.getAbsolutePath());
            // The long cast comes before the multiply, so large volumes don't overflow int. The
            // cache gets 2.5% of total space.
            maxCacheSize = Math.round(0.025F * (statFs.getBlockCount() * (long) statFs.getBlockSize()));
        } catch (IllegalArgumentException e) {
            AppUtils.logError(e);
            maxCacheSize = 4 * 1024 * 1024;
        }
        // Bounded to 4..32 MiB. Example: a 16 GiB volume gives about 410 MiB, capped to 32. A 100
        // MiB volume gives 2.5 MiB, raised to 4.
        return Math.max(Math.min(maxCacheSize, 32 * 1024 * 1024), 4 * 1024 * 1024);
    }

    static OkHttpClient createHttpClient() {
        final OkHttpClient.Builder builder;
        final File cacheDir = getHttpCacheDir();
        if (cacheDir == null) {
            builder = new OkHttpClient.Builder();
        } else {
            final long maxCacheSize = calcCacheSize(cacheDir);
            final Cache cache = new Cache(cacheDir, maxCacheSize);
            builder = new OkHttpClient.Builder().cache(cache);
        }
        return builder.build();
    }

    /**
     * An empty or null path gives the bare root with no trailing slash.
     */
    public static String buildSiteUrl(String path) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://www.site.example");
        if (!TextUtils.isEmpty(path)) {
            urlBuilder.append("/");
            urlBuilder.append(path);
        }
        return urlBuilder.toString();
    }

    public static String buildLocalizedUrl(String scheme, String tld, String host, String path, String countryKey) {
        String countryCode = getCountryCode(countryKey);
        StringBuilder urlBuilder = buildHost(scheme, tld, host);
        if (!TextUtils.isEmpty(path)) {
            urlBuilder.append("/");
            urlBuilder.append(path);
        }
        return urlBuilder.toString().replaceAll("country", countryCode);
    }

    private static StringBuilder buildHost(String scheme, String tld, String host) {
        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(scheme);
        urlBuilder.append("://");
        urlBuilder.append(host);
        urlBuilder.append(".");
        urlBuilder.append(tld);
        return urlBuilder;
    }

    static String getCountryCode(String countryKey) {
        final App app = App.getInstance();
        if (app == null) {
            return "";
        }
        String country = app.firebaseConfig.getStringOrDefault(countryKey, app.getString(R.string.api_country_value));
        // An empty config value or "no" falls back to the bundled default.
        if (TextUtils.isEmpty(country) || "no".equals(country)) {
            country = app.getString(R.string.api_country_value);
        }
        return country;
    }
}
