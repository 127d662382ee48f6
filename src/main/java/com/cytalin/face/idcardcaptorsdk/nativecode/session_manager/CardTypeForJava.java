/*
 * Enum-like class whose two constants take their integer values from the native library when the
 * class loads, so each carries the native code that Init receives through swigValue().
 */
package com.cytalin.face.idcardcaptorsdk.nativecode.session_manager;

public final class CardTypeForJava {
  public final static CardTypeForJava IDCARD_FRONT = new CardTypeForJava("IDCARD_FRONT", idcard_captor_android_wrapperJNI.IDCARD_FRONT_get());
  public final static CardTypeForJava IDCARD_BACK = new CardTypeForJava("IDCARD_BACK", idcard_captor_android_wrapperJNI.IDCARD_BACK_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static CardTypeForJava swigToEnum(int swigValue) {
    // The fast path uses the value as an array index when that slot holds it; otherwise a linear
    // scan runs, and an unknown value throws IllegalArgumentException. If IDCARD_BACK's native
    // value were 1, swigToEnum(1) would return swigValues[1] directly.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + CardTypeForJava.class + " with value " + swigValue);
  }

  private CardTypeForJava(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private CardTypeForJava(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private CardTypeForJava(String swigName, CardTypeForJava swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static CardTypeForJava[] swigValues = { IDCARD_FRONT, IDCARD_BACK };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
