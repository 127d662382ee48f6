package com.cytalin.libcommon.utility;

import android.os.Build;

import org.json.JSONObject;

/**
 * The device facts packed with a verification: make, model and system version.
 */
public class CytalinDeviceInfoUtil {
    private static final String TAG = "CytalinDeviceInfoUtil";

    /** A JSON object string; what could not be read is left out. */
    public static String getDeviceInfo() {
        JSONObject ret = new JSONObject();
        try {
            // A null value removes its key instead of storing it. A failing put leaves out the
            // keys after it.
            ret.put("manufacturer", Build.MANUFACTURER);
            ret.put("model", Build.MODEL);
            ret.put("os_version", Build.VERSION.RELEASE);
            ret.put("sdk_int", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getLocalizedMessage());
        }
        return ret.toString();
    }
}
