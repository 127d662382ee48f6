/*
 * Checks the photo crop screen UICutPic with real drawing. It writes a 400 by 300 PNG whose left
 * half is red and right half is blue, then opens UICutPic on that path. The test rotates the
 * photo, saves it and decodes the file named in the result intent. After a net quarter turn, the
 * red half must lie at the top of a square crop and the blue half at the bottom.
 */
package com.zenvito.servicecentre.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zenvito.servicecentre.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Draws real pictures, so it runs in a sandbox of its own, without the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UICutPicTest {

    @Test
    public void theCropScreenRotatesThePhotoAndSavesWhatTheBoxFrames() throws Exception {
        // ARGB_8888 keeps full colour, so the pixel checks below can test the red and blue
        // channels separately.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 200, 300, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(200, 0, 400, 300, paint);
        // The photo is written to the application's cache dir, and only its path reaches the crop
        // screen, through the "mPhotoPath" extra.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        UICutPic crop = Robolectric.buildActivity(UICutPic.class, new Intent().putExtra("mPhotoPath", file.getPath())).setup().get();
        for (int i = 0; i < 5; i++) {    // five quarter turns, one quarter in all
            crop.findViewById(R.id.xuanzhuan).performClick();
        }
        crop.findViewById(R.id.save).performClick();
        // Saving finishes the screen only after its work completes, so the test polls every 10 ms,
        // for up to ten seconds, until the screen is finishing.
        for (long end = System.currentTimeMillis() + 10000; !crop.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("cropImagePath"));
        // The crop box is square, so the saved image's width equals its height.
        assertEquals(saved.getWidth(), saved.getHeight());
        // Pixels 10 from the top and bottom edges of the middle column sample the two halves, and
        // the loose thresholds allow for blending from scaling.
        int top = saved.getPixel(saved.getWidth() / 2, 10);
        int bottom = saved.getPixel(saved.getWidth() / 2, saved.getHeight() - 10);
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 60);
        assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 60);
    }
}
