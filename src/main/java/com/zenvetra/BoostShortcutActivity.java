package com.zenvetra;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.h.j;
import android.view.Menu;

import com.c.b.u;
import com.zenvetra.AppUtils.Job;
import com.zenvetra.AppUtils.ResultCallback;
import com.zenvetra.AppUtils.Work;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class BoostShortcutActivity extends ItemSelectActivity
{
    /**
     * Handle to the job started by the latest click; its pair holds the entry and its icon, and
     * the icon is null in MainActivity mode.
     */
    private Job<j<ItemInfo, Bitmap>> iconTask = null;
    /**
     * Set once in onCreate; a null value, when the extra is absent, means the activity was not
     * started from MainActivity.
     */
    private String fromSource;

    private static final String TAG = BoostShortcutActivity.class.getSimpleName();

    @SuppressWarnings("SameParameterValue")
    public static void buildShortcutIcon(App app, Resources res, ItemInfo item, Job<j<ItemInfo, Bitmap>> job, boolean badge)
    {
        AppUtils.logCaller();
        try
        {
            int sz = res.getDimensionPixelSize(R.dimen.shortcut_icon_size);
            Uri uri = App.iconUri(item.key, item.subcategory);
            // Any exception while loading or drawing, including a missing bitmap, reaches the
            // catch below and fails the job.
            Bitmap icon = u.a(app).a(uri).b(u.e.c)
                    .a(com.c.b.r.NO_STORE)
                    .a(sz, sz).a();
            // Same rule as the folder icon: the badge is drawn when asked for, and always below
            // Android O.
            if (badge || (Build.VERSION.SDK_INT < Build.VERSION_CODES.O))
            {
                Canvas canvas = new Canvas(icon);
                var p = new Paint();
                p.setColor(android.support.v4.a.a.b_2.a(res, R.color.colorPrimary));
                p.setStyle(Paint.Style.FILL);
                p.setAntiAlias(true);
                float bg = res.getDimensionPixelSize(R.dimen.shortcut_badge_area_size);
                var path = new Path();
                float ssz = sz;
                // The points form a right triangle in the bottom-right corner, with both legs bg
                // long; the repeated corner point adds no area.
                path.moveTo(ssz - bg, ssz);
                path.lineTo(ssz, ssz);
                path.lineTo(ssz, ssz);
                path.lineTo(ssz, ssz - bg);
                path.close();
                canvas.drawPath(path, p);

                // Same placement as the folder badge: for bg=40 the 20 px badge sits 22.4 px in
                // from the right and bottom edges.
                float orig = bg / 2.0f;
                float x = ssz - 1.12f * orig;
                float y = x;
                int isz = Math.round(orig);

                // draw badge: R.drawable.ic_boost_white_24dp
                Drawable drawable = android.support.v4.a.a.b_2.a(res, R.drawable.ic_boost_white_24dp, null);
                Bitmap bi = null;
                if (drawable != null)
                {
                    bi = AppUtils.drawToBitmap(drawable, isz, isz);
                }
                // Unlike the folder icon, a missing badge drawable leaves the icon unbadged
                // instead of failing the job.
                if (bi != null)
                {
                    canvas.drawBitmap(bi, x, y, null);
                }
            }

            job.setResult(new j<>(item, icon));
        }
        catch (Throwable tr)
        {
            AppUtils.logError(tr);

            job.failed = true;
            return;
        }
    }

    static Intent createBoostIntent(ItemInfo item)
    {
        AppUtils.logCaller();
        // Only the title is URL-encoded, so for example "My Game" becomes "My+Game". The key and
        // subcategory are inserted as they are. BoostActivity reads all four back with
        // getQueryParameter.
        String url =
                "zenvetra://boost"
                + "?package_name=" + item.key
                + "&class_name=" + item.subcategory
                + "&title=" + URLEncoder.encode(item.title, StandardCharsets.UTF_8)
                + "&launch=true";
        var intent = new Intent(Intent.ACTION_VIEW);      // caution: we need VIEW action
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The timestamp differs on every call, so each boost intent carries a distinct extra.
        intent.putExtra("iconTimestamp", System.currentTimeMillis());
        return intent;
    }

    /**
     * The picked app's component for MainActivity; otherwise a boost shortcut with the icon.
     */
    public static Intent createShortcutResult(ItemInfo item, Parcelable icon, boolean fromMain)
    {
        Intent addIntent;
        // In MainActivity mode only the two names are returned, and the icon argument is ignored.
        if (fromMain)
        {
            addIntent = new Intent();
            addIntent.putExtra("package_name", item.key);
            addIntent.putExtra("class_name", item.subcategory);
        }
        else
        {
            // create shortcut
            Intent boost = createBoostIntent(item);
            addIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, item.title);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, boost);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            addIntent.putExtra("duplicate", false);
        }
        return addIntent;
    }

    @Override
    protected final String getScreenName()
    {
        return TAG;
    }

    @Override
    protected final int getItemViewType()
    {
        return R.layout.item_grid_simple;
    }

    @Override
    protected final int getTitleId()
    {
        return R.string.add_shortcut;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        AppUtils.logCaller();
        super.onCreate(savedInstanceState);
        var intent = getIntent();
        if (intent != null)
        {
            fromSource = intent.getStringExtra("from");
        }

        // The action bar is changed only outside MainActivity mode, and only when one exists.
        if (!isFromMain())
        {
            android.support.v7.app.a_2 actionBar = d().a();
            if (actionBar != null)
            {
                actionBar.a(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        var result = super.onCreateOptionsMenu(menu);
        // The picker drops the inherited menu's direct and done-all actions but keeps the rest of
        // the menu.
        menu.removeItem(R.id.action_direct);
        menu.removeItem(R.id.action_done_all);
        return result;
    }

    private boolean isFromMain()
    {
        // true when started from MainActivity
        return MainActivity.class.getSimpleName().equals(fromSource);
    }

    @Override
    protected final void reloadData()
    {
        AppUtils.logCaller();
        fetchItems(false);
    }

    @Override
    protected final void onItemClicked(final ItemGridAdapter adapter, int position, final ItemInfo item)
    {
        AppUtils.logCaller();

        iconTask = AppUtils.executeAsync(new Work<j<ItemInfo, Bitmap>>()
        {
            @Override
            public void execute(final Job<j<ItemInfo, Bitmap>> job)
            {
                AppUtils.logCaller();
                final App app = App.getInstance();
                if ((app == null) || (app.packageMonitor == null))
                {
                    job.failed = true;
                    return;
                }

                // The clicked item is looked up again by key and subcategory, and an entry that
                // can no longer be found fails the job.
                ItemInfo info = BoostManager.getAppEntry(item.key, item.subcategory);
                if (info == null)
                {
                    job.failed = true;
                    return;
                }

                // This reads fromSource on the worker thread; the value was set in onCreate before
                // any click could happen.
                if (isFromMain())
                {
                    // no icon needed here
                    job.setResult(new j<>(info, null));
                    return;
                }

                buildShortcutIcon(app, getResources(), info, job, true);
            }

        }, new ResultCallback()
        {
            @Override
            public void onSuccess(Object result)
            {
                j<ItemInfo, Bitmap> pair = (j<ItemInfo, Bitmap>) result;
                AppUtils.logCaller();

                if (AppUtils.isActivityGone(BoostShortcutActivity.this))
                {
                    return;
                }

                // A result without an item is ignored, and the picker stays open.
                if ((pair == null) || (pair.a == null))
                {
                    return;
                }
                ItemInfo item = pair.a;
                if (App.getInstance() == null)
                {
                    return;
                }

                // The icon may be null only in MainActivity mode, where createShortcutResult does
                // not use it.
                setResult(RESULT_OK, createShortcutResult(item, pair.b, isFromMain()));
                finish();
            }

            @Override
            public void onError(Exception ex)
            {
                AppUtils.logError(ex);
            }
        }, 0, 0L, 0L, 0L);
    }

    @Override
    protected final void loadItems(Job<List<ItemInfo>> job, boolean reload)
    {
        AppUtils.logCaller();

        final App app = App.getInstance();
        if ((app == null) || (app.packageMonitor == null))
        {
            // Without the app or its monitor, the job gets neither a result nor a failure flag.
            return;
        }

        // The reload flag is passed straight through; reloadData always asks for false.
        List<ItemInfo> result = app.packageMonitor.getAllAppEntries(reload, app.isAutoSorted());
        job.setResult(result);
    }

    @Override
    protected void onDestroy()
    {
        AppUtils.logCaller();
        super.onDestroy();

        iconTask = AppUtils.cancelJob(iconTask);
    }

}
