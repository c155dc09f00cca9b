/*
 * Static helpers shared across the app: a background-job runner, lenient JSON readers, view and
 * dialog cleanup, activity and URL launching, and log helpers that find their caller on the stack.
 * executeAsync runs a Work on a one-shot HandlerThread; the work records its outcome in a Job
 * through setResult, and the outcome is posted back to the main looper as onSuccess or, through
 * ErrorRunnable, onError. The Job flags are the shared state: cancelJob can set cancelled from any
 * thread, and the runner reads it after the start delay and again after the work. The JSON getters
 * catch JSONException and return a fallback (null, empty string, 0 or -1), so callers must treat
 * those values as absent. CallbackRegistry maps string ids to ValueCallbacks, and dispatch checks
 * the data type before it calls one.
 */
package com.zenvetra;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Closeable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppUtils {
    /**
     * Runs work on a new "worker" HandlerThread, which ends after it, and posts the outcome to the
     * main thread.
     * onSuccess runs only if work called setResult before returning and the job was neither
     * cancelled nor marked failed. Otherwise onError gets null, or the thrown exception.
     */
    static <T> Job<T> executeAsync(final Work<T> work, final ResultCallback<T> callback,
                                   final int threadPriority, final long minimumWorkDuration,
                                   final long timeoutPeriod, final long startDelay) {
        // The start delay goes into the Job and is also passed on, so the worker sleeps for it
        // before it runs the work.
        return executeAsync(new Job<T>(startDelay, timeoutPeriod), work, callback, threadPriority,
                minimumWorkDuration, startDelay);
    }

    /**
     * The same, on a job the caller made (a subclass such as tasks.TaskHandle).
     */
    public static <T, J extends Job<T>> J executeAsync(final J job, final Work<T> work,
                                   final ResultCallback<T> callback, final int threadPriority,
                                   final long minimumWorkDuration, final long startDelay) {
        // This time is taken before the thread starts, so the minimum-duration check below counts
        // thread startup, the start delay and the work together.
        final long startTime = System.currentTimeMillis();
        // Every outcome is posted through this main-looper handler, so onSuccess and onError run
        // on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each call gets a new thread, and threadPriority is the process priority value that
        // HandlerThread takes.
        final HandlerThread thread = new HandlerThread("worker", threadPriority);
        thread.start();

        final Handler workerHandler = new Handler(thread.getLooper());
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // The sleep blocks only the worker thread. An interrupt ends it early, because
                // sleepQuietly logs the interrupt and returns.
                if (startDelay > 0) {
                    AppUtils.sleepQuietly(startDelay);
                }
                // A job cancelled during the delay never runs its work.
                if (job.cancelled) {
                    if (mainHandler != null) {
                        mainHandler.post(new ErrorRunnable(callback, null));
                    }
                    return;
                }
                try {
                    work.execute(job);
                    // Example: with minimumWorkDuration 500, startDelay 200 and 300 ms elapsed at
                    // this point, the worker sleeps 400 ms more, so the callback comes no sooner
                    // than 700 ms after the call. There is no sleep once the elapsed time already
                    // exceeds the total.
                    final long minimumTotalDuration = minimumWorkDuration + startDelay;
                    final long currentWorkDuration = System.currentTimeMillis() - startTime;
                    if (currentWorkDuration < minimumTotalDuration) {
                        AppUtils.sleepQuietly(minimumTotalDuration - currentWorkDuration);
                    }
                    if (mainHandler != null) {
                        // The flags are read after the minimum-duration sleep, so a cancel that
                        // arrives during that sleep still turns the outcome into onError(null).
                        if (job.cancelled || !job.done || job.failed) {
                            mainHandler.post(new ErrorRunnable(callback, null));
                            return;
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.logCaller();
                                callback.onSuccess(job.result);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any Exception from the work reaches onError unchanged, including one thrown
                    // after setResult was called.
                    if (mainHandler != null) {
                        mainHandler.post(new ErrorRunnable(callback, e));
                    }
                } finally {
                    // This runs on every path through the try, but not on the early return for a
                    // job cancelled before its work.
                    AppUtils.logValues("work time:", System.currentTimeMillis() - startTime, " ms");
                }
            }
        });
        // The thread ends once the posted work has run.
        thread.quitSafely();
        // The job is returned at once, before the work runs, so the caller can keep it to cancel
        // or to poll isFinished.
        return job;
    }

    /**
     * The interruption is logged and swallowed, so the thread's interrupted status stays cleared
     * and the caller goes on as if the full time had passed.
     */
    public static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            logError(e);
        }
    }

    /**
     * Keeps a count within 1 to 999999. For example, 0 or -5 gives 1, 1000000 gives 999999, and 42
     * stays 42.
     */
    static int clampCount(int count) {
        if (count <= 0) {
            return 1;
        }
        if (count > 999999) {
            return 999999;
        }
        return count;
    }

    /**
     * Reads an object of locale keys to texts. It tries the full default locale string first (for
     * example de_DE), then its language (de), then en from Locale.US. It returns null only when
     * key is missing or is not an object; when no locale key matches, the result is the empty
     * string.
     */
    @Nullable
    static String getLocalizedString(JSONObject parent, String key) {
        JSONObject object = getJsonObjectSafe(parent, key);
        if (object == null) {
            return null;
        }
        String value = getStringOrEmpty(object, Locale.getDefault().toString());
        if (TextUtils.isEmpty(value)) {
            value = getStringOrEmpty(object, Locale.getDefault().getLanguage());
            if (TextUtils.isEmpty(value)) {
                value = getStringOrEmpty(object, Locale.US.getLanguage());
            }
        }
        return value;
    }

    /**
     * Returns null both when the key is missing and when its value is not a JSONObject.
     */
    @Nullable
    private static JSONObject getJsonObjectSafe(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns 0 for a missing or non-numeric value, which callers cannot tell from a stored 0.
     */
    static float getFloatSafe(JSONObject jsonObject, String key) {
        try {
            return (float) jsonObject.getDouble(key);
        } catch (JSONException e) {
            return 0f;
        }
    }

    /**
     * Returns -1 for a missing or non-integer value, which callers cannot tell from a stored -1.
     */
    static int getIntSafe(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * An empty string stands for a missing key.
     */
    static String getStringOrEmpty(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    @Nullable
    static JSONArray getJsonArraySafe(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getJSONArray(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns null when the index is out of range or the element is not an object.
     */
    @Nullable
    static JSONObject getJsonObjectAt(JSONArray jsonArray, int index) {
        try {
            return jsonArray.getJSONObject(index);
        } catch (JSONException e) {
            return null;
        }
    }

    static String getStringAt(JSONArray jsonArray, int index) {
        try {
            return jsonArray.getString(index);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * A null activity counts as gone. isDestroyed exists only from API 17, so on older releases
     * isFinishing is used instead.
     */
    public static boolean isActivityGone(Activity activity) {
        if (activity == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            return activity.isFinishing();
        }
        return activity.isDestroyed();
    }

    /**
     * A drawable that fits within the limits keeps its intrinsic size. A larger one is stretched
     * to exactly maxWidth x maxHeight, without keeping its aspect ratio. Example: 48x48 with
     * limits 128x128 gives 48x48, and 256x64 gives 128x128. A drawable with no intrinsic size (0,
     * or -1 as a plain color reports) uses the limits, and null is returned if a limit is zero.
     */
    static Bitmap drawToBitmap(Drawable drawable, int maxWidth, int maxHeight) {
        final int drawableWidth = drawable.getIntrinsicWidth();
        final int drawableHeight = drawable.getIntrinsicHeight();
        if (drawableWidth <= 0 || drawableHeight <= 0) {
            if (maxWidth == 0 || maxHeight == 0) {
                return null;
            }
        } else {
            if (drawableWidth <= maxWidth && drawableHeight <= maxHeight) {
                maxWidth = drawableWidth;
                maxHeight = drawableHeight;
            }
        }
        // createBitmap rejects a zero size, which is why zero limits return null above.
        final Bitmap bitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            return null;
        }
        final Canvas canvas = new Canvas(bitmap);
        // A drawable paints only inside its bounds, so they are set to the bitmap size before
        // drawing.
        drawable.setBounds(0, 0, maxWidth, maxHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The two-argument Html.fromHtml exists only from API 24; flags 0 equals
     * FROM_HTML_MODE_LEGACY, which matches the one-argument form below.
     */
    static Spanned fromHtml(String value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(value, 0);
        }
        return Html.fromHtml(value);
    }

    /**
     * Always returns null, so a caller can write dialog = dismissQuietly(dialog) to dismiss the
     * dialog and drop the reference in one step. A dismiss that throws is only logged.
     */
    public static <T extends DialogInterface> T dismissQuietly(T dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                logError(e);
            }
        }
        return null;
    }

    static void showSnackbar(View anchor, int textId, int actionTextId, View.OnClickListener listener) {
        Snackbar.a(anchor, textId).a(actionTextId, listener).a();
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    static int getVersionCode(Context context) {
        final PackageManager manager = context.getPackageManager();
        try {
            return manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            logError(e);
        }
        return 0;
    }

    static String getVersionName(Context context) {
        final PackageManager manager = context.getPackageManager();
        try {
            final PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logError(e);
        }
        return "";
    }

    /**
     * Depth-first search that returns the first view whose runtime class equals viewClass exactly,
     * so subclasses do not match; id 0 matches any id. Example: searching for TextView with id 0
     * skips a Button, even though Button extends TextView, and returns the first plain TextView in
     * child order.
     */
    static <T extends View> T findViewByClassAndId(View view, Class<T> viewClass, int id) {
        if (view.getClass() == viewClass && (id == 0 || view.getId() == id)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            final int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View v = viewGroup.getChildAt(i);
                if (v != null) {
                    final T r = findViewByClassAndId(v, viewClass, id);
                    if (r != null) {
                        return r;
                    }
                }
            }
        }
        return null;
    }

    /**
     * setBackground exists from API 16; older releases have only setBackgroundDrawable.
     */
    static void setBackgroundCompat(View view, Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * Clears focus, animation, listeners, drawables and pending handler work from a view and then,
     * recursively, from each child, releasing references the views would otherwise keep. It can
     * throw, and recycleView catches that.
     */
    private static void recycleViewTree(View view) {
        view.clearFocus();
        view.clearAnimation();
        view.destroyDrawingCache();
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
        setBackgroundCompat(view, null);
        // getHandler is null while the view is detached. A null token removes every pending
        // callback and message on that handler.
        final Handler viewHandler = view.getHandler();
        if (viewHandler != null) {
            viewHandler.removeCallbacksAndMessages(null);
        }

        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof TextView) {
            ((TextView) view).setCompoundDrawables(null, null, null, null);
        }

        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            final int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View v = viewGroup.getChildAt(i);
                if (v != null) {
                    recycleViewTree(v);
                }
            }
        }
    }

    /**
     * An exception partway through the tree is logged, and the views not yet reached are left as
     * they are.
     */
    static void recycleView(View view) {
        try {
            recycleViewTree(view);
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * A null closeable is ignored, and a failing close is logged, not thrown.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * The log helpers must be called directly by the code being traced, because getCallerElement
     * reads a fixed stack depth.
     */
    public static void logCaller() {
        final StackTraceElement caller = getCallerElement();
        getCallerName(caller);
        // The cast selects the single-Object overload. An uncast null would bind to the varargs
        // overload as a null array, and appendAll would then throw on values.length.
        getCallerText(caller, (Object) null);
    }

    public static void logValue(Object value) {
        final StackTraceElement caller = getCallerElement();
        getCallerName(caller);
        getCallerText(caller, value);
    }

    public static void logValues(Object... values) {
        final StackTraceElement caller = getCallerElement();
        getCallerName(caller);
        // An Object[] argument binds to the varargs getCallerText, whose array type is more
        // specific than Object, so each value is appended on its own.
        getCallerText(caller, values);
    }

    /**
     * Joins values with one space, with none after the last value; an empty array appends nothing.
     * Example: logValues("work time:", 42, " ms") gives "work time: 42  ms", with two spaces
     * before ms because the last value starts with one.
     */
    private static void appendAll(StringBuilder builder, Object[] values) {
        int length = values.length;
        int lastIndex = length - 1;
        for (int i = 0; i < length; i++) {
            builder.append(values[i]);
            if (i < lastIndex) {
                builder.append(" ");
            }
        }
    }

    /**
     * Builds methodName(lineNumber) followed by the value. Without a caller only the value
     * remains, and a null value becomes empty.
     */
    private static String getCallerText(StackTraceElement caller, Object value) {
        if (caller == null) {
            if (value == null) {
                return "";
            }
            return value.toString();
        }
        return caller.getMethodName() + "(" + caller.getLineNumber() + ") " + (value == null ? "" : value);
    }

    private static String getCallerText(StackTraceElement caller, Object... args) {
        StringBuilder builder = new StringBuilder();
        if (caller != null) {
            builder.append(caller.getMethodName());
            builder.append("(");
            builder.append(caller.getLineNumber());
            builder.append(") ");
        }
        appendAll(builder, args);
        return builder.toString();
    }

    /**
     * Gives the caller's class name with the current thread in brackets, such as
     * com.zenvetra.AppUtils[worker] inside the executeAsync runner.
     */
    private static String getCallerName(StackTraceElement caller) {
        if (caller == null) {
            return "";
        }
        return caller.getClassName() + "[" + Thread.currentThread().getName() + "]";
    }

    /**
     * A null throwable gives nothing beyond finding the caller. Otherwise its message goes through
     * getCallerText and the full stack trace is printed.
     */
    public static void logError(Throwable e) {
        final StackTraceElement caller = getCallerElement();
        getCallerName(caller);
        if (e != null) {
            getCallerText(caller, e.getMessage());
        }
        if (e != null) {
            e.printStackTrace();
        }
    }

    /**
     * The fixed depth assumes exactly one log helper sits between the traced code and this method;
     * adding another layer of calls makes it return the wrong frame.
     */
    private static StackTraceElement getCallerElement() {
        return Thread.currentThread().getStackTrace()[4];
    }

    /**
     * Any exception from startActivity, such as ActivityNotFoundException when nothing handles the
     * intent, becomes false after it is logged.
     */
    public static boolean startActivitySafe(Context context, Intent intent) {
        AppUtils.logValue(intent);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            AppUtils.logError(e);
        }
        return false;
    }

    /**
     * Options are passed only from LOLLIPOP on and are dropped below that. A failed launch returns
     * false instead of throwing.
     */
    static boolean startActivityForResultCompat(Activity activity, Intent intent, int requestCode, Bundle options) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.startActivityForResult(intent, requestCode, options);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
            return true;
        } catch (Exception e) {
            AppUtils.logError(e);
        }
        return false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start an activity from a non-Activity context such as the
     * application.
     */
    public static boolean openUrl(Context context, String url) {
        AppUtils.logValue(url);
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return AppUtils.startActivitySafe(context, intent);
    }

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, which are
     * the ones an implicit startActivity can reach.
     */
    static boolean canResolveIntent(PackageManager packageManager, Intent intent) {
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Formats R.string.url_market_app with packageName and link. When no installed activity can
     * open it, the web link from R.string.url_market_web is opened through openUrl instead.
     * Returns whether an activity was started.
     */
    static boolean openMarketApp(Context context, String packageName, String link) {
        final Resources resources = context.getResources();
        // A null link would be formatted as the text null, so it becomes an empty string.
        if (TextUtils.isEmpty(link)) {
            link = "";
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.url_market_app, packageName, link)));
        if (canResolveIntent(context.getPackageManager(), intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return AppUtils.startActivitySafe(context, intent);
        } else {
            return AppUtils.openUrl(context, context.getString(R.string.url_market_web, packageName, link));
        }
    }

    static void showToast(Context context, int textResId) {
        //noinspection ResourceType
        Toast.makeText(context, textResId, Toast.LENGTH_SHORT).show();
    }

    static void showToastText(Context context, String text) {
        //noinspection ResourceType
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Nothing is saved until the caller calls apply or commit on the returned editor.
     */
    public static SharedPreferences.Editor getPrefsEditor(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.edit();
    }

    /**
     * The resource is a string parsed with Float.valueOf, so text that is not a number throws
     * NumberFormatException.
     */
    static float readFloatResource(Resources resources, int resourceId) {
        final String value = resources.getString(resourceId);
        return Float.valueOf(value);
    }

    /**
     * Expects min <= max. For example, clamp(1.5, 0, 1) gives 1 and clamp(-2, 0, 1) gives 0.
     */
    static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Only sets the flag: work already running is not interrupted, and executeAsync reports
     * onError(null) at its next check. Returns null, so a caller can write job = cancelJob(job).
     */
    static <T> Job<T> cancelJob(Job<T> job) {
        if (job != null) {
            job.cancelled = true;
        }
        return null;
    }

    static final class CallbackRegistry {
        /**
         * Created lazily; because getInstance is synchronized, concurrent first calls still share
         * one instance.
         */
        private static CallbackRegistry instance = null;
        @NonNull
        private final Map<String, ValueCallback<?>> callbacks = Collections.synchronizedMap(new HashMap<String, ValueCallback<?>>());

        private CallbackRegistry() {
            AppUtils.logCaller();
        }

        static synchronized CallbackRegistry getInstance() {
            if (instance == null) {
                instance = new CallbackRegistry();
            }
            return instance;
        }

        /**
         * A second register with the same id replaces the earlier callback.
         */
        final void register(String callbackId, ValueCallback<?> callback) {
            AppUtils.logValue(callbackId);
            callbacks.put(callbackId, callback);
        }

        final void unregister(String callbackId) {
            AppUtils.logValue(callbackId);
            callbacks.remove(callbackId);
        }

        /**
         * Null data skips the type check in dispatch, so any callback under the id receives null.
         */
        final boolean fireEmpty(String callbackId) {
            AppUtils.logValue(callbackId);
            return dispatch(callbackId, null, null);
        }

        /**
         * Returns false when no callback is registered or the type check fails. For non-null data,
         * the callback's first interface must be parameterized, as in an anonymous new
         * ValueCallback<String>() {...}, and dataClass must equal its type argument exactly:
         * String.class matches ValueCallback<String> but not ValueCallback<CharSequence>. Only
         * dataClass is compared, not data's own class.
         */
        @SuppressWarnings("unchecked")
        final boolean dispatch(String callbackId, @Nullable Object data, @Nullable Class<?> dataClass) {
            AppUtils.logValues(callbackId, data);
            final ValueCallback callback = callbacks.get(callbackId);
            if (callback == null) {
                return false;
            }
            if (data != null) {
                final Type[] genericInterfaces = callback.getClass().getGenericInterfaces();
                if (!(genericInterfaces[0] instanceof ParameterizedType)) {
                    return false;
                }
                ParameterizedType parameterizedType = (ParameterizedType) genericInterfaces[0];
                //noinspection ConstantConditions
                if (dataClass != parameterizedType.getActualTypeArguments()[0]) {
                    return false;
                }
            }
            callback.accept(data);
            return true;
        }
    }

    interface ValueCallback<T> {
        void accept(T data);
    }

    /**
     * executeAsync calls these on the main thread. onError gets null when the job was cancelled,
     * never called setResult or was marked failed, and gets the exception when the work threw one.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onError(Exception e);
    }

    /**
     * Runs on the worker thread and reports success by calling setResult on the given job. It may
     * read job.cancelled to stop early, or set job.failed.
     */
    public interface Work<T> {
        void execute(Job<T> job);
    }

    public static class Job<T> {
        public T result;
        /**
         * startTime is the creation time plus the start delay, the earliest moment the work can
         * begin; timeout is only stored.
         */
        long startTime, timeout;
        /**
         * These flags are volatile because the worker writes them and other threads read them
         * without locking.
         */
        public volatile boolean failed, done, cancelled;

        protected Job(long startDelay, long timeout) {
            this.result = null;
            this.cancelled = false;
            this.failed = false;
            this.done = false;
            this.startTime = System.currentTimeMillis() + startDelay;
            this.timeout = timeout;
        }

        /**
         * result is written before the volatile done flag, so a thread that reads done as true
         * also sees result.
         */
        protected final void setResult(T result) {
            this.result = result;
            this.done = true;
        }

        /**
         * Returns true once any flag is set; it does not tell success from failure or
         * cancellation.
         */
        public final boolean isFinished() {
            return failed || done || cancelled;
        }
    }
}
