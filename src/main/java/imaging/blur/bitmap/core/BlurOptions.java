/*
 * A plain mutable holder read by BitmapBlur.blur, where a width or height of 0 or below gives
 * null.
 */
package imaging.blur.bitmap.core;

/** Size of the blurred result and the blur radius in pixels. */
public class BlurOptions {
    public int width;
    public int height;
    public int strength;
}
