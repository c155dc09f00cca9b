// Stand-in for Picasso 2.71828's Request.Builder under its R8 name, as the caller fills it:
// a(w, h) = resize, e = centerCrop, f = centerCropGravity (the crop is always centred here).
package u9;

public final class f0_2 {
    public boolean e;
    public int f;
    int width, height;

    f0_2() {
    }

    public f0_2 a(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }
}
