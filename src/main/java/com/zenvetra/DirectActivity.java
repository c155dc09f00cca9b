/*
 * Runs a screen for creating one saved link entry from a URL, a title and an optional icon, and
 * stores it in the app's preferences. A URL reaches the form from shared text in onStart, from the
 * clipboard, or by typing, and a background fetch of that page then fills in the title and an
 * icon. The fields call, loading, icon, changed and timer are shared between the UI thread, the
 * network callback and the timers. Saving validates the form, runs storeCheat off the UI thread
 * and then calls finishSaved. When a fetch is still running, saving first waits for it to end.
 */
package com.zenvetra;

import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.bd;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Fade;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.c.b.u;
import com.c.b.x;
import com.c.b.y;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jsoup.helper.Validate;
import org.jsoup.internal.Normalizer;
import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Collector;
import org.jsoup.select.Elements;
import org.jsoup.select.Evaluator;

/**
 * Lifecycle, menu and key callbacks all act on the same form views: android.R.id.copyUrl,
 * android.R.id.title and android.R.id.icon.
 */
public class DirectActivity extends LauncherActivity {
    /**
     * Passed to storeCheat as the screen name, so the save event carries the action name
     * "save_by_DirectActivity".
     */
    private static final String TAG = "DirectActivity";
    /**
     * rel values tried in this order when looking for a page icon. For each one, the href of the
     * last element whose rel matches is used, and the first that loads as a bitmap ends the
     * search.
     */
    private static final String[] ICON_LINK_RELS = new String[] {
        "apple-touch-icon",
        "apple-touch-icon-precomposed",
        "icon",
        "shortcut icon"
    };
    /**
     * Files requested at the root of the page's host when none of the rel links gives a bitmap.
     * They are tried before the og:image and twitter:image meta tags.
     */
    private static final String[] FALLBACK_ICON_FILES = new String[] {
        "apple-touch-icon.png",
        "apple-touch-icon-precomposed.png",
        "favicon.ico"
    };
    /**
     * The current save job. saveCheat ignores new requests while it is unfinished, and onDestroy
     * cancels it.
     */
    private AppUtils.Job<Void> saveTask = null;
    /**
     * Set by any text change in either field, including text set by a fetch, a paste or the clear
     * button, because the watcher sees every change. When true, Back and Up ask before discarding;
     * it is kept across recreation.
     */
    private boolean             changed = false;
    /**
     * True from the moment a fetch is enqueued until finishLoading or onStop. While true, the icon
     * picker is blocked and the done action waits.
     */
    boolean      loading = false;
    /**
     * The in-flight page request. A non-null value makes fetchPageInfo return at once, so at most
     * one fetch runs at a time.
     */
    Call call = null;
    /**
     * The bitmap that storeCheat saves. It is set by a fetch, by the image picker or from the
     * saved state, and emptied by clearIcon.
     */
    Bitmap       icon    = null;
    /**
     * Non-null only while the done action is polling for a running fetch to end; repeated done
     * presses while it exists do nothing.
     */
    Timer             timer       = null;
    /**
     * A new picker is made on each icon-frame click; activity and permission results are passed on
     * to it.
     */
    com.myhexaville.smartimagepicker.a_2 imagePicker = null;

    private static String extractUrl(final CharSequence text) {
        AppUtils.logValue(text);
        final String s = text.toString().trim();
        if (URLUtil.isValidUrl(s)) {
            return s;
        }
        String result = "";
        for (final String x : s.split("[ \t\n]")) {
            // Consecutive separators yield empty tokens from split, which are skipped here.
            if (!TextUtils.isEmpty(x)) {
                final String t = x.trim();
                if (URLUtil.isValidUrl(t)) {
                    result = t;
                }
            }
        }
        return result;
    }

    /**
     * Wires one text field to its clear button and, when insert is non-zero, to a paste button.
     * The title field passes 0 because it has no paste button.
     */
    private void setupClearButton(final int clear, final int insert, final int input) {
        AppUtils.logCaller();
        ((TextInputEditText) findViewById(input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                changed = true;
                // Visibility is recomputed on every change, so the clear and paste buttons swap as
                // soon as the field becomes empty or non-empty.
                setClearVisibility(clear, insert, s);
            }

            @Override
            public void afterTextChanged(final Editable s) { }
        });

        // The clear and paste icons share this tint taken from R.color.colorIcon.
        final int color = android.support.v4.a.a.b_2.a(getResources(), R.color.colorIcon);

        final ImageView clearView = (ImageView) findViewById(clear);
        clearView.setColorFilter(color);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AppUtils.logCaller();
                ((TextInputEditText) findViewById(input)).setText("");
            }
        });
        bd.a(clearView, clearView.getContentDescription());

        if (insert != 0) {
            final ImageView insertView = (ImageView) findViewById(insert);
            insertView.setColorFilter(color);
            insertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    AppUtils.logCaller();
                    AppUtils.logCaller();
                    // pasteUrl fills the field only when it is empty. fetchPageInfo(false) then
                    // works on whatever URL the field holds, keeping any title or icon the user
                    // already has.
                    pasteUrl(DirectActivity.this);
                    fetchPageInfo(false);
                }
            });
            bd.a(insertView, insertView.getContentDescription());
        }
    }

    /**
     * Fills an empty URL field of the direct form from the clipboard's first text; a clipboard
     * without a URL shows an error on the field.
     */
    public static void pasteUrl(final android.app.Activity activity) {
        // The URL field is looked up in the given activity, so any activity whose layout uses
        // these ids can reuse this method.
        final TextInputEditText url = (TextInputEditText) activity.findViewById(android.R.id.copyUrl);
        if (TextUtils.isEmpty(url.getText())) {
            final ClipboardManager cm = (ClipboardManager) activity.getSystemService(CLIPBOARD_SERVICE);
            if (cm != null) {
                final TextInputLayout urlLayout = (TextInputLayout) activity.findViewById(R.id.url_layout);
                // The loop body runs once; each failed check writes the same error and breaks. The
                // cases are: no clip, no first item, empty text, or no URL in the text.
                for (;;) {
                    final ClipData clip = cm.getPrimaryClip();
                    if (clip == null) {
                        urlLayout.setError(activity.getString(R.string.clipboard_message, activity.getString(R.string.url)));
                        break;
                    }
                    final ClipData.Item item = clip.getItemAt(0);
                    if (item == null) {
                        urlLayout.setError(activity.getString(R.string.clipboard_message, activity.getString(R.string.url)));
                        break;
                    }
                    final CharSequence s = item.getText();
                    if (TextUtils.isEmpty(s)) {
                        urlLayout.setError(activity.getString(R.string.clipboard_message, activity.getString(R.string.url)));
                        break;
                    }
                    final String u = extractUrl(s);
                    if (TextUtils.isEmpty(u)) {
                        urlLayout.setError(activity.getString(R.string.clipboard_message, activity.getString(R.string.url)));
                        break;
                    }
                    // Clears any earlier error before the URL is written. A non-empty field is
                    // left untouched and gets no error at all.
                    urlLayout.setError("");
                    url.setText(u);
                    break;
                }
            }
        }
    }

    private void setClearVisibility(final int clear, final int insert, final CharSequence text) {
        AppUtils.logCaller();
        // Text made only of whitespace counts as empty. INVISIBLE rather than GONE keeps each
        // button's space in the layout, so the field does not shift when they swap.
        if (TextUtils.isEmpty(text.toString().trim())) {
            if (insert != 0) {
                findViewById(insert).setVisibility(View.VISIBLE);
            }
            findViewById(clear).setVisibility(View.INVISIBLE);
        } else {
            if (insert != 0) {
                findViewById(insert).setVisibility(View.INVISIBLE);
            }
            findViewById(clear).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the text as SearchManager.QUERY in a web-search intent. Its boolean result, from
     * AppUtils.startActivitySafe, decides whether the search menu action falls back to the next
     * option.
     */
    private boolean launchWebSearch(final String text) {
        AppUtils.logValue(text);
        final Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return AppUtils.startActivitySafe(this, intent);
    }

    /**
     * Builds a size-by-size request for the URL and returns the Bitmap straight from the request
     * chain, so the fetch blocks the calling thread. It is called only from the page callback and
     * background work here. An empty URL returns null without any request, and an IOException or
     * OutOfMemoryError also gives null.
     */
    private static Bitmap loadBitmap(final Context context, final String url, int size) {
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }

            final u picasso = u.a(context);
            final y creator;
            // Within this method url cannot be null here, since an empty or null URL has already
            // returned.
            if (url == null) {
                creator = new y(picasso, null);
            } else {
                if (url.trim().length() == 0) {
                    throw new IllegalArgumentException("Path must not be empty.");
                }
                creator = picasso.a(Uri.parse(url));
            }
            // Both dimensions use the same size, so every icon comes out square at the form's icon
            // size.
            final y sized = creator.a(size, size);
            // center crop
            final x.a_2 data = sized.a;
            if (data.b) {
                throw new IllegalStateException("Center crop can not be used after calling centerInside");
            }
            data.a = true;
            return sized.b(u.e.c).a(com.c.b.r.NO_STORE).a();
        } catch (IOException | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Sets the buttons from the field's current text. onCreate needs this because the watcher
     * reacts only to later changes.
     */
    private void updateClearButton(final int clear, final int insert, final int input) {
        AppUtils.logCaller();
        setClearVisibility(clear, insert, ((TextInputEditText) findViewById(input)).getText());
    }

    /**
     * Null until onCreateOptionsMenu runs, and held weakly. If onStart runs before the menu
     * exists, setSearchVisible has no effect.
     */
    private WeakReference<Menu> menuRef = null;

    private void setSearchVisible(final boolean state) {
        if (menuRef == null) {
            return;
        }
        final Menu menu = menuRef.get();
        if (menu == null) {
            return;
        }
        // Only the search action is shown or hidden; onStart hides it when the URL came from
        // shared text.
        menu.findItem(R.id.action_search).setVisible(state);
    }

    /**
     * Fetches the page in the URL field and fills the title and icon from it. With force false, as
     * used on start, on focus loss and after a paste, only an empty title and a missing icon are
     * filled. With force true, from the refresh action, both are overwritten. It returns silently
     * when a fetch is running, the field is empty or invalid, or the app instance is missing.
     */
    private void fetchPageInfo(final boolean force) {
        AppUtils.logValue(force);
        if (call != null) {
            return;
        }
        final TextInputEditText text = (TextInputEditText) findViewById(android.R.id.copyUrl);
        if (TextUtils.isEmpty(text.getText())) {
            return;
        }
        // The trimmed URL is used both for the request and for resolving icon paths, and it is
        // written back into the field when the page arrives.
        final String url = text.getText().toString().trim();
        if (!URLUtil.isValidUrl(url)) {
            return;
        }

        final Request request = new Request.Builder().url(url).method("GET", null).build();
        final App app = App.getInstance();
        if (app == null) {
            return;
        }
        call = app.getClient().newCall(request);
        if (call == null) {
            return;
        }

        // The spinner and the loading flag are set before enqueueing. Every exit from the
        // callbacks below reaches finishLoading, which clears both.
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        loading = true;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                AppUtils.logCaller();
                // A call cancelled by onStop fails late; a newer fetch keeps its state.
                if (DirectActivity.this.call == null || DirectActivity.this.call == call) {
                    finishLoading();
                }
            }
            @Override
            public void onResponse(final Call call, final Response response) {
                AppUtils.logCaller();
                try {
                    ResponseBody body = response.body();
                    if (body == null) {
                        finishLoading();
                        return;
                    }
                    Document doc;
                    {
                        // The whole body is read into memory and parsed with an empty base URI.
                        // jsoup therefore resolves no links, and the icon hrefs are made absolute
                        // by hand further down.
                        String html = body.string();
                        Parser parser = Parser.htmlParser();
                        doc = parser.parseInput(new StringReader(html), "");
                        if (doc == null) {
                            finishLoading();
                            return;
                        }
                    }

                    final App app = App.getInstance();
                    if (app == null) {
                        finishLoading();
                        return;
                    }

                    final String text;
                    {
                        // Takes the text of the first title element and collapses its whitespace,
                        // so "  My\n  Page " becomes "My Page". A page without a title gives "".
                        Validate.notEmpty("title");
                        final String s = Normalizer.lowerCase("title").trim();
                        final Elements elements = Collector.collect(new Evaluator.Tag(s), doc);

                        final Element head = elements.isEmpty() ? null : elements.get(0);
                        if (head != null) {
                            final StringBuilder accum = new StringBuilder();
                            accum.append(head.text());
                            text = StringUtil.normaliseWhitespace(accum.toString().trim()).trim();
                        } else {
                            text = "";
                        }
                    }

                    final Bitmap bitmap;
                    {
                        // Pixel size of the form's icon, passed to every load attempt so the
                        // bitmap arrives already scaled.
                        final int size = getResources().getDimensionPixelSize(R.dimen.cheat_direct_write_icon_size);
                        Bitmap bm = null;

                        for (final String name: ICON_LINK_RELS) {
                            AppUtils.logValues("try", name);

                            final String href;
                            {
                                String r = "";
                                Elements elements;

                                // Among several tags with the same rel, the last one in the
                                // document is used, so a later declaration overrides an earlier
                                // one.
                                elements = Collector.collect(new Evaluator.AttributeWithValue("rel", name), doc);
                                if (elements.size() != 0) {
                                    r = elements.get(elements.size() - 1).attr("href");
                                }
                                href = r;
                            }

                            final String file;
                            {
                                String f = "";
                                AppUtils.logValues(url, href);
                                if (!TextUtils.isEmpty(href)) {
                                    if (href.startsWith("/")) {
                                        final Uri uri = Uri.parse(url);
                                        f = (href.startsWith("//") ? uri.getScheme() + ":" : uri.getScheme() + "://" + uri.getHost()) + href;
                                    } else {
                                        if (!TextUtils.isEmpty(Uri.parse(href).getScheme())) {
                                            f = href;
                                        } else {
                                            // A relative href is resolved against the page URL
                                            // with everything after its last "/" removed, so page
                                            // ".../a/b.html" with href "i.png" becomes
                                            // ".../a/i.png". A URL with no path keeps its host.
                                            String root = url;
                                            {
                                                final int sep = root.lastIndexOf("/");
                                                if (sep > root.indexOf("://") + 2) {
                                                    root = root.substring(0, sep);
                                                }
                                            }
                                            f = root + "/" + href;
                                        }
                                    }
                                }
                                AppUtils.logValues("make", name, f);
                                file = f;
                            }

                            // An empty href skips loading; a failed load moves on to the next rel
                            // value.
                            if (!TextUtils.isEmpty(file)) {
                                bm = loadBitmap(app, file, size);
                                AppUtils.logValues("get", (bm == null) ? "fail" : "success");
                                if (bm != null) {
                                    break;
                                }
                            }
                        }

                        if (bm == null) {
                            final Uri uri = Uri.parse(url);
                            for (final String n : FALLBACK_ICON_FILES) {
                                final String f = uri.getScheme() + "://" + uri.getHost() + "/" + n;
                                AppUtils.logValues("try", f);
                                bm = loadBitmap(app, f, size);
                                AppUtils.logValues("get", (bm == null) ? "fail" : "success");
                                if (bm != null) {
                                    break;
                                }
                            }
                        }

                        if (bm == null) {
                            final Elements elements;
                            String n = "";

                            // The og:image content is passed on unchanged, without relative
                            // resolution. loadBitmap returns null for an empty value, so a page
                            // without the tag costs no request.
                            elements = Collector.collect(new Evaluator.AttributeWithValue("property", "og:image"), doc);
                            if (elements.size() != 0) {
                                n = elements.get(elements.size() - 1).attr("content");
                            }
                            AppUtils.logValues("try", n);
                            bm = loadBitmap(app, n, size);
                        }

                        if (bm == null) {
                            final Elements elements;
                            String n = "";

                            // Last fallback: the twitter:image meta tag, matched on its name
                            // attribute and handled like og:image.
                            elements = Collector.collect(new Evaluator.AttributeWithValue("name", "twitter:image"), doc);
                            if (elements.size() != 0) {
                                n = elements.get(elements.size() - 1).attr("content");
                            }
                            AppUtils.logValues("try", n);
                            bm = loadBitmap(app, n, size);
                        }

                        // Can still be null here. In that case a forced refresh below replaces the
                        // current icon with null.
                        bitmap = bm;
                    }

                    // Views may be touched only on the UI thread, and the activity may have
                    // finished while the page was loading.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logCaller();
                            if (AppUtils.isActivityGone(DirectActivity.this)) {
                                return;
                            }
                            ((TextInputEditText) findViewById(android.R.id.copyUrl)).setText(url);

                            TextInputEditText field = (TextInputEditText) findViewById(android.R.id.title);
                            // Without force, a title the user has already typed is kept.
                            if (force || TextUtils.isEmpty(field.getText())) {
                                field.setText(text);
                            }

                            ImageView imageView = (ImageView) findViewById(android.R.id.icon);
                            // Without force, the fetched icon is used only when there is neither a
                            // stored icon nor a drawable in the view. This covers an icon restored
                            // or picked earlier.
                            if (force || ((icon == null) && (imageView.getDrawable() == null))) {
                                icon = bitmap;
                                ((ImageView) findViewById(android.R.id.icon)).setImageBitmap(icon);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any parse or load error is only logged, and finally still clears the loading
                    // state.
                    AppUtils.logError(e);
                } finally {
                    finishLoading();
                }
            }
        });
    }

    /**
     * The two fields are cleared on the calling thread, usually the network thread, so a new fetch
     * can start at once. Only the spinner change is posted to the UI thread.
     */
    private void finishLoading() {
        loading = false;
        call = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loading).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Empties both the stored icon and the image view. It tolerates a missing view, and it is used
     * from the delete dialog and from onDestroy.
     */
    final void clearIcon() {
        AppUtils.logCaller();
        icon = null;
        final ImageView imageView = (ImageView) findViewById(android.R.id.icon);
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Any dialog still showing is dismissed before the new one replaces it. The listener given to
     * the builder sets RESULT_CANCELED and finishes, unless the activity is already gone; the
     * other button gets a null listener.
     */
    private void confirmDiscard() {
        AppUtils.logCaller();
        if (AppUtils.isActivityGone(this)) {
            return;
        }
        AppUtils.dismissQuietly(dialog);
        dialog = null;
        dialog = new android.support.v7.app.b_2.a_2(this, R.style.AppTheme_Dialog).a(R.string.confirm_changed).a(new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                AppUtils.logCaller();
                if (AppUtils.isActivityGone(DirectActivity.this)) {
                    return;
                }
                setResult(RESULT_CANCELED);
                finish();
            }
        }).b((DialogInterface.OnClickListener) null).c();
    }

    /**
     * Stores a direct cheat: the icon (if any) under a fresh UUID and the encoded key appended to
     * "cheats". Returns false when the app or its package monitor is unavailable.
     */
    public static boolean storeCheat(final String url, final String title, final Bitmap icon, final String screen) {
        final App app = App.getInstance();
        if (app == null) {
            return false;
        }
        if (app.packageMonitor == null) {
            return false;
        }

        final String iconName;
        {
            // A fresh name is made on every save, and it becomes part of the key even when there
            // is no icon file to go with it.
            final UUID uuid = UUID.randomUUID();
            iconName = uuid.toString();

            if (icon != null) {
                BitmapStorage.saveBitmap(app, "cheats", iconName, icon);
            }
            App.logEventWithParam("click_button", "action_name", "save_by_" + screen);
        }

        final String key;
        {
            final String urlPart = URLEncoder.encode(url, StandardCharsets.UTF_8);
            final String titlePart = URLEncoder.encode(title, StandardCharsets.UTF_8);
            final String uuidPart = URLEncoder.encode(iconName, StandardCharsets.UTF_8);
            key = App.joinPath(urlPart, titlePart) + "/" + uuidPart;
        }

        final BoostManager packageMonitor = app.packageMonitor;
        {
            AppUtils.logCaller();
            final App app2 = App.getInstance();
            if (app2 != null) {
                // The new key is dropped from the decontrol set and appended to the
                // comma-separated "cheats" preference. The other version's editor saves the list
                // without a "," after its last key, so one is put before the new key where missing.
                final Set<String> set = packageMonitor.getDecontrolCheatKeys();
                // The set is written back even when the key was not in it.
                set.remove(key);
                packageMonitor.saveDecontrolCheatKeys(set);

                final String cheats = packageMonitor.getOthersPrefs(app2).getString("cheats", "");
                // The stored list "k1" becomes "k1,KEY,", "k1," also becomes "k1,KEY,", and an
                // empty list becomes "KEY,". Every key added here ends with ",".
                final String separator = cheats.isEmpty() || cheats.endsWith(",") ? "" : ",";
                packageMonitor.saveCheats(app2, cheats + separator + key + ",");
            }
        }
        return true;
    }

    /**
     * After a successful save: RESULT_OK and finish, unless the activity has gone.
     */
    public static void finishSaved(final android.app.Activity activity) {
        if (AppUtils.isActivityGone(activity)) {
            return;
        }
        // Only a launch that carried EXTRA_TEXT resets the "cache_apps_cleared_at" preference to
        // 0; a direct launch leaves it as it is.
        final Intent initialIntent = activity.getIntent();
        if (initialIntent != null) {
            final String text = initialIntent.getStringExtra(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(text)) {
                final App app = App.getInstance();
                if (app != null) {
                    AppUtils.getPrefsEditor(app).putLong("cache_apps_cleared_at", 0).apply();
                }
            }
        }
        activity.setResult(RESULT_OK);
        android.support.v4.app.a_2.b(activity);
    }

    /**
     * Validates the title and URL fields and, when both pass, runs storeCheat in the background. A
     * save is ignored while an earlier save job is still unfinished.
     */
    final void saveCheat() {
        AppUtils.logCaller();
        if ((saveTask != null) && !saveTask.isFinished()) {
            return;
        }
        // failed collects failures, so title and URL errors are shown together before returning.
        boolean failed = false;
        final String title;
        {
            // The title is taken untrimmed, so only a truly empty field counts as missing.
            title = ((TextInputEditText) findViewById(android.R.id.title)).getText().toString();
            final TextInputLayout layout = (TextInputLayout) findViewById(R.id.title_layout);
            if (TextUtils.isEmpty(title)) {
                layout.setError(getString(R.string.required_message, getString(R.string.title)));
                failed = true;
            } else {
                layout.setError("");
            }
        }
        final String url;
        {
            url = ((TextInputEditText) findViewById(android.R.id.copyUrl)).getText().toString();
            final TextInputLayout layout = (TextInputLayout) findViewById(R.id.url_layout);
            if (TextUtils.isEmpty(url)) {
                layout.setError(getString(R.string.required_message, getString(R.string.url)));
                failed = true;
            } else {
                // A URL that is present but invalid gets the same required-field message as an
                // empty one.
                if (!URLUtil.isValidUrl(url)) {
                    layout.setError(getString(R.string.required_message, getString(R.string.url)));
                    failed = true;
                } else {
                    layout.setError("");
                }
            }
        }
        if (failed) {
            return;
        }

        saveTask = AppUtils.executeAsync(new AppUtils.Work<Void>() {
            @Override
            public void execute(final AppUtils.Job<Void> job) {
                AppUtils.logCaller();
                // The icon field is read inside the job, so an icon set before the job runs is the
                // one stored. A result is set only when storeCheat returns true.
                if (storeCheat(url, title, icon, TAG)) {
                    job.setResult(null);
                }
            }
        }, new AppUtils.ResultCallback() {
            @Override
            public void onSuccess(final Object result) {
                AppUtils.logCaller();
                // finishSaved itself returns early if the activity has gone by the time the save
                // completes.
                finishSaved(DirectActivity.this);
            }
            @Override
            public void onError(final Exception e) {
                AppUtils.logError(e);
                if (AppUtils.isActivityGone(DirectActivity.this)) {
                    return;
                }
                showErrorMessage(R.string.failed_process);
            }
        }, 10, 250L, 0L, 250L);
    }

    /**
     * Only the release of Back is intercepted, and only when the form has changes. The key press
     * and all other keys go to super unchanged.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        AppUtils.logValue(event);
        switch (event.getAction()) {
            case KeyEvent.ACTION_UP: {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK: {
                        if (changed) {
                            confirmDiscard();
                            return true;
                        }
                        break;
                    }
                }
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.logValues(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (imagePicker != null) {
            // The picker receives resultCode before requestCode here, while
            // onRequestPermissionsResult passes requestCode first.
            imagePicker.a(resultCode, requestCode, data);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        AppUtils.logCaller();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.direct);

        // Fade transitions are set only from Lollipop on and only when
        // Settings.isImportantPerformance() is false. The status-bar and navigation-bar
        // backgrounds are excluded so they do not fade.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && !Settings.isImportantPerformance()) {
            final Window window = getWindow();

            Fade transitionFade = new Fade();
            transitionFade.excludeTarget(android.R.id.navigationBarBackground, true);
            transitionFade.excludeTarget(android.R.id.statusBarBackground, true);
            window.setEnterTransition(transitionFade);

            transitionFade = new Fade();
            transitionFade.excludeTarget(android.R.id.navigationBarBackground, true);
            transitionFade.excludeTarget(android.R.id.statusBarBackground, true);
            window.setExitTransition(transitionFade);
        }

        a((Toolbar) findViewById(R.id.toolbar));
        final android.support.v7.app.a_2 actionBar = d().a();
        if (actionBar != null) {
            actionBar.a(true);
            actionBar.a(R.string.edit_direct);
        }

        // Restores the changed flag and the icon bitmap saved by onSaveInstanceState; a fresh
        // start keeps the defaults false and null.
        if (savedInstanceState != null) {
            changed = savedInstanceState.getBoolean("changed");
            icon    = savedInstanceState.getParcelable("icon");
        }

        ((TextInputEditText) findViewById(android.R.id.copyUrl)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean focused) {
                // Only losing focus starts a fetch, so a URL typed by hand is fetched when the
                // user moves on to the next field.
                if (focused) {
                    return;
                }
                fetchPageInfo(false);
            }
        });

        // The URL field gets both clear and paste buttons; the title field passes 0 and gets only
        // a clear button.
        setupClearButton(R.id.url_clear, R.id.url_insert, android.R.id.copyUrl);
        setupClearButton(R.id.title_clear, 0, android.R.id.title);

        updateClearButton(R.id.url_clear, R.id.url_insert, android.R.id.copyUrl);
        updateClearButton(R.id.title_clear, 0, android.R.id.title);

        AppUtils.logCaller();
        final View imageFrame = findViewById(R.id.icon_frame);
        imageFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.logCaller();
                // Picking is refused while a page fetch is loading, because that fetch could
                // overwrite the picked icon.
                if (loading) {
                    return;
                }
                imagePicker = new com.myhexaville.smartimagepicker.a_2(DirectActivity.this, new com.myhexaville.smartimagepicker.b_2() {
                    @Override
                    public void a(final Uri uri) {
                        AppUtils.logValue(uri);
                        AppUtils.logValue(uri);
                        AppUtils.executeAsync(new AppUtils.Work<Bitmap>() {
                            @Override
                            public void execute(final AppUtils.Job<Bitmap> job) {
                                AppUtils.logValue(uri);
                                final App app = App.getInstance();
                                if (app == null) {
                                    return;
                                }
                                // The picked image is loaded at the same pixel size as fetched
                                // icons, in a background job.
                                final int size = getResources().getDimensionPixelSize(R.dimen.cheat_direct_write_icon_size);
                                AppUtils.logValue(size);
                                try {
                                    final u picasso = u.a(app);
                                    final y creator = picasso.a(uri).a(size, size);
                                    final Bitmap bm = creator.b(u.e.c).a(com.c.b.r.NO_CACHE).a();
                                    // A null bitmap marks the job as failed, the same as an
                                    // IOException or an OutOfMemoryError.
                                    if (bm == null) {
                                        job.failed = true;
                                        return;
                                    }
                                    AppUtils.logValues(bm.getWidth(), bm.getHeight());
                                    job.setResult(bm);
                                } catch (IOException | OutOfMemoryError e) {
                                    AppUtils.logError(e);
                                    job.failed = true;
                                }
                            }
                        }, new AppUtils.ResultCallback() {
                            @Override
                            public void onSuccess(final Object result) {
                                final Bitmap bm = (Bitmap) result;
                                AppUtils.logValue(bm);
                                // A success without a bitmap is still reported to the user as a
                                // failure.
                                if (bm == null) {
                                    showErrorMessage(R.string.failed_process);
                                    return;
                                }
                                icon = bm;
                                ((ImageView) findViewById(android.R.id.icon)).setImageBitmap(icon);
                            }
                            @Override
                            public void onError(final Exception e) {
                                AppUtils.logError(e);
                                showErrorMessage(R.string.failed_process);
                            }
                        }, 10, 0L, 0L, 0L);
                    }
                }).a();
                imagePicker.b();
            }
        });
        imageFrame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                AppUtils.logCaller();
                // With no icon there is nothing to delete, so no dialog is shown.
                if (icon == null) {
                    return false;
                }
                if (AppUtils.isActivityGone(DirectActivity.this)) {
                    return false;
                }
                final String message = getString(R.string.confirm_delete, getString(R.string.icon));
                dialog = new android.support.v7.app.b_2.a_2(DirectActivity.this, R.style.AppTheme_Dialog)
                    .b(message)
                    .a(new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            AppUtils.logCaller();
                            if (AppUtils.isActivityGone(DirectActivity.this)) {
                                return;
                            }
                            clearIcon();
                        }
                    }).b((DialogInterface.OnClickListener) null).c();
                // The result is false after the dialog is shown as well as when none is.
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        AppUtils.logCaller();
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.direct, menu);
        // setSearchVisible uses this reference to reach the search item later.
        menuRef = new WeakReference<>(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        AppUtils.logCaller();
        // The running save job is cancelled before the icon is dropped.
        saveTask = AppUtils.cancelJob(saveTask);
        clearIcon();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        AppUtils.logCaller();
        boolean launched = false;
        final App app = App.getInstance();
        if (app == null) {
            // Without the app instance, no menu action is handled, not even Up.
            return launched;
        }

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up asks before discarding changes, the same way Back does.
                if (changed) {
                    confirmDiscard();
                    return true;
                }
                android.support.v4.app.x.a(this);
                return true;
            }
            case R.id.action_search: {
                AppUtils.logCaller();
                // Fallback order: a web search for the trimmed title, then opening a valid URL,
                // then an empty web search. If all three fail to launch, an error is shown.
                final String text = ((TextInputEditText) findViewById(android.R.id.title)).getText().toString().trim();
                launched = !TextUtils.isEmpty(text) ? launchWebSearch(text) : launched;
                if (!launched) {
                    final String url = ((TextInputEditText) findViewById(android.R.id.copyUrl)).getText().toString().trim();
                    launched = URLUtil.isValidUrl(url) ? AppUtils.openUrl(this, url) : launched;
                    if (!launched) {
                        launched = launchWebSearch("");
                        if (!launched) {
                            showErrorMessage(R.string.failed_launch);
                        }
                    }
                }
                break;
            }
            case R.id.action_refresh: {
                // Forced refresh: the fetched title and icon replace what the form holds, but only
                // when no other fetch is running.
                fetchPageInfo(true);
                break;
            }
            case R.id.action_done_all: {
                AppUtils.logCaller();
                // While a fetch is running, saving is deferred. The timer first fires after 1000
                // ms and then every 1000 ms, and it stops once the fetch ends or on the ninth
                // tick, when ticks passes 8, about 9 s in. It then runs saveCheat on the UI
                // thread.
                if ((call != null) && loading) {
                    if (timer == null) {
                        timer = new Timer(false);
                        timer.schedule(new TimerTask() {
                            private int ticks = 0;
                            @Override
                            public void run() {
                                AppUtils.logCaller();
                                ++ticks;
                                // Ticks 1 to 8 keep waiting while the fetch is still loading. Any
                                // tick that finds the fetch finished saves at once.
                                if ((ticks > 8) || (call == null) || !loading) {
                                    cancel();
                                    timer = null;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.logCaller();
                                            saveCheat();
                                        }
                                    });
                                }
                            }
                        }, 1000, 1000);
                    }
                } else {
                    // With no fetch running, the form is saved straight away.
                    saveCheat();
                }
                break;
            }
        }
        return false;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        AppUtils.logCaller();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (imagePicker != null) {
            // Passed on so a picker waiting for a permission can continue.
            imagePicker.a(requestCode, grantResults);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        AppUtils.logCaller();
        // The icon stays in the field and the view, because the activity may come back without
        // being recreated; onDestroy clears it.
        outState.putBoolean("changed", changed);
        // The bitmap goes into the Bundle as a Parcelable and is read back in onCreate.
        outState.putParcelable("icon", icon);
        super.onSaveInstanceState(outState);
    }

    /**
     * On every start, an empty URL field is filled from EXTRA_TEXT. The search action is hidden
     * when that worked and shown otherwise, and then a non-forced fetch runs. Because onStop
     * cancels fetches, this also restarts one that was interrupted.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AppUtils.logCaller();
        boolean hide = false;

        {
            final TextInputEditText text = (TextInputEditText) findViewById(android.R.id.copyUrl);
            if (TextUtils.isEmpty(text.getText())) {
                final Intent initialIntent = getIntent();
                if (initialIntent != null) {
                    final String extra = initialIntent.getStringExtra(Intent.EXTRA_TEXT);
                    if (!TextUtils.isEmpty(extra)) {
                        final String url = extractUrl(extra);
                        if (!TextUtils.isEmpty(url)) {
                            text.setText(url);
                            hide = true;
                        }
                    }
                }
            }
        }

        if (hide) {
            setSearchVisible(false);
        } else {
            setSearchVisible(true);
        }
        fetchPageInfo(false);
    }

    /**
     * Cancels the page request and any pending wait-then-save timer, so neither fills the form or
     * saves after the screen is stopped. The loading flag is cleared here because a cancelled call
     * may report back only later.
     */
    @Override
    protected void onStop() {
        AppUtils.logCaller();
        super.onStop();
        if (call != null) {
            call.cancel();
            call = null;
        }
        loading = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
