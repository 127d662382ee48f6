/*
 * Stand-in for the native liveness library's frame description (a SWIG proxy of a native struct
 * that cannot be had here): a plain Java object, read directly by the stand-in session.
 */
package com.cytalin.face.livenessdetectorsdk.nativecode.session_manager;

public class ImageForVerifyConf {
  private final int width;
  private final int height;
  private final int preRotationDegree;
  private final boolean mirror;

  public ImageForVerifyConf(int width, int height, int preRotationDegree, boolean mirror) {
    this.width = width;
    this.height = height;
    this.preRotationDegree = preRotationDegree;
    this.mirror = mirror;
  }

  /** No native object stands behind this one. */
  protected static long getCPtr(ImageForVerifyConf obj) {
    return 0;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int getPreRotationDegree() {
    return preRotationDegree;
  }

  public boolean isMirror() {
    return mirror;
  }
}
