/*
 * Stand-in for the native ID-card library's frame description (a SWIG proxy of a native struct
 * that cannot be had here): a plain Java object, read directly by the stand-in captor.
 */
package com.cytalin.face.idcardcaptorsdk.nativecode.session_manager;

public class ImageForVerifyConf {
  private final int width;
  private final int height;
  private final int preRotationDegree;

  public ImageForVerifyConf(int width, int height, int preRotationDegree) {
    this.width = width;
    this.height = height;
    this.preRotationDegree = preRotationDegree;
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
}
