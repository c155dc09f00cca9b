package androidx.appcompat.graphics.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

// Stand-in for androidx's DrawerArrowDrawable: three bars that turn into a back arrow as the progress goes from
// 0 to 1, drawn with its paint.
public class DrawerArrowDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 0 = bars, 1 = arrow */
    private float progress;
    private final int size;

    public DrawerArrowDrawable(Context context) {
        float dp = context.getResources().getDisplayMetrics().density;
        size = Math.round(24 * dp);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * dp);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        // Colour, 2 dp stroke and 24 dp size are fixed; the library reads colour, thickness, bar
        // sizes and drawable size from the theme's drawer arrow style.
        paint.setColor(0xff000000);
    }

    public final Paint getPaint() {
        return paint;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        if (this.progress != progress) {
            this.progress = progress;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // No spin and no mirroring for right-to-left layouts, both of which the library's drawable
        // applies as progress changes.
        float w = b.width() * 0.75f, cx = b.exactCenterX(), cy = b.exactCenterY(), gap = b.height() / 4f;
        float left = cx - w / 2, right = cx + w / 2;
        Path path = new Path();
        path.moveTo(left, cy);
        path.lineTo(right, cy);
        // The outer bars swing from horizontal lines into the arrow's two heads.
        path.moveTo(left, cy - gap * (1 - progress));
        path.lineTo(right * (1 - progress) + cx * progress, (cy - gap) * (1 - progress) + (cy - w / 2) * progress);
        path.moveTo(left, cy + gap * (1 - progress));
        path.lineTo(right * (1 - progress) + cx * progress, (cy + gap) * (1 - progress) + (cy + w / 2) * progress);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        if (alpha == paint.getAlpha()) return;
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}
