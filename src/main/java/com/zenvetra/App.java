/*
 * Application subclass that wires process-wide services at startup and offers memory, cooldown,
 * ad-config and analytics helpers to the rest of the app. onCreate publishes the static instance
 * first. It then builds the BoostManager, gives analytics a stored user id, loads remote-config
 * defaults and starts a fetch. Last, it sizes a memory cache from total RAM and builds an image
 * loader whose two handlers serve "icon" and "direct" URIs. Many helpers keep small values in
 * default SharedPreferences: cooldown stamps, the icon timestamp that becomes every icon URI's
 * fragment, cached total memory and saved state. Remote-config JSON for LTV values and ad
 * waterfalls is parsed lazily and kept in fields for the process lifetime.
 */
package com.zenvetra;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ChangedPackages;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.c.b.u;
import com.c.b.x;
import com.c.b.z;
import com.google.android.gms.internal.config.zzal;
import com.google.android.gms.internal.config.zzv;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application {
    /**
     * Set in onCreate before any other setup and null until then, which is why every static helper
     * that calls getInstance checks for null and falls back.
     */
    private static App instance;
    /**
     * Replaced on each onCreate; the icon and direct handlers, killBackgroundApps and AppReceiver
     * all return early while it is null.
     */
    public BoostManager packageMonitor;
    /**
     * Created on the first getClient call and then reused; the image loader's downloader is built
     * on this same instance.
     */
    private OkHttpClient client = null;
    /**
     * One reusable buffer that refreshMemoryInfo overwrites in place, so availMem and totalMem
     * reflect only the latest successful refresh.
     */
    private ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    /**
     * Built once from the ltv_cpc_json config string on the first reportPurchase, keyed by
     * joinKey(network, spot); zero values are never stored.
     */
    private Map<String, Float> ltvCpcValues = null;
    /**
     * Per-key cache for getWaterfalls; only successfully parsed lists are stored, never the
     * defaults.
     */
    private Map<String, String[]> waterfalls = null;

    /**
     * The icon handler serves URIs built by iconUri and the direct handler those built by
     * directUri; both read the package from the authority and the class from the last path
     * segment.
     */
    final void installImageLoader() {
        z imageRequest = new z() {
            @Override
            public boolean a(x request) {
                return "icon".equals(request.d.getScheme());
            }

            @Override
            public a_2 b(x request) {
                Uri uri = request.d;

                if (packageMonitor == null) {
                    return null;
                }
                Drawable drawable = BoostManager.getIcon(uri.getAuthority(),
                        uri.getLastPathSegment());
                if (null == drawable) {
                    return null;
                }
                // The scale is computed once and kept in iconScale, so changing the performance
                // setting later has no effect in this process; at 0.5, request sizes h and i of 96
                // draw a 48 by 48 bitmap.
                if (iconScale == null) {
                    if (Settings.isImportantPerformance()) {
                        iconScale = 0.5f;
                    } else {
                        iconScale = 1.0f;
                    }
                }
                Bitmap bitmap = AppUtils.drawToBitmap(drawable,
                        Math.round(request.h * iconScale), Math.round(request.i * iconScale));
                if (bitmap != null) {
                    return new a_2(bitmap, u.d.NETWORK);
                }
                return null;
            }
        };
        final com.b.a.a_2 downloader = new com.b.a.a_2(getClient());
        z directImageRequest = new z() {
            @Override
            public boolean a(x request) {
                return "direct".equals(request.d.getScheme());
            }

            @Override
            public a_2 b(x request) {
                Uri uri = request.d;

                if (packageMonitor == null) {
                    return null;
                }
                // Loads a stored bitmap for the same package and class pair; null when nothing is
                // stored.
                Bitmap bitmap = BitmapStorage.loadBitmap(App.this, uri.getAuthority(),
                        uri.getLastPathSegment());
                if (bitmap != null) {
                    return new a_2(bitmap, u.d.DISK);
                }
                return null;
            }
        };

        u.a_2 builder = new u.a_2(this)
                .a(imageRequest)
                .a(directImageRequest);
        // These guards reject a builder that already carries a downloader in a or a cache in b, as
        // their messages say; a freshly built builder passes both.
        if (builder.a != null) {
            throw new IllegalStateException("Downloader already set.");
        }
        builder.a = downloader;
        builder.c = false;
        com.c.b.n cache = memoryCache;
        if (cache == null) {
            throw new IllegalArgumentException("Memory cache must not be null.");
        }
        if (builder.b != null) {
            throw new IllegalStateException("Memory cache already set.");
        }
        builder.b = cache;
        final u picasso = builder.a();
        u.a(picasso);
    }

    /**
     * Returns memory in use as a whole percent clamped to 0..99, never 100. Example: 1.5 GB
     * available of 4 GB gives 37.5, rounded to 38, so 62. A zero total gives 0 when available is
     * positive (the ratio is infinite) and 99 when both are zero (NaN rounds to 0).
     */
    static int usagePercent(long available, long total) {
        AppUtils.logCaller();
        int percent = 100 - Math.round(available / (float)total * 100.0f);
        if (percent < 0) {
            return 0;
        } else if (percent >= 100) {
            return 99;
        } else {
            return percent;
        }
    }

    static Uri iconUri(String packageName, String className) {
        return new Uri.Builder().scheme("icon")
                .authority(packageName)
                .path(className)
                .fragment(getIconTimestamp())
                .build();
    }

    /**
     * Same shape as iconUri but with the direct scheme, which the BitmapStorage handler serves.
     */
    static Uri directUri(String packageName, String className) {
        return new Uri.Builder().scheme("direct")
                .authority(packageName)
                .path(className)
                .fragment(getIconTimestamp())
                .build();
    }

    /**
     * Example: ("com.example.app", "Main") gives "com.example.app/Main".
     */
    static String joinPath(String packageName, String className) {
        return packageName + "/" + className;
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Converts a rise in free bytes to mebibytes, floored at zero. Example: 314572800 more bytes
     * free gives 300.0; a drop in free memory gives 0.
     */
    static float megabytesFreed(long freeBefore, long freeAfter) {
        float value = (freeAfter - freeBefore) / 1048576.0f;
        if (value < 0.0f) {
            return 0.0f;
        } else {
            return value;
        }
    }

    /**
     * Kills background processes of installed packages, skipping packageName and the white list,
     * until the time budget runs out. Returns false only when ActivityManager or packageMonitor is
     * missing, and true even if nothing was killed.
     */
    private boolean killBackgroundApps(
            AppUtils.Job<?> job, String packageName) {
        AppUtils.logCaller();

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }

        if (packageMonitor == null) {
            return false;
        }

        Set<String> whiteList = packageMonitor.getWhiteList();
        AppUtils.logValue(whiteList);
        List<String> packageNames = packageMonitor.getInstalledPackageNames();
        for (int i = 0; i < packageNames.size(); ++i) {
            String candidate = packageNames.get(i);

            // The first 24 packages are always processed. After that, the loop stops once more
            // than job.timeout ms have passed since job.startTime, but only if timeout is
            // positive.
            if (i >= 24) {
                if (job.timeout > 0 && System.currentTimeMillis() - job.startTime > job.timeout) {
                    AppUtils.logValue("timeout");
                    break;
                }
            }
            // The package being boosted is left running.
            if (TextUtils.equals(candidate, packageName)) {
                continue;
            }
            if (whiteList.contains(candidate)) {
                continue;
            }
            AppUtils.logValue(candidate);
            // A failing kill is logged and the loop moves on to the next package.
            try {
                activityManager.killBackgroundProcesses(candidate);
            } catch (Throwable throwable) {
                AppUtils.logError(throwable);
            }
        }
        return true;
    }

    /**
     * Records the boost for a non-empty package, kills other background processes, then trims
     * memory and requests a GC; returns the kill result.
     */
    final boolean runCleanup(
            AppUtils.Job<?> job, String packageName) {
        if (!TextUtils.isEmpty(packageName) && packageMonitor != null) {
            packageMonitor.recordBoost(packageName);
        }

        boolean isKilled = killBackgroundApps(job, packageName);
        AppUtils.logValues(packageName, isKilled);

        // TRIM_MEMORY_BACKGROUND (40) is below TRIM_MEMORY_MODERATE (60), so this call skips the
        // override's cache and masterList clearing and only reaches super.
        onTrimMemory(TRIM_MEMORY_BACKGROUND);
        // System.gc is only a hint; the returned value does not depend on it.
        System.gc();
        return isKilled;
    }

    /**
     * Example: ("net1", "spot7") gives "net1$spot7", the key format used in ltvCpcValues.
     */
    private static String joinKey(String networkId, String spotId) {
        return networkId + "$" + spotId;
    }

    /**
     * Returns the stored timestamp, creating and storing one when it is missing; without an App
     * instance it returns the current time without storing it, so repeated calls then differ.
     */
    private static String getIconTimestamp() {
        App app = App.getInstance();
        if (null == app) {
            return String.valueOf(System.currentTimeMillis());
        }
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(app);
        String timestamp = sharedPrefs.getString("cache_icon_timestamp", null);
        if (TextUtils.isEmpty(timestamp)) {
            return updateIconTimestamp();
        }
        return timestamp;
    }

    /**
     * Stores the current time as the new icon timestamp and returns it; apply updates the
     * in-memory preferences at once, so the next getIconTimestamp sees the new value.
     */
    public static String updateIconTimestamp() {
        App app = App.getInstance();
        if (null == app) {
            return String.valueOf(System.currentTimeMillis());
        }
        String now = String.valueOf(System.currentTimeMillis());
        AppUtils.getPrefsEditor(app)
                .putString("cache_icon_timestamp", now)
                .apply();
        return now;
    }

    /**
     * True while fewer than amount * unitMillis ms have passed since the time stored under flag.
     * Example: amount 6 with hour units and a stamp two hours old gives 21600000 > 7200000, so
     * true. A missing flag reads as 0 and counts as expired, and amount 0 never cools down unless
     * the clock went back. Only an expired check with fromClient set stores now, which starts a
     * new period.
     */
    final boolean checkCooldown(String flag, long amount, long unitMillis, boolean fromClient) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        long then = sharedPrefs.getLong(flag, 0);
        long now = System.currentTimeMillis();
        boolean coolingDown = amount * unitMillis > now - then;

        if (!coolingDown && fromClient) {
            sharedPrefs.edit().putLong(flag, now).apply();
        }
        return coolingDown;
    }

    final boolean checkCooldownForSetting(String flag, String settingName, long unitMillis, boolean fromClient) {
        // Until remote config is ready, every setting counts as cooling down.
        if (!firebaseConfig.ready) {
            return true;
        }

        long amount = firebaseConfig.getLong(settingName);
        return checkCooldown(flag, amount, unitMillis, fromClient);
    }

    /**
     * Returns true while the cached app data is still within cache_apps_expire_hours of the last
     * clear and false once it has expired; an expired check stamps a new clear time.
     */
    final boolean cacheAppsIfChanged() {
        AppUtils.logCaller();

        App app = App.getInstance();
        if (null == app) {
            return true;
        }
        final String sharedPrefsKey = "cache_apps_cleared_at";
        final String configKey = "cache_apps_expire_hours";

        // On API 26+, a package change since the stored sequence number forces expiry: the stamp
        // is reset to 0 and the icon timestamp is bumped so icon URIs change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChangedPackages changes = getPackageManager()
                    .getChangedPackages(1);
            // Null means no changes are reported after sequence 1; only the time-based expiry then
            // applies.
            if (null != changes) {
                int sequenceNumber = changes.getSequenceNumber();

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(app);
                final String flag = "cache_apps_seq_no";
                // The stored default is 0, so any other reported sequence number takes the reset
                // path.
                int prevSeqNo = sharedPrefs.getInt(flag, 0);
                if (sequenceNumber != prevSeqNo) {
                    sharedPrefs.edit().putInt(flag, sequenceNumber).apply();
                    // A clear time of 0 makes checkCooldown see the period as expired, so the call
                    // below returns false and stamps a fresh time.
                    sharedPrefs.edit().putLong(sharedPrefsKey, 0).apply(); // Force update
                    updateIconTimestamp();
                }
            }
        }
        return checkCooldownForSetting(sharedPrefsKey, configKey, DateUtils.HOUR_IN_MILLIS, true);
    }

    /**
     * Reads the MemTotal line of /proc/meminfo and returns its first all-digit token in bytes, or
     * 0 when the file can't be read or has no such line. Example: "MemTotal:        3809284 kB"
     * splits on single spaces into many empty tokens, which are skipped. "MemTotal:" is not
     * digits, so 3809284 is taken and becomes 3900706816 bytes.
     */
    private static long readMemInfoFile() {
        AppUtils.logCaller();

        String memTotalString = null;
        BufferedReader fileReader = null;
        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream("/proc/meminfo");
            fileReader = new BufferedReader(new InputStreamReader(fileStream, "UTF-8"));
            String line;
            while ((line = fileReader.readLine()) != null) {
                if (line.startsWith("MemTotal")) {
                    memTotalString = line;
                    break;
                }
            }
        } catch (IOException e) {
            AppUtils.logError(e);
            return 0;
        } finally {
            // Both closes run in finally, on the success path and the error path alike.
            AppUtils.closeQuietly(fileReader);
            AppUtils.closeQuietly(fileStream);
        }

        if (TextUtils.isEmpty(memTotalString)) {
            return 0;
        }
        long totalMemory = 0;
        String[] tokens = memTotalString.split(" ");
        for (String token : tokens) {
            if (TextUtils.isEmpty(token)) {
                continue;
            }

            if (TextUtils.isDigitsOnly(token)) {
                totalMemory = Long.parseLong(token);
                break;
            }
        }

        // The file reports kilobytes
        return totalMemory * 1024;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private long readTotalMemory() {
        AppUtils.logCaller();

        refreshMemoryInfo();
        return memoryInfo.totalMem;
    }

    /**
     * Leaves memoryInfo unchanged when no ActivityManager is available, so callers then see the
     * previous values, or zeros if none were ever read.
     */
    private void refreshMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }

        activityManager.getMemoryInfo(memoryInfo);
    }

    /**
     * Bytes available now, refreshed on each call.
     */
    public final long getAvailMemory() {
        AppUtils.logCaller();
        refreshMemoryInfo();
        return memoryInfo.availMem;
    }

    /**
     * Computed once and cached in preferences under total_memory; a stored 0 means not yet known,
     * so a failed read that returns 0 is retried on the next call.
     */
    public final long getTotalMemory() {
        AppUtils.logCaller();
        long totalMemory = 0;
        final String flag = "total_memory";
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        totalMemory = sharedPrefs.getLong(flag, 0);
        if (0 == totalMemory) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                totalMemory = readMemInfoFile();
            } else {
                totalMemory = readTotalMemory();
            }
            AppUtils.getPrefsEditor(this).putLong(flag, totalMemory).apply();
        }
        return totalMemory;
    }

    /**
     * Treats result.release as megabytes. Returns good_enough when nothing was freed and usage
     * afterwards is at or below the threshold; otherwise it formats the amount into stringId.
     * Examples: 5.234 gives "5.23" MB, 42.37 gives "42.4" MB, 512.6 gives "513" MB, and 1536 gives
     * "1.54" GB, since GB here divides by 1000. The default locale may use a comma as the decimal
     * separator.
     */
    public final String formatSizeMessage(BoostStats result, int stringId) {
        int threshold = Settings.getBoostRegularlyThreshold();
        float freedMemory = result.release;
        int usage = result.rateAfter;
        if (freedMemory == 0.0f && usage <= threshold) {
            return getString(R.string.good_enough);
        }
        String amount;
        String unit;
        if (freedMemory < 1000.0f) {
            String format = freedMemory < 10.0f ? "%.2f" : freedMemory < 100.0f ? "%.1f" : "%.0f";
            amount = String.format(Locale.getDefault(), format, freedMemory);
            unit = "MB";
        } else {
            amount = String.format(Locale.getDefault(), "%.2f", freedMemory / 1000.0f);
            unit = "GB";
        }
        return getString(stringId, amount, unit);
    }

    /**
     * Does nothing before onCreate has set the instance.
     */
    public static void logEvent(String event, Bundle bundle) {
        App app = App.getInstance();
        if (null == app) {
            return;
        }
        FirebaseAnalytics.getInstance(app).logEvent(event, bundle);
    }

    public static void logEventWithParam(String event, String param, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(param, value);
        logEvent(event, bundle);
    }

    /**
     * Logs an ecommerce_purchase event only when the campaign and creative pair has a nonzero
     * value in ltv_cpc_json; otherwise nothing is sent. Expected JSON:
     * {"items":[{"network_id":"n","spot_id":"s","value":0.5}]} maps "n$s" to 0.5.
     */
    final void reportPurchase(String campaignId, String creativeId) {
        AppUtils.logValues(campaignId, creativeId);
        
        Bundle bundle = new Bundle();
        String networkId = campaignId;
        String spotId = creativeId;
        
        bundle.putString("network_id", networkId);
        bundle.putString("spot_id", spotId);
        
        bundle.putString("currency", "USD");
        
        if (ltvCpcValues == null) {
            // The map is created before parsing, so an empty or unparseable config leaves it empty
            // for the rest of the process and is not read again.
            ltvCpcValues = new HashMap<>();
            AppUtils.logValue("ltvCpc is null");
            String json = firebaseConfig.getString("ltv_cpc_json");
            if (TextUtils.isEmpty(json)) {
                return;
            }
            AppUtils.logValue(json);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                AppUtils.logError(e);
                return;
            }
            AppUtils.logValue(jsonObject);
            JSONArray jsonItems = AppUtils.getJsonArraySafe(jsonObject, "items");
            if (jsonItems == null) {
                return;
            }
            AppUtils.logValue(jsonItems);
            for (int i = 0; i < jsonItems.length(); ++i) {
                JSONObject jsonItem = AppUtils.getJsonObjectAt(jsonItems, i);
                if (jsonItem == null) {
                    continue;
                }
                String networkId2 = AppUtils.getStringOrEmpty(jsonItem, "network_id");
                String spotId2 = AppUtils.getStringOrEmpty(jsonItem, "spot_id");
                final float value = AppUtils.getFloatSafe(jsonItem, "value");
                // Items with a zero value are skipped, so those pairs never produce an event.
                if (value == 0) {
                    continue;
                } else {
                    String key = joinKey(networkId2, spotId2);
                    ltvCpcValues.put(key, value);
                }
            }
        }
        AppUtils.logValue(ltvCpcValues);

        String key = joinKey(networkId, spotId);
        AppUtils.logValue(key);
        if (ltvCpcValues.size() == 0 || !ltvCpcValues.containsKey(key)) {
            return;
        }

        float value = ltvCpcValues.get(key);
        AppUtils.logValue(value);
        bundle.putDouble("value", value);

        // Send to Firebase
        logEvent("ecommerce_purchase", bundle);

        AppUtils.logValue("purchased");
    }

    /**
     * The manual flag defaults to false, so games are auto-sorted until it is set.
     */
    final boolean isAutoSorted() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean manualSortedGames = sharedPrefs.getBoolean("manual_sorted_games", false);
        return !manualSortedGames;
    }

    /**
     * A new array is built on each call, so callers may change it without affecting later
     * defaults.
     */
    private static String[] defaultWaterfalls() {
        return new String[] {"fan", "admob"};
    }

    /**
     * Returns the ordered list stored under key in ad_waterfalls_json; for example,
     * {"banner":["x","y"]} gives ["x","y"] for "banner". An empty, invalid or keyless config, or
     * any empty entry, gives the defaults, which are not cached, so parsing is retried on the next
     * call. An empty array is cached and returned as it is, and a cached list is the same array
     * every time.
     */
    final String[] getWaterfalls(String key) {
        AppUtils.logValue(key);
        String[] waterfalls = null;
        if (this.waterfalls == null) {
            this.waterfalls = new HashMap<>();
        }

        if (!this.waterfalls.containsKey(key)) {
            String waterfallsJson = firebaseConfig.getString("ad_waterfalls_json");
            if (TextUtils.isEmpty(waterfallsJson)) {
                return defaultWaterfalls();
            }
            AppUtils.logValue(waterfallsJson);

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(waterfallsJson);
            } catch (JSONException e) {
                AppUtils.logError(e);
                return defaultWaterfalls();
            }
            AppUtils.logValue(jsonObject);
            JSONArray array = AppUtils.getJsonArraySafe(jsonObject, key);
            if (array == null) {
                 return defaultWaterfalls();
            }
            int length = array.length();
            waterfalls = new String[length];
            for (int i = 0; i < length; ++i) {
                String holder = AppUtils.getStringAt(array, i);
                if (TextUtils.isEmpty(holder)) {
                    return defaultWaterfalls();
                }
                waterfalls[i] = holder;
            }
            this.waterfalls.put(key, waterfalls);

        } else {
            waterfalls = this.waterfalls.get(key);
        }
        
        return waterfalls;
    }

    /**
     * Defaults to 0 when saveState has never run.
     */
    final int getSavedState() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        int state = sharedPrefs.getInt("state", 0);
        AppUtils.logValue(state);
        return state;
    }

    public final OkHttpClient getClient() {
        if (client == null) {
            client = HttpClientFactory.createHttpClient();
        }
        return client;
    }

    final void saveState(int state) {
        AppUtils.logValue(state);
        AppUtils.getPrefsEditor(this)
                .putInt("state", state)
                .apply();
    }

    FirebaseConfig firebaseConfig = new FirebaseConfig();
    com.c.b.n memoryCache = null;
    AdManager adManager = null;
    Float iconScale = null;
    
    /**
     * Maps screen density to a bucket: up to 160 dpi is mdpi, then hdpi, xhdpi, and xxhdpi above
     * the xhigh limit; for example, 280 dpi gives xhdpi and 480 gives xxhdpi. Performance mode
     * lowers xxhdpi to hdpi and every other bucket to mdpi.
     */
    final String getDensityBucket() {
        int density = DisplayMetrics.DENSITY_DEFAULT;
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (null == windowManager) {
            // Without a WindowManager the density stays at the 160 dpi default, which gives mdpi.
            density = DisplayMetrics.DENSITY_DEFAULT;
        } else {
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            density = displayMetrics.densityDpi;
        }

        String bucket = "mdpi";
        if (density <= DisplayMetrics.DENSITY_DEFAULT) {
            bucket = "mdpi";
        } else if (density <= DisplayMetrics.DENSITY_HIGH) { // 240
            bucket = "hdpi";
        } else if (density <= DisplayMetrics.DENSITY_XHIGH) { // 320
            bucket = "xhdpi";
        } else {
            bucket = "xxhdpi";
        }
        
        if (Settings.isImportantPerformance()) {
            if ("xxhdpi".equals(bucket)) {
                return "hdpi";
            } else {
                return "mdpi";
            }
        }
        
        return bucket;
    }

    /**
     * Order matters here. The instance must be set before anything that calls getInstance, such as
     * BoostManager and the icon timestamp helpers. memoryCache must exist before
     * installImageLoader, which throws on a null cache.
     */
    @Override
    public void onCreate() {
        AppUtils.logCaller();

        super.onCreate();

        com.c.a.a_2 leakCanary = com.c.a.a_2.a;

        instance = this;

        AppUtils.logCaller();

        // Loads the default preferences early; the returned object is not used here.
        PreferenceManager.getDefaultSharedPreferences(this);

        AppUtils.logCaller();

        // Any existing monitor is cleared before a new one replaces it.
        if (packageMonitor != null) {
            packageMonitor.clear();
            packageMonitor = null;
        }
        
        packageMonitor = new BoostManager(this);

        AppUtils.logCaller();
        App app2 = App.getInstance();
        if (app2 != null) {
            // Opens the games preferences and the file named by othersPrefsName at startup.
            packageMonitor.getGamesPrefs(app2);
            app2.getSharedPreferences(packageMonitor.othersPrefsName, Context.MODE_PRIVATE);
        }

        AppUtils.logCaller();
        // The same stored id is set on FirebaseAnalytics and passed to
        // com.crashlytics.android.a_2.a.
        String userId = getUserId(this);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setUserId(userId);
        
        com.crashlytics.android.a_2.a(userId);
        
        // Remote config: developer mode settings, XML defaults, then fetch
        FirebaseConfig config = firebaseConfig;
        AppUtils.logCaller();
        config.ready = true;
        try {
            config.remoteConfig = com.google.firebase.e.a_2.a();
            com.google.firebase.e.e.a_2 settingsBuilder = new com.google.firebase.e.e.a_2();
            settingsBuilder.a = true;
            com.google.firebase.e.e settings = new com.google.firebase.e.e(settingsBuilder, (byte) 0);
            if (config.remoteConfig != null) {
                com.google.firebase.e.a_2 remoteConfig = config.remoteConfig;
                // Under the write lock, the mode from the settings built above (a set to true)
                // replaces the stored one, and remoteConfig.c() runs only when the value changed.
                remoteConfig.e.writeLock().lock();
                try {
                    boolean wasDeveloperMode = remoteConfig.c.isDeveloperModeEnabled();
                    boolean developerMode = settings.a;
                    remoteConfig.c.zza(developerMode);
                    if (wasDeveloperMode != developerMode) {
                        remoteConfig.c();
                    }
                } finally {
                    remoteConfig.e.writeLock().unlock();
                }

                boolean defaultsCurrent = false;
                remoteConfig.e.readLock().lock();
                try {
                    // Under the read lock, this checks whether defaults from this same XML
                    // resource, with a matching zzs() value, are already recorded under
                    // configns:firebase; if so, the XML is not parsed again.
                    if (remoteConfig.c != null && remoteConfig.c.zzr() != null
                            && remoteConfig.c.zzr().get("configns:firebase") != null) {
                        zzal cachedDefaults = (zzal) remoteConfig.c.zzr().get("configns:firebase");
                        if (R.xml.remote_config_defaults == cachedDefaults.getResourceId()
                                && remoteConfig.c.zzs() == cachedDefaults.zzo()) {
                            Log.isLoggable("FirebaseRemoteConfig", Log.DEBUG);
                            defaultsCurrent = true;
                        }
                    }
                } finally {
                    remoteConfig.e.readLock().unlock();
                }

                if (!defaultsCurrent) {
                    Map<String, Object> defaults = new HashMap<>();
                    try {
                        XmlResourceParser parser = remoteConfig.d.getResources()
                                .getXml(R.xml.remote_config_defaults);
                        int eventType = parser.getEventType();
                        String tag = null;
                        String key = null;
                        String value = null;
                        // Collects pairs shaped like entry, key k, value v: text is kept only
                        // inside key or value tags, tag resets at each end tag, and an entry is
                        // stored only when both parts were seen.
                        while (eventType != XmlResourceParser.END_DOCUMENT) {
                            if (eventType == XmlResourceParser.START_TAG) {
                                tag = parser.getName();
                            } else if (eventType == XmlResourceParser.END_TAG) {
                                if ("entry".equals(parser.getName()) && key != null && value != null) {
                                    defaults.put(key, value);
                                    key = null;
                                    value = null;
                                }
                                tag = null;
                            } else if (eventType == XmlResourceParser.TEXT) {
                                if ("key".equals(tag)) {
                                    key = parser.getText();
                                } else if ("value".equals(tag)) {
                                    value = parser.getText();
                                }
                            }
                            eventType = parser.next();
                        }
                        // Records which resource the defaults came from, then applies the map to
                        // configns:firebase; any exception while parsing is ignored and leaves the
                        // defaults unapplied.
                        zzal loadedDefaults = new zzal(R.xml.remote_config_defaults, remoteConfig.c.zzs());
                        remoteConfig.c.zza("configns:firebase", loadedDefaults);
                        remoteConfig.a(defaults, "configns:firebase");
                    } catch (Exception ignored) {
                    }
                }

                // Starts a fetch whose completion goes to a FetchCompleteListener holding config.
                remoteConfig.a(new zzv(remoteConfig.d)).a(new FetchCompleteListener(config));
                config.ready = true;
            }
        } catch (Exception e) {
            // Any setup failure is logged and clears remoteConfig.
            AppUtils.logError(e);
            config.remoteConfig = null;
        }

        AppUtils.logCaller();
        // The memory cache gets 2.5% of total RAM; for example, 4294967296 bytes gives 107374182,
        // about 102 MiB.
        final int cacheSize = Math.round(getTotalMemory() * 0.025f);
        AppUtils.logValue(cacheSize);
        memoryCache = new com.c.b.n(cacheSize);
        installImageLoader();
        AppUtils.logCaller();
        adManager = new AdManager();
        AdManager.initAds();

        // Data migration runs last, after the monitor, config, image loader and ads are set up.
        if (packageMonitor != null) {
            packageMonitor.migrateData();
        }
    }

    @Override
    public void onTerminate() {
        AppUtils.logCaller();

        if (client == null) {
            client = null;
        }

        // memoryCache.c() is called before the field is nulled; packageMonitor is cleared below
        // but keeps its reference.
        if (memoryCache != null) {
            memoryCache.c();
            memoryCache = null;
        }

        if (adManager != null) {
            adManager = null;
        }

        if (packageMonitor != null) {
            packageMonitor.clear();
        }
        
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        AppUtils.logCaller();

        // Only at TRIM_MEMORY_MODERATE or higher do memoryCache.c() and masterList.clear() run;
        // lighter levels, including runCleanup's TRIM_MEMORY_BACKGROUND, only reach super.
        if (level >= TRIM_MEMORY_MODERATE) {
            if (memoryCache != null) {
                memoryCache.c();
            }
            if (packageMonitor != null) {
                AppUtils.logCaller();
                packageMonitor.masterList.clear();
            }
        }

        super.onTrimMemory(level);
    }

    /**
     * Returns a random UUID created on the first call and stored under user_id, so the id stays
     * the same across launches for as long as preferences last.
     */
    static String getUserId(Context context) {
        AppUtils.logCaller();

        final String prefsKey = "user_id";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String userId = prefs.getString(prefsKey, null);
        if (TextUtils.isEmpty(userId)) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString(prefsKey, userId).apply();
        }
        return userId;
    }
}
