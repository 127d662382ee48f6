/*
 * Runs the face-in-box check before the liveness actions by driving a LivenessDetector set up with
 * the predefined prestart action, and turns its callbacks into PrestartEventListenerIf events.
 * init must come first, because it creates the detector that setFaceLocation and doDetection
 * forward to; uninit releases that detector. Per-frame states are wrapped in a
 * PrestartDetectionFrame, success passes the captured frames on, and failure passes only the
 * result code.
 */
package com.cytalin.face.livenessdetectorsdk.prestartvalidator;

import android.app.Activity;
import android.os.Handler;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.LivenessDetector;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.LivenessStatusListenerIf;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.ImageProcessParameter;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectorConfig;
import com.cytalin.face.livenessdetectorsdk.prestartvalidator.datatype.PrestartDetectionFrame;

import java.util.ArrayList;

/**
 * The prestart step: a liveness session of the single prestart action, whose events are passed
 * on as prestart events.
 */
public class PrestartValidator implements PrestartValidatorIf {
    /**
     * Null before init and after uninit, so setFaceLocation and doDetection throw a
     * NullPointerException at those times.
     */
    private LivenessDetector mDetector;

    @Override
    public void init(Activity activity, Handler backgroundHandler, final PrestartEventListenerIf listener,
                     ImageProcessParameter parameter, LivenessDetectorConfig config) throws Exception {
        // A fresh config is switched to the prestart action, so the session checks only the
        // prestart step.
        LivenessDetectorConfig prestart = new LivenessDetectorConfig();
        prestart.usePredefinedConfig(LivenessDetectorConfig.ACTION_PRESTART);
        mDetector = new LivenessDetector();
        mDetector.init(activity, backgroundHandler, new LivenessStatusListenerIf() {
            // Action changes are not forwarded, because prestart events carry only frames, success
            // and failure.
            @Override
            public void onActionChanged(int lastActionType, int lastActionResult, int newActionType, int currentActionIndex) {
            }

            @Override
            public void onFrameDetected(int currentActionType, int actionState, int sessionState,
                                        int remainingTimeoutMilliSecond, ArrayList<Integer> errorCodeOfInAction) {
                listener.onPrestartFrameDetected(new PrestartDetectionFrame(actionState, sessionState),
                        remainingTimeoutMilliSecond, errorCodeOfInAction);
            }

            @Override
            public void onLivenessSuccess(LivenessDetectionFrames frames) {
                listener.onPrestartSuccess(frames);
            }

            @Override
            public void onLivenessFail(int result, LivenessDetectionFrames frames) {
                // Only the result code goes on; the frames the detector hands over on failure are
                // dropped.
                listener.onPrestartFail(result);
            }
        }, parameter, prestart);
    }

    /** The face box, as LivenessDetector takes it. */
    public void setFaceLocation(float x, float y, float width, float height) {
        mDetector.SetFaceLocation(x, y, width, height);
    }

    @Override
    public boolean doDetection(byte[] pixels, int imageWidth, int imageHeight) throws Exception {
        return mDetector.doDetection(pixels, imageWidth, imageHeight);
    }

    @Override
    public void uninit() throws Exception {
        // The null check lets uninit be called more than once, or without init.
        if (mDetector != null) {
            mDetector.uninit();
            mDetector = null;
        }
    }
}
