/*
 * Java handle over a native liveness session manager. Each method forwards swigCPtr and this to
 * liveness_session_manager_android_wrapperJNI without checks of its own. Frames enter as raw byte
 * arrays with ids, and results come back as strings, int status values or
 * FacialActionCapturedFrame objects. swigCMemOwn controls whether delete frees the native manager.
 */
package com.cytalin.face.livenessdetectorsdk.nativecode.session_manager;

public class LivenessSessionManagerAndroidWrapper {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected LivenessSessionManagerAndroidWrapper(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LivenessSessionManagerAndroidWrapper obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Same pattern as the frame class: the first call frees the manager if owned and zeroes
   * swigCPtr, and later calls are no-ops. Any method called afterwards forwards a 0 handle.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        liveness_session_manager_android_wrapperJNI.delete_LivenessSessionManagerAndroidWrapper(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public LivenessSessionManagerAndroidWrapper() {
    // Creates a new native manager owned by this object (true).
    this(liveness_session_manager_android_wrapperJNI.new_LivenessSessionManagerAndroidWrapper(), true);
  }

  public int Init(String livenessProtoString) {
    return liveness_session_manager_android_wrapperJNI.LivenessSessionManagerAndroidWrapper_Init(swigCPtr, this, livenessProtoString);
  }

  public int RestartSession() {
    return liveness_session_manager_android_wrapperJNI.LivenessSessionManagerAndroidWrapper_RestartSession(swigCPtr, this);
  }

  public String AppendFrame(byte[] rawImage, ImageForVerifyConf imageForVerifyConf, int validFrameId, long frameId, int quality, boolean debug) {
    // Passes both the native address of imageForVerifyConf (0 when it is null, via getCPtr) and
    // the Java object itself. The returned string is whatever native code produces.
    return liveness_session_manager_android_wrapperJNI.LivenessSessionManagerAndroidWrapper_AppendFrame(swigCPtr, this, rawImage, ImageForVerifyConf.getCPtr(imageForVerifyConf), imageForVerifyConf, validFrameId, frameId, quality, debug);
  }

  public int SaveFrame(byte[] rawImage, ImageForVerifyConf imageForVerifyConf, int validFrameId, long frameId, String saveFileName) {
    // Uses the same argument handling as AppendFrame, with an output file name in place of the
    // quality and debug flags.
    return liveness_session_manager_android_wrapperJNI.LivenessSessionManagerAndroidWrapper_SaveFrame(swigCPtr, this, rawImage, ImageForVerifyConf.getCPtr(imageForVerifyConf), imageForVerifyConf, validFrameId, frameId, saveFileName);
  }

  public int SaveRaw(byte[] rawImage, int validFrameId, long frameId, String saveRootFile) {
    return liveness_session_manager_android_wrapperJNI.LivenessSessionManagerAndroidWrapper_SaveRaw(swigCPtr, this, rawImage, validFrameId, frameId, saveRootFile);
  }

  public String GetLivenessResult() {
    return liveness_session_manager_android_wrapperJNI.LivenessSessionManagerAndroidWrapper_GetLivenessResult(swigCPtr, this);
  }

  public int GetImageCount() {
    return liveness_session_manager_android_wrapperJNI.LivenessSessionManagerAndroidWrapper_GetImageCount(swigCPtr, this);
  }

  public FacialActionCapturedFrame GetImage(int index) {
    // Wraps the returned native address in a new FacialActionCapturedFrame that owns it (true).
    // The caller's frame therefore frees that record on delete or finalization.
    return new FacialActionCapturedFrame(liveness_session_manager_android_wrapperJNI.LivenessSessionManagerAndroidWrapper_GetImage(swigCPtr, this, index), true);
  }

  public FacialActionCapturedFrame GetFanpaiClsImage() {
    // Follows the same ownership rule as GetImage: the returned frame owns and frees its native
    // record.
    return new FacialActionCapturedFrame(liveness_session_manager_android_wrapperJNI.LivenessSessionManagerAndroidWrapper_GetFanpaiClsImage(swigCPtr, this), true);
  }

  public FacialActionCapturedFrame GetInActionImage() {
    // Follows the same ownership rule as GetImage.
    return new FacialActionCapturedFrame(liveness_session_manager_android_wrapperJNI.LivenessSessionManagerAndroidWrapper_GetInActionImage(swigCPtr, this), true);
  }

  public String GetVerificationPackage(String packageId, String customData, String verifyImageJsonList, String fanpaiClsImageJsonList, int fanpaiImageNumLimit) {
    // Nothing is checked in Java; the four strings and fanpaiImageNumLimit go to native code
    // unchanged.
    return liveness_session_manager_android_wrapperJNI.LivenessSessionManagerAndroidWrapper_GetVerificationPackage(swigCPtr, this, packageId, customData, verifyImageJsonList, fanpaiClsImageJsonList, fanpaiImageNumLimit);
  }

  public void SetFaceLocation(float fX, float fY, float face_width, float face_height) {
    // Takes the face box as floats, while FacialActionCapturedFrame stores its face rectangle as
    // ints.
    liveness_session_manager_android_wrapperJNI.LivenessSessionManagerAndroidWrapper_SetFaceLocation(swigCPtr, this, fX, fY, face_width, face_height);
  }

}
