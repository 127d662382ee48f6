/*
 * Holds the native address used as a frame's pixel pointer (see getPPixels). It frees nothing and
 * ignores its boolean argument.
 */
package com.cytalin.face.livenessdetectorsdk.nativecode.session_manager;

public class SWIGTYPE_p_int {
  private long swigCPtr;

  protected SWIGTYPE_p_int(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_int() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_int obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
