// Stand-in for Picasso 2.5.x (short names): decodes images on a small thread pool from the app's
// request handlers, http(s) (through the downloader) or content:/file:/android.resource:, keeps them
// in a memory LRU cache and delivers them to ImageViews on the main looper; tags cancel/pause/resume.
package com.c.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Unlike Picasso, which routes requests through a dispatcher thread and merges requests with the
 * same key into one load, each into() here runs its own load on the pool, so two views asking for
 * one URI load it twice.
 */
public class u {
    /** LoadedFrom. */
    public enum d { MEMORY, DISK, NETWORK }

    /** Priority: a = LOW, b = NORMAL, c = HIGH. */
    public enum e { a, b, c }

    /**
     * Fixed at three threads and shared by every instance, whereas Picasso gives each instance its
     * own executor and changes its thread count with the network type.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 0L,
            TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(), runnable -> {
                final Thread thread = new Thread(runnable, "image-loader");
                thread.setDaemon(true);
                return thread;
            });
    private static volatile u singleton;

    final Context context;
    final List<z> handlers;
    final com.b.a.a_2 downloader;
    final n cache;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Pending into() requests by view; main thread only. */
    private final Map<ImageView, Action> targets = new WeakHashMap<>();
    /** Paused tags and the requests they hold back; guarded by this. */
    private final Set<Object> paused = new HashSet<>();
    private final List<Action> parked = new ArrayList<>();

    u(final a_2 builder) {
        context = builder.context;
        handlers = new ArrayList<>(builder.handlers);
        // Picasso's default downloader keeps an HTTP disk cache in the app's cache directory; this
        // client is built with no cache.
        downloader = builder.a != null ? builder.a
                : new com.b.a.a_2(new okhttp3.OkHttpClient.Builder().build());
        // Picasso sizes its default cache at a seventh of the memory class reported by
        // ActivityManager; this takes a seventh of Runtime.maxMemory() instead.
        cache = builder.b != null ? builder.b : new n((int) (Runtime.getRuntime().maxMemory() / 7));
    }

    /** with(context): the shared instance, built with defaults if none was set. */
    public static u a(final Context context) {
        if (singleton == null) {
            synchronized (u.class) {
                if (singleton == null) {
                    singleton = new a_2(context).a();
                }
            }
        }
        return singleton;
    }

    /** setSingletonInstance; a later call replaces the instance (App.onCreate runs once per Robolectric test). */
    public static void a(final u picasso) {
        // Picasso rejects a null instance and throws IllegalStateException once an instance
        // exists; here neither check is made.
        singleton = picasso;
    }

    /** load(uri). */
    public y a(final Uri uri) {
        return new y(this, uri);
    }

    /** cancelTag. */
    public void a(final Object tag) {
        for (final Iterator<Action> it = targets.values().iterator(); it.hasNext(); ) {
            final Action action = it.next();
            if (equal(action.creator.tag, tag)) {
                action.cancelled = true;
                it.remove();
            }
        }
        synchronized (this) {
            for (final Iterator<Action> it = parked.iterator(); it.hasNext(); ) {
                if (equal(it.next().creator.tag, tag)) {
                    it.remove();
                }
            }
        }
    }

    /** pauseTag: requests with this tag wait until resumeTag. */
    public synchronized void b(final Object tag) {
        paused.add(tag);
    }

    /** resumeTag. */
    public void c(final Object tag) {
        final List<Action> resumed = new ArrayList<>();
        synchronized (this) {
            paused.remove(tag);
            for (final Iterator<Action> it = parked.iterator(); it.hasNext(); ) {
                final Action action = it.next();
                if (equal(action.creator.tag, tag)) {
                    resumed.add(action);
                    it.remove();
                }
            }
        }
        for (final Action action : resumed) {
            EXECUTOR.execute(action);
        }
    }

    private static boolean equal(final Object a, final Object b) {
        return a == null ? b == null : a.equals(b);
    }

    void cancel(final ImageView view) {
        final Action old = targets.remove(view);
        if (old != null) {
            old.cancelled = true;
        }
    }

    void submit(final Action action) {
        final ImageView view = action.view.get();
        if (view != null) {
            targets.put(view, action);
            EXECUTOR.execute(action);
        }
    }

    /** Main thread: hands a finished request's result to its view unless it was cancelled or replaced. */
    private void complete(final Action action, final Bitmap bitmap) {
        final ImageView view = action.view.get();
        if (action.cancelled || view == null || targets.get(view) != action) {
            return;
        }
        targets.remove(view);
        final y creator = action.creator;
        if (bitmap != null) {
            // Only a result that reaches its view is cached here, whereas Picasso's dispatcher
            // stores a result when its load completes, before handing it to views.
            if (!creator.noStore) {
                cache.put(creator.key(), bitmap);
            }
            view.setImageDrawable(creator.b ? new BitmapDrawable(context.getResources(), bitmap)
                    : new Fade(context, bitmap));
            if (action.callback != null) {
                action.callback.a();
            }
        } else {
            if (creator.errorRes != 0) {
                view.setImageResource(creator.errorRes);
            }
            if (action.callback != null) {
                action.callback.b();
            }
        }
    }

    /** Loads, decodes and resizes one request; throws when nothing could be loaded. */
    Bitmap load(final y creator) throws IOException {
        final x.a_2 data = creator.a;
        final Uri uri = data.uri;
        final x request = new x(uri, data.width, data.height);
        for (final z handler : handlers) {
            if (handler.a(request)) {
                final z.a_2 result = handler.b(request);
                if (result == null || result.bitmap == null) {
                    throw new IOException("Failed to load " + uri);
                }
                return transform(result.bitmap, data);
            }
        }
        final String scheme = uri.getScheme();
        final byte[] bytes;
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            bytes = downloader.a(uri);
        } else if ("content".equals(scheme) || "file".equals(scheme) || "android.resource".equals(scheme)) {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    throw new IOException("Cannot open " + uri);
                }
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buffer = new byte[16384];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                }
                bytes = out.toByteArray();
            }
        } else {
            throw new IOException("Unrecognized type of request: " + uri);
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        if (data.width > 0 && data.height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= data.width && options.outHeight / (sample * 2) >= data.height) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
        }
        options.inMutable = true;
        final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            throw new IOException("Failed to decode " + uri);
        }
        return transform(bitmap, data);
    }

    /** resize: exactly width x height, each axis scaled, or scaled to fill and centre-cropped. */
    private static Bitmap transform(final Bitmap source, final x.a_2 data) {
        final int width = data.width, height = data.height;
        if (width <= 0 || height <= 0
                || (source.getWidth() == width && source.getHeight() == height && source.isMutable())) {
            return source;
        }
        final float sx = width / (float) source.getWidth(), sy = height / (float) source.getHeight();
        final Matrix matrix = new Matrix();
        if (data.a) {
            final float scale = Math.max(sx, sy);
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        } else {
            matrix.setScale(sx, sy);
        }
        final Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** Stand-in for Picasso.Builder; the slots a (downloader), b (memory cache) and c are written directly. */
    public static class a_2 {
        public com.b.a.a_2 a;
        public n b;
        /** Debug indicators; not drawn by this stand-in. */
        public boolean c;
        final Context context;
        final List<z> handlers = new ArrayList<>();

        public a_2(final Context context) {
            final Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        /** addRequestHandler: asked before the built-in schemes, in the order added. */
        public a_2 a(final z handler) {
            // Picasso rejects a null handler or one already added; this adds either.
            handlers.add(handler);
            return this;
        }

        /** build. */
        public u a() {
            return new u(this);
        }
    }

    /** One into() request: loaded on the pool, higher priority first, then delivered on the main looper. */
    static final class Action implements Runnable, Comparable<Action> {
        private static final AtomicLong SEQUENCE = new AtomicLong();
        final y creator;
        final WeakReference<ImageView> view;
        final f callback;
        private final long sequence = SEQUENCE.getAndIncrement();
        volatile boolean cancelled;

        Action(final y creator, final ImageView view, final f callback) {
            this.creator = creator;
            this.view = new WeakReference<>(view);
            this.callback = callback;
        }

        @Override
        public int compareTo(final Action other) {
            final int byPriority = other.creator.priority.compareTo(creator.priority);
            return byPriority != 0 ? byPriority : Long.compare(sequence, other.sequence);
        }

        @Override
        public void run() {
            final u picasso = creator.picasso;
            synchronized (picasso) {
                if (cancelled) {
                    return;
                }
                if (creator.tag != null && picasso.paused.contains(creator.tag)) {
                    picasso.parked.add(this);
                    return;
                }
            }
            Bitmap bitmap;
            try {
                bitmap = picasso.load(creator);
            } catch (IOException | RuntimeException | OutOfMemoryError e) {
                bitmap = null;
            }
            final Bitmap result = bitmap;
            picasso.main.post(() -> picasso.complete(this, result));
        }
    }

    /** A bitmap drawable that fades in over 200 ms; still a BitmapDrawable, so getBitmap() works. */
    private static final class Fade extends BitmapDrawable {
        private final long start = SystemClock.uptimeMillis();

        Fade(final Context context, final Bitmap bitmap) {
            super(context.getResources(), bitmap);
        }

        @Override
        public void draw(final Canvas canvas) {
            final float progress = (SystemClock.uptimeMillis() - start) / 200f;
            if (progress >= 1f) {
                super.draw(canvas);
                return;
            }
            final int alpha = getPaint().getAlpha();
            getPaint().setAlpha((int) (alpha * progress));
            super.draw(canvas);
            getPaint().setAlpha(alpha);
            invalidateSelf();
        }
    }
}
