/*
 * The four events of a liveness session, posted on the handler given to init;
 * VerificationController takes either onLivenessSuccess or onLivenessFail as the end of
 * verification.
 */
package com.cytalin.face.livenessdetectorsdk.livenessdetector;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;

import java.util.ArrayList;

/**
 * Events of a liveness session, delivered on the handler given to init.
 */
public interface LivenessStatusListenerIf {

  void onActionChanged(int lastActionType, int lastActionResult, int newActionType, int currentActionIndex);

  void onFrameDetected(int currentActionType, int actionState, int sessionState,
                       int remainingTimeoutMilliSecond, ArrayList<Integer> errorCodeOfInAction);

  void onLivenessSuccess(LivenessDetectionFrames frames);

  void onLivenessFail(int result, LivenessDetectionFrames frames);
}
