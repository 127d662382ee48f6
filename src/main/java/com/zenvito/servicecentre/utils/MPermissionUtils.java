/*
 * requestPermissionsResult checks each permission and stores the request code and listener only
 * when one is missing. onRequestPermissionsResult answers only a matching code and clears the
 * listener before calling it, so a repeated result is dropped. One request waits at a time: a new
 * one replaces the stored code and listener.
 */
package com.zenvito.servicecentre.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: a request whose permissions are all held is granted at once; otherwise the
 * system is asked and the activity forwards its onRequestPermissionsResult here, which answers the
 * waiting listener once.
 */
public class MPermissionUtils {
    private static int mRequestCode = -1;
    private static OnPermissionListener mListener;

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                OnPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        // Below API 23 permissions come with install, so missing stays empty and the listener is
        // granted at once.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            mRequestCode = requestCode;
            mListener = listener;
            // Only the missing permissions are asked for: asking for camera and storage with
            // camera held asks for storage alone.
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for another code, or arriving after the listener has answered, are ignored.
        if (mListener == null || requestCode != mRequestCode) {
            return;
        }
        OnPermissionListener listener = mListener;
        mListener = null;
        // An empty result array, which the system gives when the request is interrupted, counts as
        // denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied();
        }
    }
}
