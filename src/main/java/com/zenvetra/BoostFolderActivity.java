/*
 * Builds the bitmap for a "My games" home-screen shortcut and returns it as the result of a
 * shortcut-creation request. onCreate runs buildFolderIcon as a background job. That method draws
 * up to nine game icons in a grid over a frame drawable, and adds a corner badge when asked to or
 * when running below Android O. The success callback wraps the bitmap with createFolderShortcut,
 * which targets createLauncherIntent's launcher intent for MainActivity, and then finishes.
 * onDestroy cancels the job through the one piece of shared state, iconTask.
 */
package com.zenvetra;

import android.content.Context;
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

import com.c.b.u;
import com.zenvetra.AppUtils.Job;
import com.zenvetra.AppUtils.ResultCallback;
import com.zenvetra.AppUtils.Work;

import java.util.List;

public class BoostFolderActivity extends android.support.v7.app.c_2
{
    /**
     * Handle to the pending icon job, kept so that onDestroy can cancel it; it is null before
     * onCreate.
     */
    private Job<Bitmap> iconTask = null;

    public static Intent createLauncherIntent(Context c)
    {
        AppUtils.logCaller();
        var intent = new Intent();
        intent.setClassName(c, MainActivity.class.getName());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // The timestamp differs on every call, so each launcher intent carries a distinct extra.
        intent.putExtra("iconTimestamp", System.currentTimeMillis());

        return intent;
    }

    private static Bitmap loadScaledDrawable(Resources res, int id, int sz)
    {
        // A missing drawable yields null; otherwise the result is an sz by sz square bitmap.
        Drawable drawable = android.support.v4.a.a.b_2.a(res, id, null);
        if (drawable == null)
        {
            return null;
        }
        return AppUtils.drawToBitmap(drawable, sz, sz);
    }

    public static void buildFolderIcon(App app, Resources res, Job<Bitmap> job, boolean badge)
    {
        AppUtils.logCaller();

        // Without a package monitor, the job fails before any drawing is done.
        if (app.packageMonitor == null)
        {
            job.failed = true;
            return;
        }

        try
        {
            int sz = res.getDimensionPixelSize(R.dimen.shortcut_icon_size);
            List<ItemInfo> games = app.packageMonitor.getSortedGames(false, app.isAutoSorted());
            // With no games, the plain launcher icon at shortcut size is the result, and a missing
            // launcher icon fails the job.
            if (games.size() == 0)
            {
                Bitmap b = loadScaledDrawable(res, R.mipmap.ic_launcher, sz);
                if (b == null)
                {
                    job.failed = true;
                    return;
                }
                job.setResult(b);
                return;
            }
            // One to four games use a 2x2 grid, and five or more use a 3x3 grid, so at most nine
            // icons are drawn and the rest are ignored.
            int num = (games.size() <= 4) ? 2 : 3;

            Bitmap target = loadScaledDrawable(res, R.drawable.ic_shortcut_frame, sz);
            if (target == null)
            {
                job.failed = true;
                return;
            }

            // grid layout of the game icons inside the frame
            var canvas = new Canvas(target);
            // The icons take 80% of the inner width, which is 95% of sz, and the remaining 20% is
            // split into num+1 equal gaps. For sz=100 and num=2: startx=2.5, ifw=95, margin=6.33
            // and stepx=38, so the cells start at 8.83 and 53.17, and the last one ends at 91.17,
            // one margin short of the inner edge at 97.5.
            float ssz = (float) sz;
            float xcoeff = 0.95f;
            float startx = ssz * (1.0f - xcoeff) / 2.0f;
            float ifw = ssz * xcoeff;
            float scale = 0.8f;
            float margin = ifw * (1.0f - scale) / (num + 1);
            float stepx = scale * ifw / num;

            // configure loader
            u loader = u.a(app);

            // render shortcuts
            for (int y = 0; y < num; y++)
            {
                // Rows use the same formula as columns, so the grid is square and symmetric.
                float ty = y * stepx + startx + (y + 1) * margin;
                for (int x = 0; x < num; x++)
                {
                    float tx = x * stepx + startx + (x + 1) * margin;
                    int i = y * num + x;
                    // Leftover cells stay empty. With 3 games in a 2x2 grid, row 0 draws games 0
                    // and 1, and row 1 draws game 2 and then breaks at index 3.
                    if (i >= games.size())
                    {
                        break;
                    }
                    var entry = games.get(i);
                    Uri uri = App.iconUri(entry.key, entry.subcategory);

                    // Each icon is requested at the rounded cell size, for example 38 px for the
                    // numbers above.
                    int isz = Math.round(stepx);
                    Bitmap bm = loader.a(uri).b(u.e.c)
                            .a(com.c.b.r.NO_STORE)
                            .a(isz, isz).a();
                    // An icon that fails to load leaves its cell blank rather than failing the
                    // job.
                    if (bm != null)
                    {
                        canvas.drawBitmap(bm, tx, ty, null);
                    }
                }
            }

            Paint p;

            // draw boost badge
            if (badge || (Build.VERSION.SDK_INT < Build.VERSION_CODES.O))
            {
                p = new Paint();
                p.setColor(android.support.v4.a.a.b_2.a(res, R.color.colorPrimary));
                p.setStyle(Paint.Style.FILL);
                p.setAntiAlias(true);
                float r = res.getDimensionPixelSize(R.dimen.shortcut_icon_radius);
                float bg = res.getDimensionPixelSize(R.dimen.shortcut_badge_area_size);
                Path path = new Path();
                // The path fills the bottom-right corner of the frame, from bg to r away from the
                // corner along each edge, and cuts the corner diagonally. The circle of radius r
                // centred r in from the corner then rounds that cut.
                path.moveTo(ssz - bg, ssz);
                path.lineTo(ssz - r, ssz);
                path.lineTo(ssz, ssz - r);
                path.lineTo(ssz, ssz - bg);
                path.close();
                canvas.drawPath(path, p);

                float rc = res.getDimensionPixelSize(R.dimen.shortcut_icon_radius);
                canvas.drawCircle(ssz - rc, ssz - rc, rc, p);

                // The badge icon is half the badge area, offset 1.12 of its size from the corner
                // on both axes. For example, with sz=100 and bg=40, the 20 px icon sits at (77.6,
                // 77.6) and ends at 97.6.
                float orig = bg / 2.0f;
                float x = ssz - 1.12f * orig;
                float y = x;

                // A missing badge drawable fails the whole job, even though the grid is already
                // drawn.
                Bitmap bi = loadScaledDrawable(res, R.drawable.ic_boost_white_24dp, Math.round(orig));
                if (bi == null)
                {
                    job.failed = true;
                    return;
                }
                canvas.drawBitmap(bi, x, y, null);
            }

            job.setResult(target);
        }
        catch (Throwable tr)
        {
            // Any throwable, including one from the icon loading or the drawing calls, is logged
            // and turns into a failed job.
            AppUtils.logError(tr);

            job.failed = true;
        }
    }

    /**
     * The "My games" shortcut: opens MainActivity, with the folder icon.
     */
    public static Intent createFolderShortcut(Context ct, Bitmap icon)
    {
        Intent launchIntent = createLauncherIntent(ct);

        Intent addIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ct.getString(R.string.my_games));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        addIntent.putExtra("duplicate", false);
        return addIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        AppUtils.logCaller();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading);

        iconTask = AppUtils.executeAsync(new Work<Bitmap>()
        {
            @Override
            public void execute(Job<Bitmap> job)
            {
                AppUtils.logCaller();

                App app = App.getInstance();
                if (app == null)
                {
                    job.failed = true;
                    return;
                }

                // Here the badge is always requested, whatever the Android version.
                buildFolderIcon(app, getResources(), job, true);
            }

        }, new ResultCallback()
        {
            @Override
            public void onSuccess(Object result)
            {
                Bitmap icon = (Bitmap) result;
                AppUtils.logCaller();

                // The activity may have been destroyed while the job ran, and in that case the
                // bitmap is dropped.
                if (AppUtils.isActivityGone(BoostFolderActivity.this))
                {
                    return;
                }
                Context ct = App.getInstance();
                if (ct == null)
                {
                    return;
                }

                // The caller receives RESULT_OK together with the create-shortcut intent carrying
                // the bitmap, and then the screen closes.
                setResult(RESULT_OK, createFolderShortcut(ct, icon));
                finish();
            }

            @Override
            public void onError(Exception ex)
            {
                // The error path only logs; it sets no result and does not finish the activity.
                AppUtils.logError(ex);
            }
        }, 0, 0L, 0L, 0L);
    }

    @Override
    protected void onDestroy()
    {
        AppUtils.logCaller();
        super.onDestroy();

        // The field takes whatever cancelJob returns.
        iconTask = AppUtils.cancelJob(iconTask);
    }

}
