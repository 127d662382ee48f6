/*
 * Builds a prestart validator and a liveness detector, then reports through the given handler
 * whether both started. The step field, moved forward by nextVerificationStep and set to done by
 * the liveness end events, decides which detector onPreviewFrame feeds; in the ready and done
 * steps frames are dropped. Liveness events pass through an inner forwarder that marks the step
 * done on success or failure before telling the screen, while prestart events go from the
 * validator to the screen directly.
 */
package com.cytalin.face.livenessdetectionviewsdk.verification_controller;

import android.app.Activity;
import android.os.Handler;

import com.cytalin.camerasdk.PreviewDataCallbackIf;
import com.cytalin.face.livenessdetectionviewsdk.event_interface.ViewUpdateEventHandlerIf;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.LivenessDetector;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.ImageProcessParameter;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectorConfig;
import com.cytalin.face.livenessdetectorsdk.prestartvalidator.PrestartValidator;
import com.cytalin.libcommon.utility.LogUtil;

import java.util.ArrayList;

/**
 * Leads a verification screen through its steps: ready, the prestart step, the liveness actions,
 * done. Camera frames go to the detector of the current step; every event reaches the screen
 * through the handler it gave, including whether the controller could start.
 */
public class VerificationController implements PreviewDataCallbackIf {
    private static final String TAG = "VerificationController";
    public static final int STEP_READY = 0;
    public static final int STEP_PRESTART = 1;
    public static final int STEP_LIVENESS = 2;
    public static final int STEP_DONE = 3;

    private final ViewUpdateEventHandlerIf mView;
    private final PrestartValidator mPrestartValidator = new PrestartValidator();
    private final LivenessDetector mLivenessDetector = new LivenessDetector();
    /**
     * Volatile because frames arrive on the preview thread while the step changes from the screen
     * and from handler events; each frame sees the latest step without a lock.
     */
    private volatile int mStep = STEP_READY;

    public VerificationController(Activity activity, ImageProcessParameter parameter, LivenessDetectorConfig config,
                                  ViewUpdateEventHandlerIf view, Handler handler) {
        mView = view;
        Throwable failure = null;
        try {
            // If this init throws, the liveness detector's init is not attempted and the failure
            // is the validator's.
            mPrestartValidator.init(activity, handler, view, parameter, config);
            mLivenessDetector.init(activity, handler, new ViewForwarder(), parameter, config);
        } catch (Throwable e) {
            LogUtil.e(TAG, "Cannot initialise the detectors", e);
            failure = e;
        }
        // Copied into a final local so the posted task can read it.
        final Throwable result = failure;
        // The result is queued on the handler's thread rather than delivered inside the
        // constructor.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    mView.onInitializeSucc();
                } else {
                    mView.onInitializeFail(result);
                }
            }
        });
    }

    /** The face box as fractions of the upright frame: left, top, width and height. */
    public void SetFaceLocation(float x, float y, float width, float height) {
        // Both detectors get the same box, so whichever step is active uses it.
        mPrestartValidator.setFaceLocation(x, y, width, height);
        mLivenessDetector.SetFaceLocation(x, y, width, height);
    }

    public int getCurrentStep() {
        return mStep;
    }

    /** From ready to the prestart step, or from the prestart step to the liveness actions. */
    public void nextVerificationStep() throws Exception {
        // Example: the first call moves ready to prestart, the second moves prestart to liveness,
        // and a third throws IllegalStateException naming step 2; done also throws.
        if (mStep == STEP_READY) {
            mStep = STEP_PRESTART;
        } else if (mStep == STEP_PRESTART) {
            enterLivenessDetection();
        } else {
            throw new IllegalStateException("No step follows step " + mStep);
        }
    }

    public void enterLivenessDetection() {
        // Unlike nextVerificationStep this sets the liveness step from any step, done included,
        // with no check.
        mStep = STEP_LIVENESS;
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        try {
            // Each frame goes to at most one detector, chosen by the step read when it arrives.
            if (mStep == STEP_PRESTART) {
                mPrestartValidator.doDetection(data, width, height);
            } else if (mStep == STEP_LIVENESS) {
                mLivenessDetector.doDetection(data, width, height);
            }
        } catch (Exception e) {
            // A failing frame is logged and dropped, so the preview callback never sees the
            // exception.
            LogUtil.e(TAG, "Frame not taken", e);
        }
    }

    public void uninit() {
        try {
            // If the validator's uninit throws, the detector's uninit is skipped and only the
            // exception is logged.
            mPrestartValidator.uninit();
            mLivenessDetector.uninit();
        } catch (Exception e) {
            LogUtil.e(TAG, "uninit failed", e);
        }
    }

    /** Passes the liveness events on, ending the verification when the session ends. */
    private class ViewForwarder implements com.cytalin.face.livenessdetectorsdk.livenessdetector.LivenessStatusListenerIf {
        @Override
        public void onActionChanged(int lastActionType, int lastActionResult, int newActionType, int currentActionIndex) {
            mView.onActionChanged(lastActionType, lastActionResult, newActionType, currentActionIndex);
        }

        @Override
        public void onFrameDetected(int currentActionType, int actionState, int sessionState,
                                    int remainingTimeoutMilliSecond, ArrayList<Integer> errorCodeOfInAction) {
            mView.onFrameDetected(currentActionType, actionState, sessionState, remainingTimeoutMilliSecond,
                    errorCodeOfInAction);
        }

        @Override
        public void onLivenessSuccess(LivenessDetectionFrames frames) {
            // The step is set to done before the screen hears, so frames arriving afterwards are
            // no longer fed to the detector.
            mStep = STEP_DONE;
            mView.onLivenessSuccess(frames);
        }

        @Override
        public void onLivenessFail(int result, LivenessDetectionFrames frames) {
            mStep = STEP_DONE;
            mView.onLivenessFail(result, frames);
        }
    }
}
