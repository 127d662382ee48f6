package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

/**
 * Constants For Facial Action Results
 */
public class FacialActionVerificationResult {
  /**
   * Results from 1000 up are terminal outcomes, so START is kept apart from them.
   */
  public static final int START = 0;  // Start State When Session Created

  public static final int PASS = 1000;  // Execution Passed
  public static final int FAIL = 1001;  // Execution Failed
  public static final int NOT_SURE = 1002;  // Execution when not sure with the result
  public static final int TIME_OUT = 1003;  // Execution Timed Out
}
