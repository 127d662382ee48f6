package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

import android.util.Base64;

/**
 * What a passed session hands back: the verification package for the server and the JPEGs it
 * was built from.
 */
public class LivenessDetectionFrames {
  /**
   * The constructor does not set the two images; they stay null until assigned.
   */
  public byte[] inActionImage;
  public byte[] fanpaiClsImage;
  /** The verification package, decoded from the Base64 text the session gives. */
  public byte[] verificationPackageFull;
  public final String inActionPackageData;
  public final String fanpaiClsPackageData;

  public LivenessDetectionFrames(String inActionPackageData, String fanpaiClsPackageData,
                                 String verificationPackageFullPkg) {
    this.inActionPackageData = inActionPackageData;
    this.fanpaiClsPackageData = fanpaiClsPackageData;
    // Without package text the field stays null; Base64.decode throws IllegalArgumentException on
    // malformed text.
    if (verificationPackageFullPkg != null) {
      verificationPackageFull = Base64.decode(verificationPackageFullPkg, Base64.NO_WRAP);
    }
  }
}
