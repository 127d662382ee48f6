package com.cytalin.face.livenessdetectorsdk.livenessdetector;

import android.app.Activity;
import android.os.Handler;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.ImageProcessParameter;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectorConfig;

/**
 * Main Interface of the Liveness Detector
 */
public interface LivenessDetectorIf {

  /**
   * Init Liveness Detector Sdk
   *
   * @param activity Activity of UI (Normally the view of camera preview)
   * @param handler Thread for running event callbacks
   * @param livenessStatusListener Listener for liveness status events
   * @param imageProcessParameter Image Process Parameters
   * @param livenessDetectorConfig Liveness Detector Configuration
   * @throws Exception
   */
  void init(
      Activity activity,
      Handler handler,
      LivenessStatusListenerIf livenessStatusListener,
      ImageProcessParameter imageProcessParameter,
      LivenessDetectorConfig livenessDetectorConfig)
      throws Exception;

  /**
   * Do Liveness Detection
   *
   * @param nv21Data Byte Array of NV21
   * @param width Width of NV21 picture
   * @param height Height of NV21 picture
   * @throws Exception
   */
  boolean doDetection(byte[] nv21Data, int width, int height) throws Exception;

  /**
   * Set FaceRect Location, as fractions of the upright frame
   *
   * @param x Left
   * @param y Top
   * @param width Width
   * @param height Height
   */
  boolean SetFaceLocation(float x, float y, float width, float height);

  /** Uninit Liveness Detector Sdk */
  boolean uninit() throws Exception;

  /**
   * Restarts the detection session; the declared return and exception behavior is left to each
   * implementation.
   */
  boolean restartSession() throws Exception;
}
