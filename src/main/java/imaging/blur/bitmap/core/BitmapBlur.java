/*
 * Scales a source bitmap into a new ARGB_8888 bitmap of the requested size, then blurs it with
 * repeated box passes run separately over rows and columns. Each pass keeps a sliding-window sum
 * per line, so the cost grows with the pixel count and not with the radius. Two int arrays carry
 * the pixels between the row and column passes.
 */
package imaging.blur.bitmap.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Blurs a bitmap in plain Java (RenderScript is not used, so it also runs under Robolectric). */
public final class BitmapBlur {
    /** Box passes; three come close to a Gaussian blur. */
    private static final int PASSES = 3;

    private BitmapBlur() {
    }

    /**
     * A new width x height bitmap holding source scaled to that size and blurred with radius strength;
     * null when either size is 0. The source is left as it is.
     */
    public static Bitmap blur(final Context context, final Bitmap source, final BlurOptions options) {
        final int w = options.width, h = options.height;
        if (w <= 0 || h <= 0) {
            return null;
        }
        final Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A null source rectangle draws the whole source, and the filter flag gives smoothed
        // sampling while scaling.
        new Canvas(result).drawBitmap(source, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        final int radius = options.strength;
        if (radius < 1) {
            return result;
        }
        // Each array holds w * h ints; for example, a 100x50 result needs two arrays of 5000
        // elements.
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, temp, w, h, radius, 1, w);   // rows
            // The column pass writes back into pixels, so pixels always holds the latest result
            // for the next pass and for setPixels.
            boxBlur(temp, pixels, h, w, radius, w, 1);   // columns
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each pixel with radius neighbours on either side along lines of the given length;
     * step is the distance between neighbours, lineStep that between the starts of lines. Edge
     * pixels repeat past the border.
     */
    private static void boxBlur(final int[] in, final int[] out, final int length, final int lines,
                                final int radius, final int step, final int lineStep) {
        // For example, radius 2 gives a 5-pixel window, and each channel sum is divided by 5,
        // truncating.
        final int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            final int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Seeds the window centred on pixel 0; the neighbours to its left clamp to pixel 0.
            for (int i = -radius; i <= radius; i++) {
                final int p = in[base + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                // Slides the window one pixel: the pixel entering on the right is added and the
                // one leaving on the left is removed, both clamped to the line.
                final int add = in[base + clamp(i + radius + 1, length) * step];
                final int drop = in[base + clamp(i - radius, length) * step];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }

    private static int clamp(final int i, final int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
