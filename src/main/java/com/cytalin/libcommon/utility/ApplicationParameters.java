package com.cytalin.libcommon.utility;

/**
 * Build-wide switches of the SDK.
 */
public class ApplicationParameters {
    /** Whether the detector keeps the frames it checks, for debugging. */
    public static final boolean SAVE_IMAGE = false;
}
