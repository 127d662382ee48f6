/*
 * Opens SampleActivity and LivenessDetectionMainActivity in turn, with a back camera at index 0
 * and a front camera at index 1, and checks that each screen previews the front camera turned 90
 * degrees, shows an animated background, plays the eye-close hint sound and finishes when its
 * close button is clicked. The class extends Backend, whose after-test step closes any screen
 * opened with open.
 */
package com.cytalin.liveness.sample;

import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;

import com.zenvito.servicecentre.Backend;
import com.zenvito.servicecentre.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivenessPreviewTest extends Backend {

    @Test
    public void theScreensPreviewTheFrontCameraAndPlayTheHint() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // Media info for the hint sound's resource URI, 300 ms long with no preparation delay,
        // lets the shadow player handle that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                        + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.cytalin_step_hint_eyeclose),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every player created is kept, so the last one in the list belongs to the screen opened
        // most recently.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        for (Class<? extends LivenessDetectionMainActivity> screen : List.of(SampleActivity.class, LivenessDetectionMainActivity.class)) {
            LivenessDetectionMainActivity shown = open(screen);
            Camera camera = CameraFrames.camera(shown);
            // Index 1 is the front camera registered above.
            assertEquals(1, ShadowCamera.getLastOpenedCameraId());
            assertTrue(shadowOf(camera).isPreviewing());
            assertEquals(90, shadowOf(camera).getDisplayOrientation());
            assertTrue(shown.findViewById(R.id.cytalin_background_image).getBackground() instanceof AnimationDrawable);
            assertTrue(players.get(players.size() - 1).isPlaying());

            shown.findViewById(R.id.cytalin_close_image_button).performClick();
            assertTrue(shown.isFinishing());
        }
    }
}
