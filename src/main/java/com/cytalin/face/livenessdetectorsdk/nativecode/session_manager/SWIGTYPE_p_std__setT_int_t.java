/*
 * Holds one native address without owning or freeing it. Both the no-argument constructor and
 * getCPtr on null give 0.
 */
package com.cytalin.face.livenessdetectorsdk.nativecode.session_manager;

public class SWIGTYPE_p_std__setT_int_t {
  private long swigCPtr;

  protected SWIGTYPE_p_std__setT_int_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__setT_int_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__setT_int_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
