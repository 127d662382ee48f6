package com.cytalin.face.livenessdetectorsdk.prestartvalidator;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.cytalin.face.livenessdetectorsdk.prestartvalidator.datatype.PrestartDetectionFrame;

import java.util.ArrayList;

/**
 * Events of the step before the liveness actions, which waits for a usable face in the box.
 */
public interface PrestartEventListenerIf {

    /**
     * Called for every frame the session checks; errorCode is the detector's list for that frame,
     * passed on as it is.
     */
    void onPrestartFrameDetected(PrestartDetectionFrame frame, int remainingTimeoutMilliSecond,
                                 ArrayList<Integer> errorCode);

    void onPrestartSuccess(LivenessDetectionFrames frames);

    /**
     * errorType is the liveness failure result, unchanged.
     */
    void onPrestartFail(int errorType);
}
