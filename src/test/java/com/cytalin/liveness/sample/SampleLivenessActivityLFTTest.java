package com.cytalin.liveness.sample;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.cytalin.face.livenessdetectionviewsdk.verification_controller.VerificationController;
import com.zenvito.servicecentre.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SampleLivenessActivityLFTTest extends Backend {

    @Before
    public void frontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    @Test
    public void aBlinkingFaceReturnsTheVerificationPackage() throws Exception {
        SampleLivenessActivityLFT screen = open(SampleLivenessActivityLFT.class);
        CameraFrames.blinkUntilFinished(screen);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        byte[] pkg = shadowOf(screen).getResultIntent().getByteArrayExtra("mPackageByteArray");
        JSONObject json = new JSONObject(new String(pkg, StandardCharsets.UTF_8));
        assertEquals(1000, json.getJSONArray("actions").getJSONObject(0).getInt("state"));
        assertEquals(1, json.getJSONArray("verify").length());
    }

    @Test
    public void aDarkPictureTimesOutWithItsToastAndTheScreenStays() {
        SampleLivenessActivityLFT screen = open(SampleLivenessActivityLFT.class);
        Camera camera = CameraFrames.camera(screen);
        VerificationController controller = ReflectionHelpers.getField(screen, "mVerificationController");
        byte[] open = CameraFrames.frame(camera, CameraFrames.OPEN);
        await(() -> {
            CameraFrames.show(screen, open);
            return controller.getCurrentStep() == VerificationController.STEP_LIVENESS;
        });

        byte[] dark = CameraFrames.frame(camera, CameraFrames.DARK);
        CameraFrames.show(screen, dark);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        await(() -> {
            CameraFrames.show(screen, dark);
            return "活体检测失败".equals(ShadowToast.getTextOfLatestToast());
        });
        assertFalse(screen.isFinishing());
    }
}
