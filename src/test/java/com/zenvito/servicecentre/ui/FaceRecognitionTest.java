/*
 * Walks UIRecogntion through its face checks, moving every result by hand with receiveResult.
 * Option one taps start, runs SampleLivenessActivityLFT for a result and, on success, shows the
 * new limit in the hint. An expired session leads to UILogin instead, and an isFinish extra opens
 * the screen in its done state. When no face is on file, option one is refused and the same button
 * then opens UIIdentityAuth. That screen accepts a card scan only when its number matches
 * AppContext.idCardNo.
 */
package com.zenvito.servicecentre.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.cytalin.liveness.sample.CameraFrames;
import com.cytalin.liveness.sample.SampleLivenessActivityLFT;
import com.wintone.smartvision_in.ScanInfo;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.Backend;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.ui.login.UILogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionTest extends Backend {

    @Before
    public void cameraAndPermissions() {
        // A front-facing camera at index 0 and the granted permissions give the face and liveness
        // screens the hardware and rights they check for.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Each test runs as this user unless it logs in another.
        loggedIn("M10000003");
    }

    private static String hint(UIRecogntion face) {
        return ((TextView) face.findViewById(R.id.tv_face_hint_content)).getText().toString();
    }

    /** Runs the liveness screen the caller asked for with a blinking face; its result intent. */
    private static Intent blink(ShadowActivity.IntentForResult request) {
        // The liveness screen gets exactly the intent UIRecogntion asked for, so it sees the same
        // extras.
        SampleLivenessActivityLFT live = open(SampleLivenessActivityLFT.class, request.intent);
        CameraFrames.blinkUntilFinished(live);
        return shadowOf(live).getResultIntent();
    }

    @Test
    public void optionOneSendsTheLivenessPackageAndShowsTheNewLimit() {
        UIRecogntion face = open(UIRecogntion.class);
        ShadowActivity.IntentForResult request = start(face);
        // Option one must ask for the liveness screen under request code 30097. The same request
        // intent is used below to route the result back.
        assertEquals(SampleLivenessActivityLFT.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(30097, request.requestCode);

        shadowOf(face).receiveResult(request.intent, Activity.RESULT_OK, blink(request));
        // The hint is awaited because the new limit, 18000.00, appears only after the liveness
        // result has been handled.
        await(() -> hint(face).equals(face.getString(R.string.face_recognition_suc, "18000.00")));
        assertEquals(View.GONE, face.findViewById(R.id.tv_face_start).getVisibility());
    }

    /** Taps start on a new face screen; the liveness screen it asks for. */
    private static ShadowActivity.IntentForResult start(UIRecogntion face) {
        tap(face.findViewById(R.id.tv_face_start));
        // Takes the next for-result request recorded by the shadow, so each call consumes the
        // request made by its own tap.
        return shadowOf(face).getNextStartedActivityForResult();
    }

    @Test
    public void anExpiredSessionSendsOptionOneBackToLogin() {
        // With sessions expired, handling the liveness result must send the user back to login.
        // The package is just the bytes of "{}", since its content plays no part here.
        SERVER.expireSessions();
        UIRecogntion face = open(UIRecogntion.class);
        shadowOf(face).receiveResult(start(face).intent, Activity.RESULT_OK, new Intent().putExtra("mPackageByteArray", "{}".getBytes()));
        awaitStarted(face, UILogin.class);
    }

    @Test
    public void aFinishedCheckShowsTheDoneState() {
        // An isFinish extra of true must show the done state at once: the start button hidden and
        // the img_face_yes image shown.
        UIRecogntion face = open(UIRecogntion.class, new Intent().putExtra("isFinish", true));
        assertEquals(View.GONE, face.findViewById(R.id.tv_face_start).getVisibility());
        assertEquals(R.drawable.img_face_yes, shadowOf(((android.widget.ImageView) face.findViewById(R.id.iv_face_image))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withNoFaceOnFileOptionOneIsRefusedAndOptionTwoChecksTheScannedCard() throws Exception {
        // A different user, for whom no face is on file.
        loggedIn("M10000004");
        // This is set after loggedIn. The card scan below succeeds only with this number.
        AppContext.idCardNo = "110101199207074444";
        UIRecogntion face = open(UIRecogntion.class);
        ShadowActivity.IntentForResult liveness = start(face);
        shadowOf(face).receiveResult(liveness.intent, Activity.RESULT_OK, blink(liveness));
        await(() -> hint(face).equals("未留存您的人脸照片，请用身份证认证"));
        // The start button's label switches to the redone text, and the next tap opens option two
        // instead of liveness.
        assertEquals(face.getString(R.string.face_recognition_redone), ((TextView) face.findViewById(R.id.tv_face_start)).getText().toString());
        ShadowActivity.IntentForResult option2 = start(face);
        assertEquals(UIIdentityAuth.class.getName(), option2.intent.getComponent().getClassName());
        assertEquals(10010, option2.requestCode);

        // the scanner holds no licensed code, so it refuses
        UIIdentityAuth auth = open(UIIdentityAuth.class, option2.intent);
        ShadowActivity.IntentForResult request = scan(auth);
        // The scanner runs on the real request, and its own result code and intent are passed back
        // unchanged.
        Activity scanner = open(ScanInfo.ScanActivity.class, request.intent);
        shadowOf(auth).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(auth.getString(R.string.face_out_time_error), ShadowToast.getTextOfLatestToast());

        // A small file in the cache dir gives the scan result an existing path for both image
        // extras.
        File portrait = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.jpg");
        try (FileOutputStream out = new FileOutputStream(portrait)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // Same name and gender, but a card number that differs from AppContext.idCardNo, so the
        // auth screen refuses it.
        scanned(auth, "姓名:赵六,性别:女,公民身份号码:110101199207079999", portrait.getPath());
        assertEquals(auth.getString(R.string.face_identify_auth_error_hint), ShadowToast.getTextOfLatestToast());
        // With the matching number the screen finishes with RESULT_OK. Its result, fed back to
        // UIRecogntion, shows the limit 10000.00.
        scanned(auth, "姓名:赵六,性别:女,公民身份号码:110101199207074444", portrait.getPath());
        await(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        shadowOf(face).receiveResult(option2.intent, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
        assertEquals(face.getString(R.string.face_recognition_suc, "10000.00"), hint(face));
    }

    /** Taps 开始扫描; the scan it asks for. */
    private static ShadowActivity.IntentForResult scan(UIIdentityAuth auth) {
        tap(auth.findViewById(R.id.tv_start_scan));
        ShadowActivity.IntentForResult request = shadowOf(auth).getNextStartedActivityForResult();
        // Every scan request must use code 8888.
        assertEquals(8888, request.requestCode);
        return request;
    }

    /** Scans and hands the auth screen what the scanner gives after a licensed scan. */
    private static void scanned(UIIdentityAuth auth, String fields, String portrait) {
        // Answers a fresh scan request with the extras a successful scan returns: the recognised
        // fields, with one file as both the image path and the head path.
        shadowOf(auth).receiveResult(scan(auth).intent, Activity.RESULT_OK, new Intent()
                .putExtra("recogResult", fields).putExtra("imagepath", portrait).putExtra("headpath", portrait));
    }
}
