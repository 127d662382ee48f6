package com.cytalin.liveness.sample;

import android.hardware.Camera;
import android.os.Looper;

import com.zenvito.servicecentre.Backend;

import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Camera frames for the liveness screens: a textured face in the screen's face box, upright after
 * the screen's quarter turn, with open or closed eyes; or a dark picture.
 */
public final class CameraFrames {
    public static final int OPEN = 0;
    public static final int CLOSED = 1;
    public static final int DARK = 2;

    private CameraFrames() {
    }

    /** The camera the screen opened. */
    public static Camera camera(LivenessDetectionMainActivity screen) {
        // The field names mPhotoModule and mCamera are read by reflection, so renaming either
        // breaks every liveness test.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mPhotoModule"), "mCamera");
    }

    /** An NV21 frame of the camera's preview size. */
    public static byte[] frame(Camera camera, int kind) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // the screen turns frames a quarter clockwise: upright (u, v) = (1 - y/h, x/w)
                float u = 1 - (y + 0.5f) / h;
                float v = (x + 0.5f) / w;
                int luma;
                if (kind == DARK) {
                    luma = 20;
                } else if (u > 0.15f && u < 0.85f && v > 0.25f && v < 0.75f) {
                    luma = ((x / 4 + y / 4) % 2 == 0) ? 110 : 170;
                    // Closed eyes are a band 50 brighter across the face. The highest value, 220,
                    // still fits an unsigned byte.
                    if (kind == CLOSED && v > 0.375f && v < 0.475f) {
                        luma += 50;
                    }
                } else {
                    luma = 90;
                }
                nv21[y * w + x] = (byte) luma;
            }
        }
        return nv21;
    }

    /** Hands the frame to the screen as its camera would, and lets the detectors work on it. */
    public static void show(LivenessDetectionMainActivity screen, byte[] frame) {
        shadowOf(camera(screen)).invokePreviewCallback(frame);
        // 60 ms of looper turns let the detectors' results post back before the next frame.
        long end = System.currentTimeMillis() + 60;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Shows a face that blinks, over and over, until the screen has finished. */
    public static void blinkUntilFinished(LivenessDetectionMainActivity screen) {
        Camera camera = camera(screen);
        byte[] open = frame(camera, OPEN);
        byte[] closed = frame(camera, CLOSED);
        Backend.await(() -> {
            // Each round shows four open frames, two closed and two open. Once the screen is
            // finishing, no further frames are shown.
            for (byte[] f : new byte[][]{open, open, open, open, closed, closed, open, open}) {
                if (!screen.isFinishing()) {
                    show(screen, f);
                }
            }
            return screen.isFinishing();
        });
    }
}
