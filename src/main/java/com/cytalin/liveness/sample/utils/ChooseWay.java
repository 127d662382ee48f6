package com.cytalin.liveness.sample.utils;

import android.app.Activity;
import android.content.Intent;

import com.cytalin.liveness.sample.SampleLivenessActivityLFT;

/**
 * Starts the liveness check for a caller, which gets the verification package back under
 * REQUEST_CODE.
 */
public class ChooseWay {
    /**
     * The caller's onActivityResult must compare against this code. It must stay non-negative, or
     * no result comes back.
     */
    public static final int REQUEST_CODE = 30097;

    public static void ActivityCheck(Activity activity) {
        activity.startActivityForResult(new Intent(activity, SampleLivenessActivityLFT.class), REQUEST_CODE);
    }
}
