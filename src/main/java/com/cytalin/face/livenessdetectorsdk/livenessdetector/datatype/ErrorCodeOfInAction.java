package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

/**
 * What is wrong with a frame inside the face box, as the session reports it for each frame.
 * Each code has a hint string, "cytalin_inaction_error_" and the code, in the host app.
 */
public class ErrorCodeOfInAction {
  public static final int OK = 0;
  public static final int TOO_DARK = 1;
  public static final int TOO_BRIGHT = 2;
  public static final int NO_FACE = 3;
  public static final int MOVING = 4;

  /** The name of the hint string for a code; codes without their own hint share one. */
  public static String getStringResourceName(int code) {
    // Codes 0 to 4 have their own name, so 3 gives "cytalin_inaction_error_3"; any other code gets
    // the unknown hint.
    if (code >= OK && code <= MOVING) {
      return "cytalin_inaction_error_" + code;
    }
    return "cytalin_inaction_error_unknown";
  }
}
