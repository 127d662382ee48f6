package com.zenvito.servicecentre.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.zenvito.servicecentre.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the app's pictures: in the app's picture folder on the storage card, or in its cache
 * when no card is mounted.
 */
public class PicCache {
    private final File mFolder;

    public PicCache(Context context) {
        // The storage state is checked once, when this is built.
        mFolder = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? new File(AppConfig.PIC_FOLDER) : context.getCacheDir();
    }

    /** Saves the picture as a JPEG; its path, or null when it could not be written. */
    public String addBitmapToSdCard(Bitmap bitmap) {
        // Made on every save in case the folder was removed. If it can't be made, opening the file
        // fails and null is returned.
        mFolder.mkdirs();
        // Named by the millisecond, so two saves in the same millisecond write the same file.
        File file = new File(mFolder, "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
