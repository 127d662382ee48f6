/*
 * Owns one native capture session: the no-argument constructor creates it, and each method
 * forwards swigCPtr plus its arguments to a JNI call and returns the native int result. Init takes
 * a path and a card type, AppendFrame passes one frame (IDCardCaptorWorker treats 0 as captured),
 * and SaveFrame writes one frame to a path. GetBestFrame returns a new owning
 * CardCaptureBestFrameForJava on each call.
 */
package com.cytalin.face.idcardcaptorsdk.nativecode.session_manager;

public class IDCardCaptorAndroidWrapper {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected IDCardCaptorAndroidWrapper(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IDCardCaptorAndroidWrapper obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Same once-only release as the best-frame class: ownership is cleared before the native
    // delete and the pointer is zeroed after.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        idcard_captor_android_wrapperJNI.delete_IDCardCaptorAndroidWrapper(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public IDCardCaptorAndroidWrapper() {
    this(idcard_captor_android_wrapperJNI.new_IDCardCaptorAndroidWrapper(), true);
  }

  public int Init(String path, CardTypeForJava cardType) {
    return idcard_captor_android_wrapperJNI.IDCardCaptorAndroidWrapper_Init(swigCPtr, this, path, cardType.swigValue());
  }

  public int Reset() {
    return idcard_captor_android_wrapperJNI.IDCardCaptorAndroidWrapper_Reset(swigCPtr, this);
  }

  public int AppendFrame(byte[] pImage, ImageForVerifyConf imgToCrop, int frameId, long timestamp, int quality, boolean savePic) {
    // The ImageForVerifyConf object is passed along with its pointer so that it stays reachable
    // while native code uses that pointer.
    return idcard_captor_android_wrapperJNI.IDCardCaptorAndroidWrapper_AppendFrame(swigCPtr, this, pImage, ImageForVerifyConf.getCPtr(imgToCrop), imgToCrop, frameId, timestamp, quality, savePic);
  }

  public int SaveFrame(byte[] pImage, ImageForVerifyConf imgToCrop, int frameId, long timestamp, String path) {
    return idcard_captor_android_wrapperJNI.IDCardCaptorAndroidWrapper_SaveFrame(swigCPtr, this, pImage, ImageForVerifyConf.getCPtr(imgToCrop), imgToCrop, frameId, timestamp, path);
  }

  public CardCaptureBestFrameForJava GetBestFrame() {
    return new CardCaptureBestFrameForJava(idcard_captor_android_wrapperJNI.IDCardCaptorAndroidWrapper_GetBestFrame(swigCPtr, this), true);
  }

}
