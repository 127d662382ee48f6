/*
 * Java handle for a native best-frame record: swigCPtr holds its address, and every accessor
 * forwards that address to a JNI call, while swigCMemOwn decides whether delete() frees the native
 * object. IDCardCaptorAndroidWrapper.GetBestFrame creates these as owners, and the worker reads
 * width, height and getImage() before calling freePixels().
 */
package com.cytalin.face.idcardcaptorsdk.nativecode.session_manager;

public class CardCaptureBestFrameForJava {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected CardCaptureBestFrameForJava(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CardCaptureBestFrameForJava obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // delete() frees the native object at most once: ownership is dropped before the free and the
    // address is zeroed after, so both finalize() and user code can call it.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        idcard_captor_android_wrapperJNI.delete_CardCaptureBestFrameForJava(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setWidth(int value) {
    idcard_captor_android_wrapperJNI.CardCaptureBestFrameForJava_width_set(swigCPtr, this, value);
  }

  public int getWidth() {
    return idcard_captor_android_wrapperJNI.CardCaptureBestFrameForJava_width_get(swigCPtr, this);
  }

  public void setHeight(int value) {
    idcard_captor_android_wrapperJNI.CardCaptureBestFrameForJava_height_set(swigCPtr, this, value);
  }

  public int getHeight() {
    return idcard_captor_android_wrapperJNI.CardCaptureBestFrameForJava_height_get(swigCPtr, this);
  }

  public void setPPixels(SWIGTYPE_p_int value) {
    idcard_captor_android_wrapperJNI.CardCaptureBestFrameForJava_pPixels_set(swigCPtr, this, SWIGTYPE_p_int.getCPtr(value));
  }

  public SWIGTYPE_p_int getPPixels() {
    long cPtr = idcard_captor_android_wrapperJNI.CardCaptureBestFrameForJava_pPixels_get(swigCPtr, this);
    // A zero native pointer maps to null; otherwise the returned wrapper does not own the int
    // buffer and never frees it.
    return (cPtr == 0) ? null : new SWIGTYPE_p_int(cPtr, false);
  }

  public int[] getImage() {
    return idcard_captor_android_wrapperJNI.CardCaptureBestFrameForJava_getImage(swigCPtr, this);
  }

  public void freePixels() {
    idcard_captor_android_wrapperJNI.CardCaptureBestFrameForJava_freePixels(swigCPtr, this);
  }

  public CardCaptureBestFrameForJava() {
    this(idcard_captor_android_wrapperJNI.new_CardCaptureBestFrameForJava(), true);
  }

}
