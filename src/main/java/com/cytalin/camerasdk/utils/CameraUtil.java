package com.cytalin.camerasdk.utils;

import android.content.Context;

/**
 * State the camera module shares: the context of the screen that holds the camera.
 */
public class CameraUtil {
    /**
     * PhotoModule.init sets it to the activity, which is held here until replaced.
     */
    public static Context sContext;
}
