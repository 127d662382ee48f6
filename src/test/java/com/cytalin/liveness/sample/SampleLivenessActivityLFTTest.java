/*
 * Runs SampleLivenessActivityLFT and a LivenessDetector with frames from CameraFrames, against the
 * backend Backend starts for the run. A single front camera is registered before each test. The
 * tests cover a blinking face returning its result package, the same after a background and
 * foreground cycle, a dark picture during the liveness step raising a toast while the screen stays
 * open, and a restarted detector session reporting its first action again.
 */
package com.cytalin.liveness.sample;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.cytalin.face.livenessdetectionviewsdk.verification_controller.VerificationController;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.LivenessDetector;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.LivenessStatusListenerIf;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.ImageProcessParameter;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectorConfig;
import com.zenvito.servicecentre.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SampleLivenessActivityLFTTest extends Backend {

    @Before
    public void frontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The only camera, at index 0, faces the front.
        ShadowCamera.addCameraInfo(0, front);
    }

    @Test
    public void aBlinkingFaceReturnsTheVerificationPackage() throws Exception {
        SampleLivenessActivityLFT screen = open(SampleLivenessActivityLFT.class);
        CameraFrames.blinkUntilFinished(screen);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result's byte array is read as UTF-8 JSON; the first action's state and the number
        // of verify entries are checked.
        byte[] pkg = shadowOf(screen).getResultIntent().getByteArrayExtra("mPackageByteArray");
        JSONObject json = new JSONObject(new String(pkg, StandardCharsets.UTF_8));
        assertEquals(1000, json.getJSONArray("actions").getJSONObject(0).getInt("state"));
        assertEquals(1, json.getJSONArray("verify").length());
    }

    @Test
    public void theScreenWorksAgainAfterItWasInTheBackground() throws Exception {
        // The lifecycle a screen goes through when sent to the background and brought back. The
        // screen is not opened through Backend.open, so the test destroys it itself at the end.
        ActivityController<SampleLivenessActivityLFT> controller =
                Robolectric.buildActivity(SampleLivenessActivityLFT.class).setup().pause().stop().restart().start().resume();
        SampleLivenessActivityLFT screen = controller.get();
        CameraFrames.blinkUntilFinished(screen);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        controller.pause().stop().destroy();
    }

    @Test
    public void aDarkPictureTimesOutWithItsToastAndTheScreenStays() {
        SampleLivenessActivityLFT screen = open(SampleLivenessActivityLFT.class);
        Camera camera = CameraFrames.camera(screen);
        // The controller is read by reflection to follow which verification step the screen is in.
        VerificationController controller = ReflectionHelpers.getField(screen, "mVerificationController");
        byte[] open = CameraFrames.frame(camera, CameraFrames.OPEN);
        // Open-eye frames are shown until the liveness step is reached, so the dark frames below
        // arrive during that step.
        await(() -> {
            CameraFrames.show(screen, open);
            return controller.getCurrentStep() == VerificationController.STEP_LIVENESS;
        });

        byte[] dark = CameraFrames.frame(camera, CameraFrames.DARK);
        CameraFrames.show(screen, dark);
        // Moves the main looper's clock 11 seconds ahead at once, instead of waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        await(() -> {
            CameraFrames.show(screen, dark);
            // Dark frames keep coming until the newest toast has the text this check expects.
            return "活体检测失败".equals(ShadowToast.getTextOfLatestToast());
        });
        // The failure leaves the screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aRestartedSessionReportsItsFirstActionAgain() throws Exception {
        List<int[]> changes = new ArrayList<>();
        // A one-element array, so the listener can set the flag from inside its anonymous class.
        boolean[] passed = new boolean[1];
        LivenessDetector detector = new LivenessDetector();
        LivenessDetectorConfig config = new LivenessDetectorConfig();
        config.usePredefinedConfig(LivenessDetectorConfig.ACTION_EYE_CLOSE);
        detector.init(null, new Handler(Looper.getMainLooper()), new LivenessStatusListenerIf() {
            public void onActionChanged(int lastType, int lastResult, int newType, int index) {
                changes.add(new int[]{lastType, newType, index});
            }

            public void onFrameDetected(int type, int state, int session, int remaining, ArrayList<Integer> errors) {
            }

            public void onLivenessSuccess(LivenessDetectionFrames frames) {
                passed[0] = true;
            }

            public void onLivenessFail(int result, LivenessDetectionFrames frames) {
            }
        }, new ImageProcessParameter(false, 1.0f, 0, 90), config);
        // These values match the face box CameraFrames draws: u from 0.15 to 0.15 + 0.70 = 0.85
        // and v from 0.25 to 0.25 + 0.50 = 0.75.
        detector.SetFaceLocation(0.15f, 0.25f, 0.70f, 0.50f);
        // The camera is opened only for its preview size, which CameraFrames and doDetection need.
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] open = CameraFrames.frame(camera, CameraFrames.OPEN);
        byte[] closed = CameraFrames.frame(camera, CameraFrames.CLOSED);
        await(() -> {
            // Two open, two closed, two open: one blink per pass, repeated until the detector
            // reports success.
            for (byte[] f : new byte[][]{open, open, closed, closed, open, open}) {
                detector.doDetection(f, size.width, size.height);
                Thread.sleep(20);
            }
            return passed[0];
        });
        // The first session reports exactly one action change.
        assertEquals(1, changes.size());

        detector.restartSession();
        await(() -> {
            detector.doDetection(open, size.width, size.height);
            return changes.size() == 2;
        });
        // After the restart, the change reports last type 0, new type ACTION_EYE_CLOSE and index
        // 0.
        assertArrayEquals(new int[]{0, LivenessDetectorConfig.ACTION_EYE_CLOSE, 0}, changes.get(1));
        detector.uninit();
        camera.release();
    }
}
