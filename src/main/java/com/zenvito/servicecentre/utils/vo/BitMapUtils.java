package com.zenvito.servicecentre.utils.vo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Reads photos for the crop screen.
 */
public class BitMapUtils {
    private static final int MAX_SIDE = 1280;

    /** The photo at the path as JPEG bytes, its longer side shrunk to at most 1280 pixels. */
    public static byte[] decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits. A 4000-pixel side gets a size of 4
        // and decodes at 1000; 2560 stops at 2, giving exactly 1280.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Recycled at once because only the bytes are returned.
        bitmap.recycle();
        return out.toByteArray();
    }
}
