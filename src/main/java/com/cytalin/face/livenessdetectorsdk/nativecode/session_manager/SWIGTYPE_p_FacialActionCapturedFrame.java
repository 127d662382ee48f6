/*
 * Holds one native address without owning it, so it frees nothing. The boolean constructor
 * argument is unused, and getCPtr maps null to 0.
 */
package com.cytalin.face.livenessdetectorsdk.nativecode.session_manager;

public class SWIGTYPE_p_FacialActionCapturedFrame {
  private long swigCPtr;

  protected SWIGTYPE_p_FacialActionCapturedFrame(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_FacialActionCapturedFrame() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_FacialActionCapturedFrame obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
