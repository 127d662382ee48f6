/*
 * Builds a JSON string describing the SDK from three fixed values: an identifier, a version name
 * and a version code. getAppInfo combines them, and the other getters return the constants
 * directly.
 */
package com.cytalin.face.livenessdetectorsdk.livenessdetector.utility;

import com.cytalin.libcommon.utility.LogUtil;

import org.json.JSONObject;

public class CytalinSdkInfoUtil {

    private static String TAG = "CytalinDeviceInfoUtil";

    /**
     * If a put throws, the error is logged and the partly filled object is still serialized, so
     * the result is at least "{}".
     */
    public static String getAppInfo() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("identifier", getAppIdentifier());
            ret.put("version_name", getSdkVersionName());
            ret.put("version_code", getSdkVersionCode());
        } catch (Exception e) {
            LogUtil.e(TAG, e.getLocalizedMessage());
        }
        return ret.toString();
    }

    public static String getAppIdentifier() {
        return "com.cytalin.face.livenessdetectorsdk";
    }

    public static String getSdkVersionName() {
        return "1.6.e";
    }

    public static int getSdkVersionCode() {
        return 1;
    }
}
