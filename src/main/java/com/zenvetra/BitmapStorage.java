/*
 * Saves bitmaps as PNG files in an app-private directory obtained from Context.getDir and reads
 * them back by directory and file name. saveBitmap returns only the file name, which loadBitmap
 * expects together with the same directory name.
 */
package com.zenvetra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class BitmapStorage {
    static Bitmap loadBitmap(Context context, String dirName, String fileName) {
        AppUtils.logValues(dirName, fileName);

        File dir = context.getDir(dirName, Context.MODE_PRIVATE);
        File file = new File(dir, fileName);

        // Anything that is not a regular file, including a missing one, returns null without
        // opening a stream; decodeStream itself returns null for data it cannot decode.
        if (file.isFile()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                return BitmapFactory.decodeStream(fis);
            }
            catch (FileNotFoundException e) {
                // a missing file yields null
            }
            finally {
                if (fis != null) {
                    try {
                        fis.close();
                    }
                    catch (IOException e) {
                        AppUtils.logError(e);
                    }
                }
            }
        }

        return null;
    }

    static String saveBitmap(Context context, String dirName, String fileName, Bitmap bitmap) {
        AppUtils.logValues(dirName, fileName);

        File dir = context.getDir(dirName, Context.MODE_PRIVATE);
        File file = new File(dir, fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so quality 100 does not change the output; an existing file with
            // this name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        catch (Exception e) {
            return null;
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {
                    AppUtils.logValue(e);
                }
            }
        }

        return file.getName();
    }
}
