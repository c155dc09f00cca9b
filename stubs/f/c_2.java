package f;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

// Stand-in for androidx's DrawerArrowDrawable (obfuscated name f.c_2): three bars that turn into a back arrow as
// the progress i goes from 0 to 1, drawn with the paint a.
public class c_2 extends Drawable {
    public final Paint a = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** progress: 0 = bars, 1 = arrow */
    public float i;
    private final int size;

    public c_2(Context context) {
        float dp = context.getResources().getDisplayMetrics().density;
        size = Math.round(24 * dp);
        a.setStyle(Paint.Style.STROKE);
        a.setStrokeWidth(2 * dp);
        a.setStrokeCap(Paint.Cap.SQUARE);
        a.setColor(0xff000000);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float w = b.width() * 0.75f, cx = b.exactCenterX(), cy = b.exactCenterY(), gap = b.height() / 4f;
        float left = cx - w / 2, right = cx + w / 2;
        Path path = new Path();
        path.moveTo(left, cy);
        path.lineTo(right, cy);
        // The outer bars swing from horizontal lines into the arrow's two heads.
        path.moveTo(left, cy - gap * (1 - i));
        path.lineTo(right * (1 - i) + cx * i, (cy - gap) * (1 - i) + (cy - w / 2) * i);
        path.moveTo(left, cy + gap * (1 - i));
        path.lineTo(right * (1 - i) + cx * i, (cy + gap) * (1 - i) + (cy + w / 2) * i);
        canvas.drawPath(path, a);
    }

    @Override
    public void setAlpha(int alpha) {
        if (alpha == a.getAlpha()) return;
        a.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        a.setColorFilter(colorFilter);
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
