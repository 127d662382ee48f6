/*
 * Saves one frame on a separate low-priority thread by handing its data, frame id, capture time
 * and the shared static image configuration to the native session manager's SaveFrame with a
 * target path. Each instance handles only the frame given to its constructor, and errors are only
 * logged.
 */
package com.cytalin.face.livenessdetectorsdk.livenessdetector.detector;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.FrameData;
import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.LivenessSessionManagerAndroidWrapper;
import com.cytalin.libcommon.utility.LogUtil;

/**
 * Worker thread that saves a frame through the native session manager
 */

public class SaveFrameWorker extends Thread {
  private static final String TAG = "SaveFrameWorker";

  private LivenessSessionManagerAndroidWrapper mSessionManager;
  private FrameData mFrameData;
  private String mDataPath;

  public SaveFrameWorker(LivenessSessionManagerAndroidWrapper sessionManager, FrameData frameData, String dataPath) {
    mSessionManager = sessionManager;
    mFrameData = frameData;
    mDataPath = dataPath;
  }

  public void run() {
    // A null manager ends the thread without saving.
    if (null == mSessionManager) {
      return;
    }
    // Lowered to minimum priority before the native call, so the scheduler favours other threads
    // over the save.
    setPriority(Thread.MIN_PRIORITY);
    try {
      LogUtil.d(TAG, "[SAVE FRAME]================> Call Native SaveFrame with frameId#" + mFrameData.frameId + " to path: " + mDataPath + ", imageConfigForVerify: " + FrameData.sImageConfigForVerify);
      mSessionManager.SaveFrame(
          mFrameData.data,
          FrameData.sImageConfigForVerify,
          mFrameData.frameId,
          mFrameData.capturedTime,
          mDataPath);
    } catch (Exception e) {
      LogUtil.e(TAG, "failed to save frame, frame id: " + mFrameData.frameId, e);
    }
  }
}
