/*
 * Runs the screen where the user enters a title and a web address, either typed or taken from text
 * shared by another app, and then submits them. onCreate builds the HTTP client and wires the
 * field buttons, menu, icon frame and back handling. onStart fills an empty address field from the
 * launching intent, then calls fetchIcon, which sends one GET for the address through OkHttp and
 * passes the result to FetchCallback. pendingCall and loading allow only one fetch at a time, and
 * fetchTask allows only one submission at a time. onStop cancels the fetch and the timer,
 * onDestroy cancels the submission, and the icon bitmap survives recreation through the saved
 * state.
 */
package com.zenvetra.ui.directinput;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Process;
import android.transition.Fade;
import android.transition.Transition;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.s_2;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.TooltipCompat;
import androidx.fragment.app.FragmentManager;

import back.BackPressedAction;

import base.BaseActivity;
import base.ViewClickListener;

import com.zenvetra.utils.BackInvokedObserver;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import debug.Tracer;

import dialog.MessageDialog;

import dialogfactory.Dialogs;

import dialoghost.DialogHost;

import http.HttpClients;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Timer;

import job.RunningJob;

import jobs.JobRunner;

import kotlin.jvm.internal.Ref;

import listeners.ButtonClickListener;
import listeners.DialogResultListener;
import listeners.FetchCallback;
import listeners.FieldTextWatcher;
import listeners.IconLongClickListener;
import listeners.JobDoneCallback;
import listeners.UiRunnable;
import listeners.UrlFocusListener;

import menu.ActivityMenuProvider;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.connection.RealCall;

import result.ActivityResultHandler;

import submit.SubmitWork;

public final class DirectInputActivity extends BaseActivity {
    public static final String[] iconRelNames = {"apple-touch-icon", "apple-touch-icon-precomposed", "icon", "shortcut icon"};
    public static final String[] iconFileNames = {"apple-touch-icon.png", "apple-touch-icon-precomposed.png", "favicon.ico"};
    /**
     * Weak so the activity does not keep a menu alive; onStart skips the menu update when the
     * reference is null or already cleared.
     */
    public WeakReference<Menu> menuRef;
    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity is started.
     */
    public final ActivityResultLauncher resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 3));

    /**
     * Non-null while a page fetch is in flight; fetchIcon returns early while it is set, and
     * resetPending and onStop clear it.
     */
    public RealCall pendingCall;
    public boolean loading;

    /**
     * Written into the saved state in onSaveInstanceState, read back in onCreate, and dropped by
     * clearIcon.
     */
    public Bitmap icon;
    public OkHttpClient httpClient;
    /**
     * The running submission job; validateAndSubmit ignores new requests until it finishes, and
     * onDestroy flags it as cancelled.
     */
    public RunningJob fetchTask;
    public boolean changed;
    /**
     * Cancelled and dropped in onStop, so a fresh timer is needed after each stop.
     */
    public Timer timer;

    /**
     * Static and takes the activity explicitly; it is skipped once the activity is destroyed,
     * because its fragment manager can no longer show a dialog then. The dialog's result goes to
     * DialogResultListener variant 0 under the tag "dialog_confirm_changed".
     */
    public static final void showChangedDialog(DirectInputActivity activity) {
        Tracer.enter();
        if (!activity.isDestroyed()) {
            MessageDialog dialog = Dialogs.newMessageDialog("dialog_confirm_changed", null, null,
                    activity.getString(com.zenvetra.R.string.confirm_changed), null,
                    activity.getString(android.R.string.ok), activity.getString(android.R.string.cancel), null, 402);
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            DialogHost.show(dialog, fragmentManager, "dialog_confirm_changed", activity, new DialogResultListener(activity, 0));
        }
    }

    /**
     * Returns false instead of throwing when startActivity fails, for example with
     * ActivityNotFoundException when no installed app handles WEB_SEARCH; NEW_TASK starts the
     * search in its own task.
     */
    public final boolean searchWeb(String query) {
        Tracer.enterWith(query);
        Intent intent = new Intent("android.intent.action.WEB_SEARCH");
        intent.putExtra("query", query);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Tracer.enterWith(intent);
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            Tracer.logError(e);
            return false;
        }
    }

    public final void clearIcon() {
        Tracer.enter();
        this.icon = null;
        // The icon view may be missing from the layout, so the lookup is null-checked before the
        // drawable is cleared.
        AppCompatImageView imageView = findViewById(android.R.id.icon);
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Wires the clear button (and the insert button when insertId is not 0) to a field, and
     * attaches a watcher that keeps their visibility in step with the text. Passing 0 for
     * insertId, as the title field does, means there is no insert button.
     */
    public final void setupFieldButtons(int clearId, int insertId, int fieldId) {
        Tracer.enter();
        TextInputEditText editText = findViewById(fieldId);
        editText.addTextChangedListener(new FieldTextWatcher(this, clearId, insertId));
        Resources resources = getResources();
        int color = resources.getColor(com.zenvetra.R.color.colorIcon, null);
        AppCompatImageView clear = findViewById(clearId);
        clear.setColorFilter(color);
        clear.setOnClickListener(new ViewClickListener(editText, 1));
        TooltipCompat.setTooltipText(clear, clear.getContentDescription());
        if (insertId != 0) {
            AppCompatImageView insert = findViewById(insertId);
            insert.setColorFilter(color);
            insert.setOnClickListener(new ButtonClickListener(this, 0));
            TooltipCompat.setTooltipText(insert, insert.getContentDescription());
        }
    }

    /**
     * Whitespace counts as blank: for "  ", trim gives length 0, so the insert button is shown and
     * the clear button hidden. INVISIBLE rather than GONE keeps each button's space, so the field
     * does not shift when they swap.
     */
    public final void updateClearVisibility(int clearId, int insertId, CharSequence charSequence) {
        Tracer.enter();
        boolean isBlank = charSequence.toString().trim().length() == 0;

        if (isBlank) {
            if (insertId != 0) {
                findViewById(insertId).setVisibility(View.VISIBLE);
            }
            findViewById(clearId).setVisibility(View.INVISIBLE);
        } else {
            if (insertId != 0) {
                findViewById(insertId).setVisibility(View.INVISIBLE);
            }
            findViewById(clearId).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both fields are checked before returning, so both errors appear at once. The title is only
     * tested for length, so "   " passes, while the address must be non-empty and pass
     * URLUtil.isValidUrl.
     */
    public final void validateAndSubmit() {
        Tracer.enter();
        // A submission still running means a repeated tap does nothing rather than starting a
        // second job.
        if (fetchTask != null && !fetchTask.isFinished()) {
            return;
        }

        boolean invalid = false;
        String title = String.valueOf(((TextInputEditText) findViewById(android.R.id.title)).getText());
        TextInputLayout titleLayout = findViewById(com.zenvetra.R.id.title_layout);
        if (title.length() == 0) {
            String errorMessage = getString(com.zenvetra.R.string.required_message, getString(com.zenvetra.R.string.title));
            titleLayout.setError(errorMessage);
            invalid = true;
        } else {
            // Empty text removes any error shown by an earlier attempt.
            titleLayout.setError("");
        }

        String url = String.valueOf(((TextInputEditText) findViewById(android.R.id.copyUrl)).getText());
        TextInputLayout urlLayout = findViewById(com.zenvetra.R.id.url_layout);
        if (url.length() == 0) {
            String errorMessage = getString(com.zenvetra.R.string.required_message, getString(com.zenvetra.R.string.url));
            urlLayout.setError(errorMessage);
            invalid = true;
        } else if (!URLUtil.isValidUrl(url)) {
            String errorMessage = getString(com.zenvetra.R.string.required_message, getString(com.zenvetra.R.string.url));
            urlLayout.setError(errorMessage);
            invalid = true;
        } else {
            urlLayout.setError("");
        }

        if (invalid) {
            return;
        }

        // The job runs at background thread priority; its completion is reported through
        // JobDoneCallback variant 1, and the handle is kept so later calls and onDestroy can see
        // it.
        this.fetchTask = JobRunner.run(new SubmitWork(1, this, url, title), new JobDoneCallback(this, 1), Process.THREAD_PRIORITY_BACKGROUND, 250L, 0L, 250L);
    }

    /**
     * Clears the fetch guard so fetchIcon can run again; the view update goes through
     * runOnUiThread, so this may be called from a network thread.
     */
    public static final void resetPending(DirectInputActivity activity) {
        activity.loading = false;
        activity.pendingCall = null;
        activity.runOnUiThread(new UiRunnable(activity, 0));
    }

    public static final String resolveUrl(DirectInputActivity directInputActivity, String baseUrl, String str) {
        Tracer.enterWithArgs(new Object[]{baseUrl, str});
        if (str.length() == 0) {
            return "";
        }
        String directory = baseUrl;
        if (str.startsWith("/")) {
            Uri uri = Uri.parse(baseUrl);
            if (str.startsWith("//")) {
                return uri.getScheme() + ":" + str;
            }
            return uri.getScheme() + "://" + uri.getHost() + str;
        }
        // Relative paths resolve against the directory of the base URL
        int lastSlash = baseUrl.lastIndexOf("/");
        int authorityStart = baseUrl.indexOf("://");
        if (lastSlash > 0 && (authorityStart < 0 || lastSlash > authorityStart + 2)) {
            directory = baseUrl.substring(0, lastSlash);
        }
        String scheme = Uri.parse(str).getScheme();
        if (!(scheme == null || scheme.length() == 0)) {
            return str;
        }
        return directory + "/" + str;
    }

    /**
     * RequestCreator.get loads synchronously, and Picasso rejects it on the main thread, so
     * callers must be off the UI thread. The image is scaled to a square of iconSize and
     * center-cropped. NO_STORE keeps the result out of Picasso's memory cache. An IO failure or
     * running out of memory gives null, as an empty url does.
     */
    public static final Bitmap loadIconBitmap(DirectInputActivity dirInput, String url, int iconSize) {
        if (url.length() == 0) {
            return null;
        }
        try {
            RequestCreator loader = Picasso.get().load(url);
            com.squareup.picasso.Request.Builder request = loader.data;
            request.resize(iconSize, iconSize);
            request.centerCrop = true;
            request.centerCropGravity = Gravity.CENTER;
            loader.priority(Picasso.Priority.HIGH);
            loader.memoryPolicy(MemoryPolicy.NO_STORE);
            return loader.get();
        } catch (IOException | OutOfMemoryError ignored) {

        }
        return null;
    }

    // Picks the last valid URL out of shared text
    public static String extractUrl(CharSequence text) {
        Tracer.enterWith(text);
        String trimmed = text.toString().trim();
        if (URLUtil.isValidUrl(trimmed)) {
            return trimmed;
        }
        String[] parts = trimmed.split("[ \t\n]");
        String found = "";
        for (String part : parts) {
            if (part.length() != 0) {
                String candidate = part.trim();
                if (URLUtil.isValidUrl(candidate)) {
                    found = candidate;
                }
            }
        }
        return found;
    }

    public final void fetchIcon(boolean forTextChanged) {
        Tracer.enterWith(forTextChanged);

        if (this.pendingCall != null) return;

        TextInputEditText urlField = findViewById(android.R.id.copyUrl);
        CharSequence inputUrl = urlField.getText();
        CharSequence trimmed = inputUrl != null ? inputUrl.toString().trim() : null;
        if (trimmed == null || trimmed.length() == 0) return;

        // Held in a Ref so FetchCallback receives the same holder that carries the final address,
        // including the added scheme.
        Ref.ObjectRef<String> address = new Ref.ObjectRef<>();
        address.element = trimmed.toString();

        Uri uri = Uri.parse(address.element);
        String scheme = uri.getScheme();
        if (scheme == null || scheme.length() == 0) {
            address.element = "https://" + address.element;
            urlField.setText(address.element);
        }

        if (!URLUtil.isValidUrl(address.element)) return;

        Request request = new Request.Builder()
                .url(address.element)
                .method("GET", null)
                .build();

        OkHttpClient client = this.httpClient;
        RealCall call = new RealCall(client, request, false);
        // The spinner and the loading flag are turned on together; resetPending turns the flag off
        // again.
        this.findViewById(com.zenvetra.R.id.loading).setVisibility(View.VISIBLE);
        this.loading = true;
        // Assigned before enqueue, so a fast callback's resetPending clears it.
        this.pendingCall = call;
        // The call goes through Firebase Performance's enqueue wrapper, which records network
        // metrics, and the callback runs on an OkHttp thread, not the UI thread.
        FirebasePerfOkHttpClient.enqueue(call, new FetchCallback(this, address, urlField, forTextChanged));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Tracer.enter();

        super.onCreate(savedInstanceState);

        // Created before any fetch can happen, since fetchIcon reads httpClient and the first
        // fetch comes from onStart.
        this.httpClient = HttpClients.create(this);

        setContentView(com.zenvetra.R.layout.direct);

        // Fade transitions are set only when the "important_performance" setting is off; excluding
        // the system bar backgrounds keeps them from fading with the content.
        if (!getSettings().preferences.getBoolean("important_performance", false)) {
            Window window = getWindow();
            Transition enterTransition = new Fade();
            enterTransition.excludeTarget(android.R.id.navigationBarBackground, true);
            enterTransition.excludeTarget(android.R.id.statusBarBackground, true);
            window.setEnterTransition(enterTransition);
            Transition exitTransition = new Fade();
            exitTransition.excludeTarget(android.R.id.navigationBarBackground, true);
            exitTransition.excludeTarget(android.R.id.statusBarBackground, true);
            window.setExitTransition(exitTransition);
        }

        MaterialToolbar toolbar = findViewById(com.zenvetra.R.id.toolbar);
        if (toolbar != null) {
            TypedValue typedValue = new TypedValue();
            // The theme's colorPrimary is resolved at runtime so the toolbar follows the current
            // theme.
            getTheme().resolveAttribute(com.zenvetra.R.attr.colorPrimary, typedValue, true);
            toolbar.setBackgroundColor(typedValue.data);
            setSupportActionBar(toolbar);
        }
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setTitle(com.zenvetra.R.string.edit_direct);
        }

        if (savedInstanceState != null) {
            this.changed = savedInstanceState.getBoolean("changed");
            int sdk = Build.VERSION.SDK_INT;
            Parcelable parcelable;
            if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                // The typed lookup is only used on pre-release builds past Android 13
                String codename = Build.VERSION.CODENAME;
                // On a release build the codename is "REL", so this is false and the untyped
                // lookup below is used.
                boolean atLeastUpsideDownCake = !"REL".equals(codename)
                        && codename.toUpperCase(Locale.ROOT).compareTo("UpsideDownCake".toUpperCase(Locale.ROOT)) >= 0;
                Object found;
                if (atLeastUpsideDownCake) {
                    found = savedInstanceState.getParcelable("icon", Bitmap.class);
                } else {
                    found = savedInstanceState.getParcelable("icon");
                    // The untyped lookup can return any Parcelable, so anything that is not a
                    // Bitmap is discarded.
                    if (!Bitmap.class.isInstance(found)) {
                        found = null;
                    }
                }
                parcelable = (Parcelable) found;
            } else {
                parcelable = savedInstanceState.getParcelable("icon");
            }
            this.icon = (Bitmap) parcelable;
        }

        TextInputEditText urlInput = findViewById(android.R.id.copyUrl);
        urlInput.setOnFocusChangeListener(new UrlFocusListener(this, 0));

        // The address field gets clear and insert buttons, and the title field gets only a clear
        // button.
        setupFieldButtons(com.zenvetra.R.id.url_clear, com.zenvetra.R.id.url_insert, android.R.id.copyUrl);
        setupFieldButtons(com.zenvetra.R.id.title_clear, 0, android.R.id.title);

        Tracer.enter();
        // Sets the starting visibility, because the watcher only reacts to later text changes.
        updateClearVisibility(com.zenvetra.R.id.url_clear, com.zenvetra.R.id.url_insert, urlInput.getText());
        Tracer.enter();
        updateClearVisibility(com.zenvetra.R.id.title_clear, 0, ((TextInputEditText) findViewById(android.R.id.title)).getText());

        Tracer.enter();
        View iconView = findViewById(com.zenvetra.R.id.icon_frame);
        iconView.setOnClickListener(new ButtonClickListener(this, 1));
        iconView.setOnLongClickListener(new IconLongClickListener(this));

        // Bound to this activity's lifecycle, so the menu provider is removed when the activity is
        // destroyed.
        addMenuProvider(new ActivityMenuProvider(this, 2), this);

        BackPressedAction lifecycle = new BackPressedAction(this, 6);
        // From API 33 back gestures go through the dispatcher callback where the app opts into
        // them; back presses otherwise reach the fallback handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            final s_2 onBackPressedCallback = new s_2(lifecycle, 1);
            BackInvokedObserver ref = new BackInvokedObserver(this, onBackPressedCallback, this);
            getLifecycle().addObserver(ref);
        }
        // Registered with the activity as owner, so the dispatcher drops this callback when the
        // lifecycle ends.
        androidx.fragment.app.g0_2 fallback = new androidx.fragment.app.g0_2(lifecycle);
        getOnBackPressedDispatcher().addCallback(this, fallback);
    }

    @Override
    public final void onDestroy() {
        Tracer.enter();
        RunningJob task = this.fetchTask;
        // The job is only flagged as cancelled and not interrupted; the field is cleared so
        // nothing later treats it as running.
        if (task != null) task.cancelled = true;
        this.fetchTask = null;
        clearIcon();
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        Tracer.enter();
        // Read back in onCreate when the activity is recreated.
        outState.putBoolean("changed", this.changed);
        // The icon stays in the field and the view, because the activity may come back without
        // being recreated; onDestroy clears it.
        outState.putParcelable("icon", this.icon);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();

        Tracer.enter();
        boolean fetch = false;
        TextInputEditText urlInput = findViewById(android.R.id.copyUrl);
        CharSequence url = urlInput.getText();
        // Shared text is used only when the field is empty, so returning to the screen does not
        // overwrite what the user typed.
        if (url == null || url.length() == 0) {
            Intent intent = this.getIntent();
            if (intent != null) {
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (!(text == null || text.length() == 0)) {
                    String found = extractUrl(text);
                    if (found.length() != 0) {
                        urlInput.setText(found);
                        fetch = true;
                    }
                }
            }
        }

        // The search action is hidden when the address came from shared text and shown otherwise;
        // if the menu has not been created yet, this step is skipped.
        if (fetch) {
            if (this.menuRef != null) {
                Menu menu = this.menuRef.get();
                if (menu != null) {
                    menu.findItem(com.zenvetra.R.id.action_search).setVisible(false);
                }
            }
        } else {
            if (this.menuRef != null) {
                Menu menu = this.menuRef.get();
                if (menu != null) {
                    menu.findItem(com.zenvetra.R.id.action_search).setVisible(true);
                }
            }
        }

        // Runs on every start; it does nothing while a fetch is pending or the field is empty.
        fetchIcon(false);
    }

    @Override
    public final void onStop() {
        Tracer.enter();
        super.onStop();

        // Cancelling the in-flight call and clearing the guard lets the next onStart start a fresh
        // fetch.
        RealCall call = this.pendingCall;
        if (call != null) {
            call.cancel();
        }
        this.pendingCall = null;
        this.loading = false;
        Timer t = this.timer;
        if (t != null) t.cancel();
        this.timer = null;
    }
}
