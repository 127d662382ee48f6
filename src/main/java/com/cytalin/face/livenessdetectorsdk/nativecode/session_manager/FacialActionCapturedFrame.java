/*
 * Java handle over a native captured-frame record. swigCPtr holds the native address, and every
 * accessor passes it, together with this, to liveness_session_manager_android_wrapperJNI to read
 * or write a field. The frame carries a quality score, image width and height, a pixel pointer and
 * a face rectangle. swigCMemOwn decides whether delete frees the native record; delete runs when
 * called or from finalize, and afterwards swigCPtr is 0.
 */
package com.cytalin.face.livenessdetectorsdk.nativecode.session_manager;

public class FacialActionCapturedFrame {
  /**
   * True only while this object must free the native record. It is cleared before the free, so a
   * repeated delete cannot free the record twice.
   */
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected FacialActionCapturedFrame(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Gives 0 for a null frame, so native code receives a null address rather than Java throwing.
   */
  protected static long getCPtr(FacialActionCapturedFrame obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and repeatable: the first call frees the record if owned and zeroes swigCPtr, and
   * later calls do nothing. Accessors called after delete forward a 0 handle.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        liveness_session_manager_android_wrapperJNI.delete_FacialActionCapturedFrame(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setRecQuality(double value) {
    liveness_session_manager_android_wrapperJNI.FacialActionCapturedFrame_recQuality_set(swigCPtr, this, value);
  }

  public double getRecQuality() {
    return liveness_session_manager_android_wrapperJNI.FacialActionCapturedFrame_recQuality_get(swigCPtr, this);
  }

  public void setWidth(int value) {
    liveness_session_manager_android_wrapperJNI.FacialActionCapturedFrame_width_set(swigCPtr, this, value);
  }

  public int getWidth() {
    return liveness_session_manager_android_wrapperJNI.FacialActionCapturedFrame_width_get(swigCPtr, this);
  }

  public void setHeight(int value) {
    liveness_session_manager_android_wrapperJNI.FacialActionCapturedFrame_height_set(swigCPtr, this, value);
  }

  public int getHeight() {
    return liveness_session_manager_android_wrapperJNI.FacialActionCapturedFrame_height_get(swigCPtr, this);
  }

  public void setPPixels(SWIGTYPE_p_int value) {
    liveness_session_manager_android_wrapperJNI.FacialActionCapturedFrame_pPixels_set(swigCPtr, this, SWIGTYPE_p_int.getCPtr(value));
  }

  public SWIGTYPE_p_int getPPixels() {
    long cPtr = liveness_session_manager_android_wrapperJNI.FacialActionCapturedFrame_pPixels_get(swigCPtr, this);
    // A native 0 maps to Java null. Otherwise the returned wrapper only holds the address and
    // frees nothing, so the pixel memory stays owned by the native frame.
    return (cPtr == 0) ? null : new SWIGTYPE_p_int(cPtr, false);
  }

  public void setFaceRectX(int value) {
    liveness_session_manager_android_wrapperJNI.FacialActionCapturedFrame_faceRectX_set(swigCPtr, this, value);
  }

  public int getFaceRectX() {
    return liveness_session_manager_android_wrapperJNI.FacialActionCapturedFrame_faceRectX_get(swigCPtr, this);
  }

  public void setFaceRectY(int value) {
    liveness_session_manager_android_wrapperJNI.FacialActionCapturedFrame_faceRectY_set(swigCPtr, this, value);
  }

  public int getFaceRectY() {
    return liveness_session_manager_android_wrapperJNI.FacialActionCapturedFrame_faceRectY_get(swigCPtr, this);
  }

  public void setFaceRectW(int value) {
    liveness_session_manager_android_wrapperJNI.FacialActionCapturedFrame_faceRectW_set(swigCPtr, this, value);
  }

  public int getFaceRectW() {
    return liveness_session_manager_android_wrapperJNI.FacialActionCapturedFrame_faceRectW_get(swigCPtr, this);
  }

  public void setFaceRectH(int value) {
    liveness_session_manager_android_wrapperJNI.FacialActionCapturedFrame_faceRectH_set(swigCPtr, this, value);
  }

  public int getFaceRectH() {
    return liveness_session_manager_android_wrapperJNI.FacialActionCapturedFrame_faceRectH_get(swigCPtr, this);
  }

  /**
   * Returns the pixels as a Java int array, while getPPixels returns only the native address.
   */
  public int[] getImage() {
    return liveness_session_manager_android_wrapperJNI.FacialActionCapturedFrame_getImage(swigCPtr, this);
  }

  public void freePixels() {
    liveness_session_manager_android_wrapperJNI.FacialActionCapturedFrame_freePixels(swigCPtr, this);
  }

  public FacialActionCapturedFrame() {
    // Allocates a new native record and takes ownership (true), so delete or finalize frees it.
    this(liveness_session_manager_android_wrapperJNI.new_FacialActionCapturedFrame(), true);
  }

}
