// Stand-in for Picasso 2.71828's Request, with the Builder a RequestCreator fills (the crop is always centred here).
package com.squareup.picasso;

public final class Request {
    private Request() {
    }

    public static final class Builder {
        public boolean centerCrop;
        public int centerCropGravity;
        int targetWidth, targetHeight;

        Builder() {
        }

        public Builder resize(int targetWidth, int targetHeight) {
            // No checks, where the library rejects negative or both-zero sizes.
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            return this;
        }
    }
}
