/*
 * Keeps the user's game list, cheat list, whitelist and per-package boost counts in two private
 * SharedPreferences files plus the default preferences, and builds ItemInfo lists for them from
 * PackageManager queries. Lists are stored as comma-terminated strings: games as
 * "package/activity," tokens and boost counts as "package/count," tokens. Installed package names
 * and the master list are cached in shared fields. PackageManager calls run under the static LOCK,
 * and the installed-package cache is refreshed while its own monitor is held, so that monitor is
 * taken before LOCK. Loading games or cheats merges stored entries with installed master entries,
 * skips keys the user removed (decontrol keys), and writes the merged list back.
 */
package com.zenvetra;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import shared.lib.common.text.util.codec.TextCodec;

/**
 * Whitelist and boost manager APIs.
 *
 */
public final class BoostManager {
    /**
     * Serializes each PackageManager call made in this class and the refresh of installedPackages;
     * code that also locks installedPackages takes that monitor first.
     */
    public static final Object LOCK = new Object();
    /**
     * Substrings matched with String.contains against installed package names in migrateData,
     * where a match adds the package to the whitelist. Entries with dots on both ends, such as
     * ".providers.", match only inside a name.
     */
    private static final String[] systemPackageFilters = {
            ".location",
            ".bluetooth",
            ".phone",
            ".emergency",
            ".providers.",
            "com.android.shell",
            "com.android.systemui",
            "com.android.smspush",
            "com.android.contacts",
            "com.android.vending",
            "android.process.acore",
            "android.process.media",
            "com.google.android.webview",
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.google.android.ims",
            "com.android.chrome",
    };
    /**
     * Cache of installed package names, excluding this app's own package. An empty list means not
     * loaded, and readers then reload it. Code that checks its size and refreshes it synchronizes
     * on the list itself.
     */
    final List<String> installedPackages = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Package names read one per line from the raw master resource; filled lazily by
     * loadMasterList and emptied by clear().
     */
    final Set<String> masterList = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Name of the private preferences file for games, decontrol keys, whitelist and boost counts;
     * for a package com.example it is com.example_games.
     */
    private final String gamesPrefsName;
    /**
     * Name of the private preferences file for cheats, the cheat masters JSON and decontrol cheat
     * keys.
     */
    final String othersPrefsName;

    BoostManager(Context context) {
        AppUtils.logCaller();
        String packageName = context.getPackageName();
        gamesPrefsName = packageName + "_games";
        othersPrefsName = packageName + "_others";
    }

    /**
     * Returns the first match for the explicit component, or null when the query finds none, such
     * as for an activity that no longer exists. Callers hold LOCK.
     */
    private static ResolveInfo resolveLauncherActivity(PackageManager pm, String packageName, String activityName) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(packageName, activityName));
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (list.size() == 0) return null;
        return list.get(0);
    }

    /**
     * Builds an "app" ItemInfo for one activity with its label. Returns null when the app instance
     * is gone, the component does not resolve, or it has no ActivityInfo.
     */
    public static ItemInfo getAppEntry(String packageName, String activityName) {
        AppUtils.logCaller();
        Context context = App.getInstance();
        if (context == null) {
            return null;
        }

        synchronized (LOCK) {
            PackageManager pm = context.getPackageManager();
            ResolveInfo info = resolveLauncherActivity(pm, packageName, activityName);
            if (info == null) {
                return null;
            }
            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo == null) {
                return null;
            }
            String label = activityInfo.loadLabel(pm).toString();
            return new ItemInfo("app", packageName, activityName, label);
        }
    }

    /**
     * LOCK is held only for the query; the returned list is used after the lock is released.
     */
    static List<ResolveInfo> queryLauncherActivities(Context context, String packageName) {
        synchronized (LOCK) {
            PackageManager pm = context.getPackageManager();
            return queryLauncherActivitiesForPackage(pm, packageName);
        }
    }

    private static List<ResolveInfo> queryLauncherActivitiesForPackage(PackageManager pm, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        return pm.queryIntentActivities(intent, 0);
    }

    /**
     * Lists every launcher activity of the package as "app" items. The list is empty when the app
     * instance is gone or the package has none. The query and the label loading each take LOCK
     * separately.
     */
    static List<ItemInfo> getActivityEntries(String packageName) {
        List<ItemInfo> list = new ArrayList<>();
        Context context = App.getInstance();
        if (context == null) {
            return list;
        }

        List<ResolveInfo> activityList = queryLauncherActivities(context, packageName);
        if (activityList.size() == 0) {
            return list;
        }

        synchronized (LOCK) {
            PackageManager pm = context.getPackageManager();
            for (ResolveInfo info : activityList) {
                ActivityInfo ai = info.activityInfo;
                if (ai == null) continue;
                String label = ai.loadLabel(pm).toString();
                ItemInfo i = new ItemInfo("app", ai.packageName, ai.name, label);
                list.add(i);
            }
        }
        return list;
    }

    /**
     * Parses {"rows":[...]} JSON into ItemInfo items. Returns null when the app or its
     * packageMonitor is missing or any parse step throws, so callers must tell null apart from an
     * empty list.
     */
    public static List<ItemInfo> parseEntries(String text, boolean skipNotRequired) {
        AppUtils.logValue(text);
        App app = App.getInstance();
        if (app == null || app.packageMonitor == null) {
            return null;
        }

        List<ItemInfo> list = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(text);
            JSONArray rows = json.getJSONArray("rows");
            int len = rows.length();
            for (int j = 0; j < len; j++) {
                JSONObject jo = AppUtils.getJsonObjectAt(rows, j);
                if (jo == null) continue;
                ItemInfo item = ItemInfo.fromJson(jo);
                if (item == null) continue;
                String required = AppUtils.getStringOrEmpty(jo, "required");
                // A "no" row is dropped only when skipNotRequired is set. "yes" marks the item
                // selected, and any other or missing value keeps it unselected.
                if (skipNotRequired && TextUtils.equals(required, "no")) {
                    continue;
                }
                item.selected = TextUtils.equals(required, "yes");
                // The number is the row's index in the JSON, counted before skipping, so row
                // positions survive skipped rows. For example, with rows [no, yes] and skipping
                // on, the kept item gets 1.
                item.number = j;
                list.add(item);
            }
        } catch (Exception e) {
            AppUtils.logError(e);
            return null;
        }

        return list;
    }

    /**
     * Maps each parsed cheat master by its key, so a later row with the same key replaces an
     * earlier one. The map is empty when no JSON is stored or parsing fails.
     */
    private Map<String, ItemInfo> loadCheatMasters(Context context, boolean skipNotRequired) {
        Map<String, ItemInfo> map = new HashMap<>();
        String text = getOthersPrefs(context).getString("cheat_masters_json", null);
        if (TextUtils.isEmpty(text)) return map;
        List<ItemInfo> list = parseEntries(text, skipNotRequired);
        if (list == null) return map;
        for (ItemInfo i : list) {
            map.put(i.key, i);
        }
        return map;
    }

    /**
     * Parses "key/millis," tokens from launched_ats. Tokens without exactly one slash are skipped,
     * and a non-numeric time makes Long.valueOf throw NumberFormatException out of this method.
     */
    static Map<String, Long> readLaunchTimes(SharedPreferences prefs) {
        AppUtils.logCaller();
        String raw = prefs.getString("launched_ats", "");
        Map<String, Long> map = new HashMap<>();
        if (!TextUtils.isEmpty(raw)) {
            String[] tokens = raw.split(",");
            for (String s : tokens) {
                String[] splits = s.split("/");
                if (splits.length != 2) {
                    continue;
                }
                map.put(splits[0], Long.valueOf(splits[1]));
            }
        }

        return map;
    }

    /**
     * Reads the comma-separated hid_ad_keys from the default preferences into a set; a missing
     * value gives an empty set.
     */
    static Set<String> getHiddenAdKeys(Context context) {
        AppUtils.logCaller();

        String text = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("hid_ad_keys", null);
        String[] keys;
        if (text == null) {
            keys = new String[0];
        } else {
            keys = text.split(",");
        }
        List<String> list = Arrays.asList(keys);
        Set<String> set = new HashSet<>(list);
        return set;
    }

    /**
     * Stores the launch-time string as given; the caller builds it in the format readLaunchTimes
     * parses.
     */
    static void saveLaunchTimes(SharedPreferences prefs, String raw) {
        prefs.edit()
                .putString("launched_ats", raw)
                .apply();
    }

    /**
     * Writes each entry followed by a comma, so {a, b} becomes "a,b," in the set's iteration
     * order. Nothing is written when the app instance is gone, even though the prefs are passed
     * in.
     */
    static void saveWhiteList(SharedPreferences prefs, Collection<String> collection) {
        AppUtils.logCaller();

        StringBuilder sb = new StringBuilder();
        for (String s : collection) {
            sb.append(s).append(",");
        }

        Context context = App.getInstance();
        if (context == null) return;
        writeWhiteListRaw(prefs, sb.toString());
    }

    /**
     * Rewrites the cheats string without any token equal to key. String.split drops trailing empty
     * tokens, so removing a from "a,b," gives "b,", while an empty string splits into one empty
     * token and is saved as ",".
     */
    static void removeCheat(BoostManager manager, String key) {
        AppUtils.logCaller();

        App context = App.getInstance();
        if (context != null) {
            String raw = manager.getOthersPrefs(context).getString("cheats", "");
            String[] splits = raw.split(",");
            List<String> list = Arrays.asList(splits);

            StringBuilder sb = new StringBuilder();
            for (String s : list) {
                if (TextUtils.equals(key, s)) {
                    continue;
                }
                sb.append(s).append(",");
            }
            manager.saveCheats(context, sb.toString());
        }
    }

    // Adds every launcher activity of the package to the games list if it is a known game.
    static void addGameIfMaster(BoostManager manager, String packageName, AppUtils.Job<Boolean> job) {
        AppUtils.logCaller();

        Context context = App.getInstance();
        if (context == null) return;

        // A package outside the master list sets FALSE and leaves the games string untouched.
        Set<String> masters = manager.loadMasterList(context);
        if (!masters.contains(packageName)) {
            job.setResult(Boolean.FALSE);
            return;
        }

        // New package/activity tokens are appended after the existing string. The result is TRUE
        // even if the package has no launcher activity.
        String raw = manager.getGamesPrefs(context).getString("games", "");
        StringBuilder sb = new StringBuilder(raw);

        synchronized (LOCK) {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> list = queryLauncherActivitiesForPackage(pm, packageName);
            for (ResolveInfo info : list) {
                ActivityInfo activityInfo = info.activityInfo;
                if (activityInfo == null) continue;
                appendEntry(sb, packageName, activityInfo.name);
            }
        }
        manager.saveGames(context, sb.toString());
        job.setResult(Boolean.TRUE);
    }

    /**
     * Removes the entry off the UI thread; a TRUE result dispatches EVENT_REMOVED.
     */
    final void removeGame(String packageName, String activityName) {
        AppUtils.executeAsync(new RemoveGameWork(this, packageName, activityName),
                new RemoveGameCallback(this, packageName), Process.THREAD_PRIORITY_BACKGROUND, 0L, 0L, 0L);
    }

    /**
     * Removes a cheat off the UI thread through RemoveCheatWork; RemoveCheatCallback then passes
     * the result to handleRemoveResult.
     */
    final void removeFromCheatList(String key) {
        AppUtils.executeAsync(new RemoveCheatWork(this, key), new RemoveCheatCallback(this, key),
                Process.THREAD_PRIORITY_BACKGROUND, 0L, 0L, 0L);
    }

    /**
     * Drops every games token equal to the package/activity path built by App.joinPath and sets
     * TRUE; with no app instance it sets no result. An empty games string splits into one empty
     * token and is saved as ",".
     */
    static void removeGame(BoostManager manager, String packageName, String activityName, AppUtils.Job<Boolean> job) {
        AppUtils.logCaller();

        String k = App.joinPath(packageName, activityName);
        App context = App.getInstance();
        if (context != null) {
            String raw = manager.getGamesPrefs(context).getString("games", "");
            String[] splits = raw.split(",");
            List<String> list = Arrays.asList(splits);

            StringBuilder sb = new StringBuilder();
            for (String s : list) {
                if (TextUtils.equals(k, s)) {
                    continue;
                }
                sb.append(s).append(",");
            }
            manager.saveGames(context, sb.toString());
            job.setResult(Boolean.TRUE);
        }
    }

    /**
     * Acts only on TRUE. The key goes to any EVENT_REMOVED handler first, and only when none
     * handles it is cache_apps_cleared_at reset to 0 in the prefs from AppUtils.getPrefsEditor.
     */
    static void handleRemoveResult(Boolean result, String packageName) {
        if (result == null || !result.booleanValue()) return;

        AppUtils.CallbackRegistry callbackRegistry = AppUtils.CallbackRegistry.getInstance();
        boolean handled = callbackRegistry.dispatch(Page.EVENT_REMOVED, packageName, String.class);
        if (handled) return;

        App context = App.getInstance();
        if (context == null) return;
        AppUtils.getPrefsEditor(context)
                .putLong("cache_apps_cleared_at", 0)
                .apply();
    }

    /**
     * Appends one "package/activity," token, the format that loadGames splits on "," and then on
     * "/".
     */
    private static void appendEntry(StringBuilder sb, String packageName, String activityName) {
        sb.append(packageName).append("/").append(activityName).append(",");
    }

    /**
     * Returns the application label, or the package name itself when the lookup or label loading
     * throws.
     */
    private static String getAppLabel(PackageManager pm, String packageName) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return info.loadLabel(pm).toString();
        } catch (Exception e) {
            AppUtils.logError(e);
            return packageName;
        }
    }

    /**
     * An empty activity gives the application label, and an unresolved activity gives the package
     * name. A label that fails to load falls back to the application label, which itself falls
     * back to the package name.
     */
    static String getLabel(String packageName, String activityName) {
        AppUtils.logValue(packageName);
        Context context = App.getInstance();
        if (context == null) return packageName;

        synchronized (LOCK) {
            PackageManager pm = context.getPackageManager();

            if (TextUtils.isEmpty(activityName)) {
                return getAppLabel(pm, packageName);
            }

            ResolveInfo info = resolveLauncherActivity(pm, packageName, activityName);
            if (info == null) {
                return packageName;
            }

            ActivityInfo activityInfo = info.activityInfo;
            try {
                return activityInfo.loadLabel(pm).toString();
            } catch (Exception e) {
                return getAppLabel(pm, packageName);
            }
        }
    }

    /**
     * Splits white_list on commas and drops empty tokens, so the trailing comma written by
     * saveWhiteList adds nothing.
     */
    private static Set<String> readWhiteList(SharedPreferences prefs) {
        AppUtils.logCaller();

        Set<String> set = new HashSet<>();

        String raw = prefs.getString("white_list", "");

        String[] packages = raw.split(",");
        for (String s : packages) {
            if (!TextUtils.isEmpty(s)) {
                set.add(s);
            }
        }

        return set;
    }

    static void saveHiddenAdKeys(Context context, String joinedKeys) {
        AppUtils.getPrefsEditor(context)
                .putString("hid_ad_keys", joinedKeys)
                .apply();
    }

    /**
     * Overwrites white_list with the raw string; used by saveWhiteList and by the migration.
     */
    private static void writeWhiteListRaw(SharedPreferences prefs, String raw) {
        prefs.edit()
                .putString("white_list", raw)
                .apply();
    }

    // Removes every games entry of the package.
    static void removePackageGames(BoostManager manager, String packageName, AppUtils.Job<Boolean> job) {
        AppUtils.logCaller();

        App context = App.getInstance();
        if (context == null) return;

        String raw = manager.getGamesPrefs(context).getString("games", "");
        // A quick substring test: when the name appears nowhere in the string, the result is FALSE
        // and nothing is written.
        if (!raw.contains(packageName)) {
            job.setResult(Boolean.FALSE);
            return;
        }

        String[] splits = raw.split(",");
        List<String> list = Arrays.asList(splits);

        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            // Matching on the package name plus "/" keeps entries of other packages that merely
            // start with the same text. For example, com.a drops "com.a/Main" but keeps
            // "com.ab/Main".
            if (s.startsWith(packageName + "/")) {
                continue;
            }
            sb.append(s).append(",");
        }

        manager.saveGames(context, sb.toString());
        job.setResult(Boolean.TRUE);
    }

    /**
     * Offers the package name to any EVENT_UPDATED handler; if none handles it,
     * cache_apps_cleared_at is set to 0.
     */
    static void resetCacheClearTime(final String packageName) {
        AppUtils.CallbackRegistry callbackRegistry = AppUtils.CallbackRegistry.getInstance();
        boolean handled = callbackRegistry.dispatch(Page.EVENT_UPDATED, packageName, String.class);
        if (handled) {
            return;
        }

        App context = App.getInstance();
        if (context == null) return;
        AppUtils.getPrefsEditor(context)
                .putLong("cache_apps_cleared_at", 0)
                .apply();
    }

    /**
     * Returns null for a package that is not installed.
     */
    private static Drawable getAppIcon(PackageManager pm, String packageName) {
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * An empty activity gives the application icon. An activity that no longer exists falls back
     * to the application icon, which is null when the package is gone too.
     */
    static Drawable getIcon(String packageName, String activityName) {
        AppUtils.logCaller();
        Context context = App.getInstance();
        if (context == null) return null;

        synchronized (LOCK) {
            PackageManager pm = context.getPackageManager();
            if (TextUtils.isEmpty(activityName)) {
                return getAppIcon(pm, packageName);
            }
            try {
                ComponentName componentName = new ComponentName(packageName, activityName);
                ActivityInfo activityInfo = pm.getActivityInfo(componentName, 0);
                return activityInfo.loadIcon(pm);
            } catch (PackageManager.NameNotFoundException e) {
                return getAppIcon(pm, packageName);
            }
        }
    }

    /**
     * Parses "package/count," tokens from boost_counts. Tokens without exactly one slash are
     * skipped, and a non-numeric count makes Integer.valueOf throw NumberFormatException.
     */
    private static Map<String, Integer> readBoostCounts(SharedPreferences prefs) {
        AppUtils.logCaller();
        String raw = prefs.getString("boost_counts", "");
        Map<String, Integer> map = new HashMap<>();
        if (!TextUtils.isEmpty(raw)) {
            String[] tokens = raw.split(",");
            for (String s : tokens) {
                String[] splits = s.split("/");
                if (splits.length != 2) {
                    continue;
                }
                map.put(splits[0], Integer.valueOf(splits[1]));
            }
        }

        return map;
    }

    private static void writeBoostCounts(SharedPreferences prefs, String raw) {
        prefs.edit()
                .putString("boost_counts", raw)
                .apply();
    }

    /**
     * Rebuilds the game list in two passes. The first pass turns each stored package/activity
     * token that still resolves into a selected item with its boost count and its install and
     * update times. With refreshCheck and a non-empty string it stops there. Otherwise it adds
     * every launcher activity of installed master-list packages that is not yet listed and not in
     * the decontrol keys, drops stored items whose package is no longer installed, and saves the
     * result as the new games string.
     */
    private List<ItemInfo> loadGames(boolean refreshCheck) {
        AppUtils.logCaller();

        List<ItemInfo> items = new ArrayList<>();

        Context context = App.getInstance();
        if (context == null) {
            return items;
        }

        Map<String, Integer> counts = readBoostCounts(getGamesPrefs(context));
        AppUtils.logValues("counts:", counts);

        String raw = getGamesPrefs(context).getString("games", null);
        if (!TextUtils.isEmpty(raw)) {
            String[] sets = raw.split(",");
            synchronized (LOCK) {
                PackageManager pm = context.getPackageManager();
                for (String s : sets) {
                    String[] ss = s.split("/");
                    // A token with no slash part (the empty one of a leading comma) is skipped.
                    if (ss.length < 2) {
                        continue;
                    }
                    String packageName = ss[0];
                    ResolveInfo info = resolveLauncherActivity(pm, packageName, ss[1]);
                    if (info == null) {
                        continue;
                    }
                    ActivityInfo activityInfo = info.activityInfo;
                    if (activityInfo == null) {
                        continue;
                    }
                    String label = activityInfo.loadLabel(pm).toString();
                    ItemInfo item = new ItemInfo("app", ss[0], ss[1], label);
                    item.selected = true;
                    // Counts are kept per package, so every activity of one package shows the same
                    // number.
                    Integer count = counts.get(packageName);
                    if (count != null) {
                        item.count = count.intValue();
                    }
                    try {
                        PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                        item.timestamp = packageInfo.firstInstallTime;
                        item.usage = packageInfo.lastUpdateTime;
                    } catch (PackageManager.NameNotFoundException e) {
                        AppUtils.logValue(e);
                    }
                    items.add(item);
                }
            }
            // An empty stored string falls through even with refreshCheck, so a first load always
            // runs the master-list pass.
            if (refreshCheck) {
                return items;
            }
        }

        // Indexes stored items by package/activity path, so master activities already listed are
        // not added twice.
        Map<String, ItemInfo> map = new HashMap<>();
        for (ItemInfo item : items) {
            map.put(item.getPath(), item);
        }

        Set<String> set = getInstalledPackageSet(refreshCheck);

        Set<String> masters = loadMasterList(context);
        Set<String> decontrolKeys = getDecontrolKeys();
        synchronized (LOCK) {
            PackageManager pm = context.getPackageManager();
            for (String packageName : set) {
                if (!masters.contains(packageName)) {
                    continue;
                }
                List<ResolveInfo> activities = queryLauncherActivitiesForPackage(pm, packageName);
                for (ResolveInfo info : activities) {
                    ActivityInfo activityInfo = info.activityInfo;
                    if (activityInfo == null) continue;
                    String activityName = activityInfo.name;
                    String label = activityInfo.loadLabel(pm).toString();
                    ItemInfo i = new ItemInfo("app", packageName, activityName, label);
                    i.selected = true;
                    Integer count = counts.get(packageName);
                    if (count != null) {
                        i.count = count.intValue();
                    }
                    String k = i.getPath();
                    // Decontrol keys are paths the user removed, so they stay out even though
                    // their package is in the master list.
                    if (!map.containsKey(k) && !decontrolKeys.contains(k)) {
                        items.add(i);
                    }
                }
            }
        }

        // Removes stored items whose package (the item key) is not installed; items from the
        // second pass already come from installed packages.
        for (ItemInfo i : map.values()) {
            if (!set.contains(i.key)) {
                items.remove(i);
            }
        }

        StringBuilder sb = new StringBuilder();
        for (ItemInfo i : items) {
            appendEntry(sb, i.key, i.subcategory);
        }
        // The merged list replaces the stored string. For example, a stored "a/Main," plus an
        // installed master b with launcher activity Play becomes "a/Main,b/Play,".
        saveGames(context, sb.toString());

        return items;
    }

    /**
     * Overwrites the games string in the games preferences; apply() updates memory at once and
     * writes to disk later.
     */
    final void saveGames(Context context, String raw) {
        getGamesPrefs(context).edit()
                .putString("games", raw)
                .apply();
    }

    /**
     * Returns a copy of the cached package names. Without refreshCheck the cache is reloaded every
     * time and the icon timestamp is updated; with it, the cache is reloaded only when empty.
     */
    public List<String> listInstalledPackages(boolean refreshCheck) {
        AppUtils.logValue(refreshCheck);
        if (!refreshCheck) {
            App.updateIconTimestamp();
        }

        List<String> list = new ArrayList<>();

        synchronized (installedPackages) {
            if (!refreshCheck || installedPackages.size() == 0) {
                Context context = App.getInstance();
                if (context == null) {
                    return list;
                }
                refreshInstalledPackages(context);
            }
            list.addAll(installedPackages);

            return list;
        }
    }

    /**
     * Returns the shared cached set itself, not a copy, and loads it from the raw master resource
     * when it is empty. An empty resource leaves the set empty, so the next call reads the
     * resource again; an IOException keeps whatever lines were read before it.
     */
    private Set<String> loadMasterList(Context context) {
        AppUtils.logCaller();

        synchronized (masterList) {
            if (masterList.size() > 0) {
                return this.masterList;
            }

            InputStream is = null;
            BufferedReader in = null;

            try {
                is = context.getResources().openRawResource(R.raw.master);
                in = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                String line;
                masterList.clear();
                while ((line = in.readLine()) != null) {
                    masterList.add(line);
                }
            } catch (IOException e) {
                AppUtils.logError(e);
            } finally {
                AppUtils.closeQuietly(in);
                AppUtils.closeQuietly(is);
            }

            return this.masterList;
        }
    }

    /**
     * Overwrites decontrol_keys in the games preferences.
     */
    private void writeDecontrolKeys(Context context, String raw) {
        getGamesPrefs(context).edit()
                .putString("decontrol_keys", raw)
                .apply();
    }

    /**
     * The callers of this method here each lock installedPackages before it takes LOCK; taking the
     * two locks in the reverse order elsewhere could deadlock with them.
     */
    final void refreshInstalledPackages(Context context) {
        AppUtils.logCaller();

        synchronized (LOCK) {
            loadInstalledPackages(context);
        }
    }

    /**
     * If PackageManager returns null, the old cache is kept. Otherwise the cache is cleared and
     * refilled with every installed package except this app.
     */
    private void loadInstalledPackages(Context context) {
        AppUtils.logCaller();

        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        if (apps == null) return;
        installedPackages.clear();
        String selfPackageName = context.getPackageName();
        for (ApplicationInfo info : apps) {
            if (TextUtils.equals(info.packageName, selfPackageName)) {
                continue;
            }
            installedPackages.add(info.packageName);
        }
    }

    /**
     * Builds one item per installed package with an empty activity, labelled by its application
     * label or by the package name when the lookup fails. Each item is selected when its package
     * is in the whitelist, and the list is sorted with NameComparator.
     */
    final List<ItemInfo> getInstalledApps(boolean refreshCheck) {
        AppUtils.logCaller();

        List<String> packageList = listInstalledPackages(refreshCheck);
        List<ItemInfo> list = new ArrayList<>(packageList.size());
        App context = App.getInstance();
        if (context == null) {
            return list;
        }
        synchronized (LOCK) {
            PackageManager pm = context.getPackageManager();
            Set<String> whitelist = getWhiteList();
            AppUtils.logValue(whitelist);
            for (String packageName : packageList) {
                String label;
                try {
                    ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    label = appInfo.loadLabel(pm).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    AppUtils.logError(e);
                    label = packageName;
                }
                ItemInfo i = new ItemInfo("app", packageName, "", label);
                i.selected = whitelist.contains(packageName);
                list.add(i);
            }
            Collections.sort(list, new ItemInfo.NameComparator());
            return list;
        }
    }

    /**
     * Lists every launcher activity of every installed package, each selected when its
     * package/activity path is in the sorted game list. Loading that list may also rewrite the
     * stored games string, as loadGames does.
     */
    public final List<ItemInfo> getAllAppEntries(boolean refreshCheck, boolean autoSort) {
        AppUtils.logCaller();

        List<String> packageList = listInstalledPackages(refreshCheck);
        List<ItemInfo> allGames = getSortedGames(refreshCheck, autoSort);
        Set<String> set = new HashSet<>();
        for (ItemInfo i : allGames) {
            set.add(i.getPath());
        }

        List<ItemInfo> list = new ArrayList<>();
        Context context = App.getInstance();
        if (context == null) {
            return list;
        }
        synchronized (LOCK) {
            PackageManager pm = context.getPackageManager();
            for (String packageName : packageList) {
                List<ResolveInfo> activities = queryLauncherActivitiesForPackage(pm, packageName);
                for (ResolveInfo info : activities) {
                    ActivityInfo ai = info.activityInfo;
                    String label = ai.loadLabel(pm).toString();
                    boolean checked = set.contains(App.joinPath(packageName, ai.name));
                    ItemInfo i = new ItemInfo("app", ai.packageName, ai.name, label);
                    i.selected = checked;
                    list.add(i);
                }
            }
        }
        Collections.sort(list, new ItemInfo.NameComparator());
        return list;
    }

    /**
     * Empties both caches, so the next reader reloads the installed packages and the master list.
     */
    final void clear() {
        AppUtils.logCaller();
        installedPackages.clear();
        masterList.clear();
    }

    /**
     * Saves the item keys as a comma-terminated cheats string. Direct items keep their whole token
     * as key, so getCheats reads them back the same way.
     */
    final void saveCheatList(Context context, List<ItemInfo> items) {
        AppUtils.logCaller();

        StringBuilder sb = new StringBuilder();
        for (ItemInfo i : items) {
            sb.append(i.key).append(",");
        }
        saveCheats(context, sb.toString());
    }

    /**
     * Saves the items as package/activity tokens built from key and subcategory; nothing is saved
     * when the app instance is gone.
     */
    public final void saveGameList(Collection<ItemInfo> items) {
        AppUtils.logCaller();

        StringBuilder sb = new StringBuilder();
        for (ItemInfo item : items) {
            appendEntry(sb, item.key, item.subcategory);
        }
        Context context = App.getInstance();
        if (context == null) return;
        saveGames(context, sb.toString());
    }

    /**
     * Replaces the stored decontrol keys with the set, comma-terminated; loadGames skips these
     * paths when adding master games.
     */
    public final void saveDecontrolKeys(Set<String> set) {
        AppUtils.logCaller();

        StringBuilder sb = new StringBuilder();
        for (String key : set) {
            sb.append(key).append(",");
        }

        Context context = App.getInstance();
        if (context == null) return;
        writeDecontrolKeys(context, sb.toString());
    }

    final String getCheatMastersJson(Context context) {
        return getOthersPrefs(context).getString("cheat_masters_json", null);
    }

    /**
     * Loads the games as loadGames does. When autoSort is set, it sorts them by the
     * my_games_auto_sort preference: "use" by CountComparator, "new" by PopularityComparator, and
     * anything else, including the default "title", by NameComparator.
     */
    public final List<ItemInfo> getSortedGames(boolean refreshCheck, boolean autoSort) {
        AppUtils.logCaller();

        List<ItemInfo> games = loadGames(refreshCheck);
        if (autoSort) {
            App context = App.getInstance();
            if (context == null) return games;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String sortMethod = prefs.getString("my_games_auto_sort", "title");
            Comparator<ItemInfo> comparator;
            if ("use".equals(sortMethod)) {
                comparator = new ItemInfo.CountComparator();
            } else if ("new".equals(sortMethod)) {
                comparator = new ItemInfo.PopularityComparator();
            } else {
                comparator = new ItemInfo.NameComparator();
            }
            Collections.sort(games, comparator);
        }

        return games;
    }

    /**
     * Uses the same reload rule as listInstalledPackages but returns the names as a new set.
     */
    final Set<String> getInstalledPackageSet(boolean refreshCheck) {
        AppUtils.logValue(refreshCheck);
        if (!refreshCheck) {
            App.updateIconTimestamp();
        }

        Set<String> set = new HashSet<>();
        synchronized (installedPackages) {
            if (!refreshCheck || installedPackages.size() == 0) {
                App context = App.getInstance();
                if (context == null) {
                    return set;
                }
                refreshInstalledPackages(context);
            }
            set.addAll(installedPackages);

            return set;
        }
    }

    /**
     * Moves stored data to version 2. From version 0 it first adds installed packages matching
     * systemPackageFilters to the whitelist. From version 0 or 1 it then copies games, decontrol
     * keys, whitelist and boost counts into the games preferences and blanks the old keys.
     */
    final void migrateData() {
        AppUtils.logCaller();

        App app = App.getInstance();
        if (app == null) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        int currentVersion = prefs.getInt("data_version", 0);
        AppUtils.logValues(currentVersion, "->", 2);
        if (currentVersion == 2) {
            return;
        }
        if (currentVersion <= 0) {
            AppUtils.logValue("upgrade whitelist");
            // The augmented whitelist is written back to the default preferences. Because apply()
            // updates memory at once, the copy step below reads this new value.
            Set<String> whitelist = readWhiteList(prefs);
            for (String packageName : getInstalledPackageNames()) {
                for (String filter : systemPackageFilters) {
                    if (packageName.contains(filter)) {
                        whitelist.add(packageName);
                    }
                }
            }
            saveWhiteList(prefs, whitelist);
        }
        if (currentVersion <= 1) {
            AppUtils.logValue("upgrade models");
            // Copies each old value from the default preferences into its new file before the old
            // keys are blanked below. Hidden ad keys stay in the default preferences.
            saveGames(app, prefs.getString("games", ""));
            writeDecontrolKeys(app, prefs.getString("decontrol_keys", ""));
            saveHiddenAdKeys(app, prefs.getString("hid_ad_keys", ""));
            writeWhiteListRaw(getGamesPrefs(app), prefs.getString("white_list",""));
            writeBoostCounts(getGamesPrefs(app), prefs.getString("boost_counts", ""));
            // Each put is applied on its own, and all four edits share one editor.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("games", "").apply();
            editor.putString("decontrol_keys", "").apply();
            editor.putString("white_list", "").apply();
            editor.putString("boost_counts", "").apply();
        }
        prefs.edit().putInt("data_version", 2).apply();
    }

    /**
     * Replaces decontrol_cheat_keys in the others preferences; getCheats skips these keys when
     * adding masters.
     */
    final void saveDecontrolCheatKeys(Set<String> set) {
        AppUtils.logCaller();

        StringBuilder sb = new StringBuilder();
        for (String key : set) {
            sb.append(key).append(",");
        }

        App app = App.getInstance();
        if (app == null) return;
        getOthersPrefs(app).edit()
                .putString("decontrol_cheat_keys", sb.toString())
                .apply();
    }

    /**
     * Opened by name on each call; Android returns the same SharedPreferences object for the same
     * name within a process.
     */
    public final SharedPreferences getGamesPrefs(Context context) {
        return context.getSharedPreferences(gamesPrefsName, Context.MODE_PRIVATE);
    }

    /**
     * Builds the cheat list. A stored cheat token becomes the master item when its key matches
     * one, or a direct item otherwise. With refreshCheck and a non-empty string it stops there.
     * Otherwise it adds masters not marked "no" that are marked "yes" or installed, skips listed
     * and decontrol keys, and saves the key list. With no cheat masters stored it returns an empty
     * list at once.
     */
    public final List<ItemInfo> getCheats(boolean refreshCheck) {
        AppUtils.logCaller();

        List<ItemInfo> items = new ArrayList<>();

        App context = App.getInstance();
        if (context == null) {
            return items;
        }

        Map<String, ItemInfo> masters = loadCheatMasters(context, false);
        if (masters.size() == 0) {
            return items;
        }

        SharedPreferences othersPrefs = getOthersPrefs(context);

        String raw = othersPrefs.getString("cheats", null);
        if (!TextUtils.isEmpty(raw)) {
            String[] sets = raw.split(",");
            for (String s : sets) {
                ItemInfo item = masters.get(s);
                if (item == null) {
                    // A direct token has up to three "/"-separated parts, each passed through
                    // TextCodec.decode: action URL, title and an optional icon URL. A token with
                    // fewer than two parts is skipped.
                    String[] segs = s.split("/");
                    if (segs.length < 2) continue;
                    String actionUrl = TextCodec.decode(segs[0]);
                    String title = TextCodec.decode(segs[1]);
                    String iconUrl = "";
                    if (segs.length > 2) {
                        iconUrl = TextCodec.decode(segs[2]);
                    }
                    AppUtils.logValues("direct:", actionUrl, title, iconUrl);
                    // The whole token stays the key, so saveCheatList writes it back unchanged.
                    ItemInfo i = new ItemInfo("direct", s, "", title);
                    i.actionUrl = actionUrl;
                    if (!TextUtils.isEmpty(iconUrl)) {
                        i.iconUri = App.directUri("cheats", iconUrl);
                    }
                    items.add(i);
                } else {
                    items.add(item);
                }
            }

            if (refreshCheck) return items;
        }

        Map<String, ItemInfo> map = new HashMap<>();
        for (ItemInfo i : items) {
            map.put(i.key, i);
        }

        Map<String, ItemInfo> unknowns = loadCheatMasters(context, true);
        Set<String> installed = getInstalledPackageSet(refreshCheck);
        Set<String> decontrolKeys = getDecontrolCheatKeys();
        // Sorting happens only on a first build, when no stored cheats existed. Otherwise the
        // stored order is kept and new masters go at the end.
        boolean autoSort = (items.size() == 0);

        for (Map.Entry<String, ItemInfo> entry : unknowns.entrySet()) {
            String k = entry.getKey();
            ItemInfo i = entry.getValue();
            // The key is compared with installed package names: an item marked "yes" is added even
            // when not installed, and any other item only when installed.
            if (!i.selected && !installed.contains(k)) {
                continue;
            }
            if (map.containsKey(k) || decontrolKeys.contains(k)) {
                continue;
            }
            items.add(i);
        }
        if (autoSort) {
            Collections.sort(items, new ItemInfo.NumberComparator());
        }
        saveCheatList(context, items);

        return items;
    }

    final void saveCheats(Context context, String raw) {
        getOthersPrefs(context).edit()
                .putString("cheats", raw)
                .apply();
    }

    /**
     * Increments the package's boost count, starting at 1 when absent, and rewrites the whole
     * boost_counts string; for example, "a/2," with a becomes "a/3,". Entry order follows HashMap
     * iteration. It then notifies through resetCacheClearTime.
     */
    final void recordBoost(String packageName) {
        AppUtils.logValue(packageName);
        App app = App.getInstance();
        if (app == null) {
            return;
        }

        SharedPreferences prefs = getGamesPrefs(app);

        Map<String, Integer> map = readBoostCounts(prefs);
        int newValue = 1;
        if (map.containsKey(packageName)) {
            newValue = map.get(packageName).intValue() + 1;
        }
        map.put(packageName, Integer.valueOf(newValue));
        AppUtils.logValues(packageName, newValue, map.size());

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> e : map.entrySet()) {
            sb.append(e.getKey()).append("/");
            sb.append(e.getValue()).append(",");
        }
        writeBoostCounts(prefs, sb.toString());

        resetCacheClearTime(packageName);
    }

    /**
     * True when the games string has a non-empty token. A string of commas only, such as the ","
     * left after removing from an empty list, splits into no tokens and gives false.
     */
    final boolean hasGames() {
        AppUtils.logCaller();

        App app = App.getInstance();
        if (app == null) {
            return false;
        }

        String raw = getGamesPrefs(app).getString("games", null);
        return !TextUtils.isEmpty(raw) && raw.split(",").length > 0;
    }

    public final SharedPreferences getOthersPrefs(Context context) {
        return context.getSharedPreferences(othersPrefsName, Context.MODE_PRIVATE);
    }

    /**
     * Reads the comma-separated decontrol paths from the games preferences; the set is empty when
     * the value is missing or the app is gone.
     */
    final Set<String> getDecontrolKeys() {
        AppUtils.logCaller();

        Set<String> set = new HashSet<>();

        App app = App.getInstance();
        if (app == null) {
            return set;
        }

        String raw = getGamesPrefs(app).getString("decontrol_keys", null);
        if (TextUtils.isEmpty(raw)) {
            return set;
        }

        String[] keys = raw.split(",");
        List<String> list = Arrays.asList(keys);
        set.addAll(list);

        return set;
    }

    /**
     * Reads the whitelist from the games preferences, where migrateData moved it.
     */
    final Set<String> getWhiteList() {
        AppUtils.logCaller();

        App app = App.getInstance();
        if (app == null) {
            return new HashSet<>();
        }

        SharedPreferences prefs = getGamesPrefs(app);
        return readWhiteList(prefs);
    }

    /**
     * Returns a copy of the cache, loading it only when empty. Unlike listInstalledPackages, it
     * never forces a reload or updates the icon timestamp.
     */
    final List<String> getInstalledPackageNames() {
        AppUtils.logCaller();

        List<String> list = new ArrayList<>();
        synchronized (installedPackages) {
            if (installedPackages.size() == 0) {
                App context = App.getInstance();
                if (context == null) {
                    return list;
                }
                refreshInstalledPackages(context);
            }
            list.addAll(installedPackages);

            return list;
        }
    }

    /**
     * Builds one item per launcher activity of each package that has a boost count, carrying that
     * count, sorted with CountComparator. Packages with no launcher activity add nothing.
     */
    final List<ItemInfo> getBoostedApps() {
        AppUtils.logCaller();

        List<ItemInfo> list = new ArrayList<>();
        App app = App.getInstance();
        if (app == null) {
            return list;
        }

        Map<String, Integer> map = readBoostCounts(getGamesPrefs(app));
        synchronized (LOCK) {
            PackageManager pm = app.getPackageManager();
            for (Map.Entry<String, Integer> e : map.entrySet()) {
                List<ResolveInfo> activities = queryLauncherActivitiesForPackage(pm, e.getKey());
                for (ResolveInfo info : activities) {
                    ActivityInfo ai = info.activityInfo;
                    String label = ai.loadLabel(pm).toString();
                    ItemInfo i = new ItemInfo("app", ai.packageName, ai.name, label);
                    i.count = e.getValue().intValue();
                    list.add(i);
                }
            }
        }
        Collections.sort(list, new ItemInfo.CountComparator());
        return list;
    }

    /**
     * Reads decontrol cheat keys from the others preferences; the set is empty when the value is
     * missing or the app is gone.
     */
    final Set<String> getDecontrolCheatKeys() {
        AppUtils.logCaller();

        Set<String> set = new HashSet<>();

        App app = App.getInstance();
        if (app == null) {
            return set;
        }

        String raw = getOthersPrefs(app).getString("decontrol_cheat_keys", null);
        if (TextUtils.isEmpty(raw)) {
            return set;
        }

        String[] keys = raw.split(",");
        List<String> list = Arrays.asList(keys);
        set.addAll(list);

        return set;
    }
}
