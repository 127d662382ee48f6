/*
 * Stand-in for the Wintone OCR SDK's licence code holder (a closed camera-scanner SDK that cannot
 * be had): it only keeps the code it is given.
 */
package com.wintone.bankcard.camera;

public class Devcode {
    private static String devCode;

    public static void setDevCode(String code) {
        devCode = code;
    }
}
