package com.cytalin.libcommon.utility;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Image conversions the SDK needs.
 */
public class ImageUtil {

    /** Encodes ARGB pixels, row by row, as a JPEG of the given quality (0 to 100). */
    public static byte[] convertARGBDataToJpegByteArray(int[] argb, int width, int height, int quality) {
        // argb needs at least width * height entries, for example 307200 for 640 by 480.
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // The encoded bytes are already in out, so the bitmap's pixels can be freed.
        bitmap.recycle();
        return out.toByteArray();
    }
}
