package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.ImageForVerifyConf;

/**
 * One camera frame queued for the detector.
 */
public class FrameData {
  /** How the session reads the frames: their size and rotation. Set by the detector on the first frame. */
  public static ImageForVerifyConf sImageConfigForVerify;

  /** NV21 pixels. */
  public byte[] data;
  /**
   * Numbered from 1 per LivenessDetector in the order doDetection queued the frames.
   */
  public int frameId;
  /** When the frame was taken, in milliseconds of SystemClock.elapsedRealtime. */
  public long capturedTime;

  public FrameData(byte[] data, int frameId, long capturedTime) {
    this.data = data;
    this.frameId = frameId;
    this.capturedTime = capturedTime;
  }
}
