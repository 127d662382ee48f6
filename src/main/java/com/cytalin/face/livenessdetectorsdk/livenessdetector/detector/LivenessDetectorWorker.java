/*
 * Runs on its own thread, pulling frames from the detector's shared frame buffer, passing each to
 * the native session manager and turning the returned JSON into listener callbacks posted to the
 * detector's handler. For every frame it reports progress, and it reports a change of action when
 * the action type or change flag differs from before. When the session ends it stops processing
 * and either packs the captured images for success or reports failure. mContinue gates processing
 * between the end of a session and restartSession, and run drops all collaborators once its loop
 * exits.
 */
package com.cytalin.face.livenessdetectorsdk.livenessdetector.detector;

import android.os.Handler;
import android.util.Base64;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.LivenessDetector;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.LivenessStatusListenerIf;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.FrameBuffer;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.FrameData;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectorConfig;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessFrameResult;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.utility.CytalinSdkInfoUtil;
import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.FacialActionCapturedFrame;
import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.LivenessSessionManagerAndroidWrapper;
import com.cytalin.libcommon.utility.ApplicationParameters;
import com.cytalin.libcommon.utility.ImageUtil;
import com.cytalin.libcommon.utility.LogUtil;
import com.cytalin.libcommon.utility.CytalinDeviceInfoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Worker Thread When Do Liveness Detection In Progress
 */

public class LivenessDetectorWorker extends Thread {
  public static final String TAG = "LivenessDetectorWorker";
  private LivenessDetector mLivenessDetector;
  private FrameBuffer mFrameBuffer;
  private LivenessStatusListenerIf mLivenessResultListener;
  private Handler mHandler;
  /**
   * Set false once a session ends so further frames are skipped; restartSession sets it back to
   * true.
   */
  private boolean mContinue;
  private LivenessSessionManagerAndroidWrapper mSessionManagerSync;
  /**
   * Action type seen on the last processed frame of this session; 0 means no frame yet, which
   * makes the next frame report an action change with a previous type and result of 0.
   */
  private int previousActionType = 0;
  private String mUserDefinedContent = "";

  /**
   * Copies the handler, listener, buffer and session manager from the detector once, so later
   * changes to the detector's fields are not seen here; a null user content becomes an empty
   * string for the verification package.
   */
  public LivenessDetectorWorker(LivenessDetector livenessDetector, String userDefinedContent) {
    this.setName("LivenessDetectorWorker");
    mLivenessDetector = livenessDetector;
    mHandler = mLivenessDetector.getHandler();
    mLivenessResultListener = mLivenessDetector.getLivenessResultListener();
    mFrameBuffer = mLivenessDetector.getFrameBuffer();
    mSessionManagerSync = mLivenessDetector.getSessionManagerSync();
    mContinue = true;
    mUserDefinedContent = userDefinedContent;
    if (null == mUserDefinedContent) {
      mUserDefinedContent = "";
    }
  }

  /**
   * Clears stale frames and the last session's action before reenabling processing, so the new
   * session neither sees old-session frames nor takes its first frame for a later one.
   */
  public void restartSession() {
    mFrameBuffer.clearBuffer();
    previousActionType = 0;
    mContinue = true;
  }

  /**
   * Loops until interrupted or the buffer reference is gone, skipping frames while the session is
   * stopped or the static image configuration is not set yet. Any other exception is logged so one
   * bad frame does not end the thread.
   */
  public void run() {
    while (null != mFrameBuffer && !Thread.currentThread().isInterrupted()) {
      try {
        FrameData frameData = null;
        try {
          frameData = mFrameBuffer.take();
        } catch (InterruptedException e) {
          // An interrupt during the 200 ms wait ends the loop at once.
          break;
        }
        if (mContinue && null != FrameData.sImageConfigForVerify
            && null != frameData) {
          doDetectionImpl(frameData);
        }

      } catch (Exception e) {
        LogUtil.e(TAG, "Unexpected Exception at LivenessDetectorWorker::run", e);

      }
    }

    // Drops references after the loop so the finished thread keeps no detector, listener or native
    // wrapper reachable.
    mLivenessDetector = null;
    mLivenessResultListener = null;
    mFrameBuffer = null;
    mSessionManagerSync = null;
  }

  /**
   * Write byte array to file.
   *
   * @param bytes Jpeg byte array，should not be null
   * @param fileName File name, should not be null
   * @throws IOException
   */
  private void writeByteArrayToFile(byte[] bytes, String fileName) throws IOException {
    File file = new File(fileName);
    FileOutputStream stream = new FileOutputStream(file.getPath());
    stream.write(bytes);
    stream.close();
  }

  /**
   * Implementation of do detection
   *
   * @param frameData Frame to run detection on
   */
  private void doDetectionImpl(FrameData frameData) {

    if (!mContinue) return;

    // Get Listener and Session Manager
    final LivenessStatusListenerIf livenessStatusListener =
        mLivenessResultListener;
    LivenessSessionManagerAndroidWrapper sessionManagerSync = mSessionManagerSync;
    // Without a session manager nothing can be appended, so the frame is ignored.
    if (null == sessionManagerSync) return;

    // Do Detection on this frame and Return a LivenessFrameResult
    String frameResultJsonStr = sessionManagerSync.AppendFrame(frameData.data,
        FrameData.sImageConfigForVerify,
        frameData.frameId,
        frameData.capturedTime,
        70,
        ApplicationParameters.SAVE_IMAGE);

    // A fresh result object per frame, since fromString appends to its lists.
    LivenessFrameResult frameResult = new LivenessFrameResult();
    LogUtil.d(TAG, "LivenessFrameResult: " + frameResultJsonStr);

    // An unparsable result drops the frame without any callback.
    if (!frameResult.fromString(frameResultJsonStr)) {
      return;
    }

    // A non-zero rtn is only logged; the frame is still processed from the parsed fields.
    if (frameResult.rtn != 0) {
      LogUtil.e(TAG, "AppendFrame Unexpected Return Value: " + frameResult.rtn);
    }

    // Extract Informations from the LivenessFrameResult
    final int curIndex = frameResult.currentActionIndex;
    final int currentActionType = frameResult.actionTypes.get(curIndex);
    // The action state comes from the last entry of actionResults, not from the entry at curIndex.
    final int actionState = frameResult.actionResults.get(frameResult.actionResults.size() - 1);
    final int sessionState = frameResult.sessionState;
    // Passed on unchanged from remainTimeoutMilliSecond.
    final int remainTimeoutSecond = frameResult.remainTimeoutMilliSecond;
    final ArrayList<Integer> errorCodeOfInAction = frameResult.errorCodeOfInAction;

    // Every processed frame, including the one that ends the session, posts onFrameDetected first;
    // it runs on the handler's thread, and listener exceptions are caught there so they never
    // reach this worker.
    mHandler.post(new Runnable() {
      public void run() {
        if (null != livenessStatusListener) {
          try {
            livenessStatusListener.onFrameDetected(
                currentActionType,
                actionState,
                sessionState,
                remainTimeoutSecond,
                errorCodeOfInAction);
          } catch (Exception e) {
            LogUtil.e(TAG, "Unexpected Exception", e);
          }
        }
      }
    });

    // States 2, 3 and 4 end the session: 2 leads to onLivenessSuccess, 3 or 4 to onLivenessFail
    // with that state. Clearing mContinue makes later frames skipped until restartSession.
    if (frameResult.sessionState == 2 || frameResult.sessionState == 3 ||
        frameResult.sessionState == 4) {
      // Action Sequence Finished
      LogUtil.i(TAG, "Session is Finished");
      mContinue = false;
      if (frameResult.sessionState == 2) {
        // when session finished, start to get image data packages
        byte[] inActionImagePackage = null;
        byte[] fanpaiClsImagePackage = null;
        String inActionPackageData = null;
        String fanpaiClsPackageData = null;
        String verificationPackageFullPkg = null;
        LivenessDetectionFrames captureFramesInfo = null;

        // The prestart action skips image packaging, so onLivenessSuccess then receives null frames.
        if (currentActionType != LivenessDetectorConfig.ACTION_PRESTART) {
          try {
            LogUtil.i(TAG, "Encrypt Package");
            JSONObject inActionJpegList = new JSONObject();
            JSONObject inActionFanpaiClsJpegList = new JSONObject();
            FacialActionCapturedFrame inActionFrame = null;

            // Each captured frame is read as ARGB pixels, compressed to JPEG at quality 95, and
            // its pixel memory freed before the next native call.
            inActionFrame = sessionManagerSync.GetInActionImage();
            int width = inActionFrame.getWidth();
            int height = inActionFrame.getHeight();
            int[] pixels = inActionFrame.getImage();
            inActionImagePackage = ImageUtil.convertARGBDataToJpegByteArray(pixels, width, height, 95);
            inActionFrame.freePixels();

            inActionFrame = sessionManagerSync.GetFanpaiClsImage();
            width = inActionFrame.getWidth();
            height = inActionFrame.getHeight();
            pixels = inActionFrame.getImage();
            fanpaiClsImagePackage = ImageUtil.convertARGBDataToJpegByteArray(pixels, width, height, 95);
            inActionFrame.freePixels();

            // Each JPEG goes into its own JSON object as a single Base64 string without line
            // breaks under the key jpeg_list, the form passed to GetVerificationPackage.
            String rawImgInActionString = Base64.encodeToString(inActionImagePackage, Base64.NO_WRAP);
            JSONArray inActionJpegListArray = new JSONArray();
            inActionJpegListArray.put(rawImgInActionString);
            inActionJpegList.put("jpeg_list", inActionJpegListArray);

            rawImgInActionString = Base64.encodeToString(fanpaiClsImagePackage, Base64.NO_WRAP);
            JSONArray inActionFanpaiClsJpegListArray = new JSONArray();
            inActionFanpaiClsJpegListArray.put(rawImgInActionString);
            inActionFanpaiClsJpegList.put("jpeg_list", inActionFanpaiClsJpegListArray);

            // Device and app info travel as a JSON string next to the user content.
            String extraInfo = getExtraInfo();
            verificationPackageFullPkg = sessionManagerSync.GetVerificationPackage(
                mUserDefinedContent, extraInfo,
                inActionJpegList.toString(), inActionFanpaiClsJpegList.toString(), 4);

          } catch (JSONException e) {
            LogUtil.e(TAG, "Failed to pack JPEG List Json", e);
          }

          // The listener gets its own copies of both JPEG byte arrays along with the verification
          // package.
          captureFramesInfo = new LivenessDetectionFrames(
              inActionPackageData, fanpaiClsPackageData, verificationPackageFullPkg);
          captureFramesInfo.inActionImage = new byte[inActionImagePackage.length];
          System.arraycopy(inActionImagePackage, 0, captureFramesInfo.inActionImage, 0,
              inActionImagePackage.length);
          captureFramesInfo.fanpaiClsImage = new byte[fanpaiClsImagePackage.length];
          System.arraycopy(fanpaiClsImagePackage, 0, captureFramesInfo.fanpaiClsImage, 0,
              fanpaiClsImagePackage.length);
        }

        final LivenessDetectionFrames livenessDetectionFrames = captureFramesInfo;
        mHandler.post(new Runnable() {
          public void run() {
            LogUtil.d(TAG, "[LivenessDetectorWorker] Will call onActionSuccess();");
            if (null != livenessStatusListener) {
              try {
                livenessStatusListener.onLivenessSuccess(livenessDetectionFrames);
              } catch (Exception e) {
                LogUtil.e(TAG, "Unexpected Exception", e);
              }
            }
          }
        });
      } else {
        // Fail callbacks carry the ending session state, 3 or 4, and no frames.
        final int state =  frameResult.sessionState;
        mHandler.post(new Runnable() {
          public void run() {
            LogUtil.d(TAG, "[LivenessDetectorWorker] Will call onActionFail();");
            if (null != livenessStatusListener) {
              try {
                livenessStatusListener.onLivenessFail(state, null);
              } catch (Exception e) {
                LogUtil.e(TAG, "Unexpected Exception", e);
              }
            }
          }
        });
      }
      return;

    } else {
      // Session is On Going
      if (currentActionType != previousActionType || frameResult.isActionChanged) {
        // For the first frame of a session the previous action is reported as type 0 with result
        // 0; otherwise it is the entry just before curIndex, so with curIndex 2 the callback gets
        // actionTypes[1] and actionResults[1].
        int previousActionIndex = 0;

        if (previousActionType == 0) {  // First Frame
          previousActionIndex = 0;
        } else {  // Not First Frame
          previousActionIndex = curIndex - 1;
          if (previousActionIndex < 0) {
            LogUtil.wtf(TAG, "First Action should never be 'isActionChanged'.");
          }
        }

        final int lastActionType =
            (previousActionType == 0 ? 0 : frameResult.actionTypes.get(previousActionIndex));
        final int lastActionResult =
            (previousActionType == 0 ? 0 : frameResult.actionResults.get(previousActionIndex));
        final int curActionType = frameResult.actionTypes.get(curIndex);

        mHandler.post(new Runnable() {
          public void run() {
            LogUtil.d(TAG, "[LivenessDetectorWorker] Will call onActionChanged();");
            if (null != livenessStatusListener) {
              try {
                livenessStatusListener.onActionChanged(
                    lastActionType,
                    lastActionResult,
                    curActionType,
                    curIndex);
              } catch (Exception e) {
                LogUtil.e(TAG, "Unexpected Exception calling onActionChanged()", e);
              }
            }
          }
        });
      }

      // Updated on every ongoing frame so the next frame compares against this one; an ended
      // session leaves it unchanged until restartSession resets it.
      previousActionType = currentActionType;
    }
  }

  /**
   * Concatnate app info and device info to Json Object
   *
   * @return packed json object
   */
  private String getExtraInfo() {
    // Builds a JSON object with device and app entries; if either lookup throws, the error is
    // logged and whatever was added so far is returned.
    JSONObject json = new JSONObject();
    try {
      json.put("device", CytalinDeviceInfoUtil.getDeviceInfo());
      json.put("app", CytalinSdkInfoUtil.getAppInfo());
    } catch (Exception e) {
      LogUtil.e(TAG, e.getLocalizedMessage());
    }
    LogUtil.i(TAG, json.toString());
    return json.toString();
  }
}
