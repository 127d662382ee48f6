/*
 * Runs one liveness session. init validates the config, starts the native session from its JSON,
 * makes a bounded frame buffer and starts a worker thread that takes frames from it; doDetection
 * is the producing side. The worker reaches the handler, listener, buffer and session through the
 * getters. uninit stops and waits for the worker before deleting the session, and init must come
 * before doDetection, restartSession and SetFaceLocation.
 */
package com.cytalin.face.livenessdetectorsdk.livenessdetector;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.FrameBuffer;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.FrameData;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.ImageProcessParameter;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectorConfig;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.detector.LivenessDetectorWorker;
import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.ImageForVerifyConf;
import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.LivenessSessionManagerAndroidWrapper;
import com.cytalin.libcommon.utility.LogUtil;

/**
 * Runs a liveness session: frames go into a buffer, a worker thread feeds them to the session and
 * posts the results to the listener on the given handler.
 */
public class LivenessDetector implements LivenessDetectorIf {
  private static final String TAG = "LivenessDetector";
  private static final int BUFFER_CAPACITY = 10;

  private Handler mHandler;
  private LivenessStatusListenerIf mListener;
  private ImageProcessParameter mImageProcessParameter;
  private LivenessSessionManagerAndroidWrapper mSessionManager;
  private FrameBuffer mFrameBuffer;
  private LivenessDetectorWorker mWorker;
  private final String mUserDefinedContent = "";
  private int mFrameId;

  @Override
  public void init(Activity activity, Handler handler, LivenessStatusListenerIf livenessStatusListener,
                   ImageProcessParameter imageProcessParameter, LivenessDetectorConfig livenessDetectorConfig)
      throws Exception {
    // Validation comes first so a bad config throws before any native session exists.
    livenessDetectorConfig.validate();
    mHandler = handler;
    mListener = livenessStatusListener;
    mImageProcessParameter = imageProcessParameter;
    mSessionManager = new LivenessSessionManagerAndroidWrapper();
    int rtn = mSessionManager.Init(livenessDetectorConfig.toProtoString());
    // A non-zero code is a failure: the wrapper is deleted and init throws with the code, leaving
    // the buffer null so doDetection throws IllegalStateException.
    if (rtn != 0) {
      mSessionManager.delete();
      throw new Exception("Liveness session failed to start: " + rtn);
    }
    mFrameBuffer = new FrameBuffer(BUFFER_CAPACITY);
    // The worker is started after the buffer and session exist, since it reads them through the
    // getters.
    mWorker = new LivenessDetectorWorker(this, mUserDefinedContent);
    mWorker.start();
  }

  @Override
  public boolean doDetection(byte[] nv21Data, int width, int height) throws Exception {
    if (mFrameBuffer == null) {
      throw new IllegalStateException("LivenessDetector is not initialised");
    }
    ImageForVerifyConf conf = FrameData.sImageConfigForVerify;
    // The shared config is rebuilt only when the frame size differs; for example two 640x480
    // frames in a row keep the first config.
    if (conf == null || conf.getWidth() != width || conf.getHeight() != height) {
      FrameData.sImageConfigForVerify = new ImageForVerifyConf(width, height,
          mImageProcessParameter.getPreRotationDegree(), mImageProcessParameter.isMirror());
    }
    // Frame ids start at 1 and grow with every offered frame, whether or not the buffer accepts
    // it; the result is what put returns.
    return mFrameBuffer.put(new FrameData(nv21Data, ++mFrameId, SystemClock.elapsedRealtime()));
  }

  /** The face box as fractions of the upright frame: left, top, width and height. */
  @Override
  public boolean SetFaceLocation(float x, float y, float width, float height) {
    // Before init or after uninit the box is neither applied nor stored, and false is returned.
    if (mSessionManager == null) {
      return false;
    }
    mSessionManager.SetFaceLocation(x, y, width, height);
    return true;
  }

  @Override
  public boolean restartSession() throws Exception {
    // The native restart goes first; when it fails the worker is left as it was.
    if (mSessionManager.RestartSession() != 0) {
      return false;
    }
    mWorker.restartSession();
    return true;
  }

  @Override
  public boolean uninit() throws Exception {
    if (mWorker != null) {
      // Interrupting and joining before delete means the worker has finished before the session is
      // freed; join throws InterruptedException if this thread is interrupted.
      mWorker.interrupt();
      mWorker.join();
      mWorker = null;
    }
    if (mFrameBuffer != null) {
      mFrameBuffer.clearBuffer();
    }
    // Fields are nulled, so a second uninit only logs and returns true.
    if (mSessionManager != null) {
      mSessionManager.delete();
      mSessionManager = null;
    }
    LogUtil.i(TAG, "uninit");
    return true;
  }

  public Handler getHandler() {
    return mHandler;
  }

  public LivenessStatusListenerIf getLivenessResultListener() {
    return mListener;
  }

  public FrameBuffer getFrameBuffer() {
    return mFrameBuffer;
  }

  public LivenessSessionManagerAndroidWrapper getSessionManagerSync() {
    return mSessionManager;
  }
}
