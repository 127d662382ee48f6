package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

/**
 * How camera frames are turned upright before they are checked.
 */
public class ImageProcessParameter {
  private final boolean mMirror;
  private final float mScale;
  private final int mDisplayRotation;
  private final int mPreRotationDegree;

  /**
   * @param mirror whether the frames are mirrored (a front camera's preview)
   * @param scale the size the frames are read at, as a fraction of the camera's
   * @param displayRotation the screen's rotation in degrees
   * @param preRotationDegree the clockwise turn, in degrees, that makes a frame upright
   */
  public ImageProcessParameter(boolean mirror, float scale, int displayRotation, int preRotationDegree) {
    mMirror = mirror;
    mScale = scale;
    mDisplayRotation = displayRotation;
    mPreRotationDegree = preRotationDegree;
  }

  /**
   * Only mirror and pre-rotation have getters; LivenessDetector reads them when it rebuilds the
   * shared frame config after a size change.
   */
  public boolean isMirror() {
    return mMirror;
  }

  public int getPreRotationDegree() {
    return mPreRotationDegree;
  }
}
