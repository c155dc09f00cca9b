// Stand-in for SmartImagePicker's ImagePicker (short names): starts the system image picker and
// hands the picked image to the listener; with crop set it hands on a centre-square copy (no cropper UI).
package com.myhexaville.smartimagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class a_2 {
    private static final int PICK_REQUEST = 200;
    /** Largest side decoded for the square crop. */
    private static final int MAX_SIDE = 1024;
    private final Activity activity;
    private final b_2 listener;
    private boolean crop;

    public a_2(final Activity activity, final b_2 listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** setWithImageCrop (the constant ratio is gone from the caller; it is 1:1 here); returns this. */
    public a_2 a() {
        crop = true;
        return this;
    }

    /** choosePicture: opens the system picker for one image. */
    public void b() {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, PICK_REQUEST);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_REQUEST);
        }
    }

    /** handleActivityResult(resultCode, requestCode, data): passes a picked image to the listener. */
    public void a(final int resultCode, final int requestCode, final Intent data) {
        if (requestCode != PICK_REQUEST || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        final Uri picked = data.getData();
        Uri result = picked;
        if (crop) {
            try {
                result = cropSquare(picked);
            } catch (IOException | RuntimeException e) {
                // A failed crop hands on the uncropped image.
                result = picked;
            }
        }
        listener.a(result);
    }

    /** handlePermission: no permission is asked for (the picker needs none), so there is nothing to do. */
    public void a(final int requestCode, final int[] grantResults) {
    }

    /** The centre square of the picked image, written to the cache folder as a PNG file. */
    private Uri cropSquare(final Uri picked) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(picked)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        // Doubles the sample while the shorter side would stay at least 1024: 4000x3000 gets 2 and
        // decodes at 2000x1500.
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        final Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(picked)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + picked);
        }
        // Where the library's cropper lets the user frame the square, this takes the middle:
        // 2000x1500 gives a 1500 square from x=250, y=0.
        final int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        final Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        final File file = new File(activity.getCacheDir(), "picked_image.png");
        try (OutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
