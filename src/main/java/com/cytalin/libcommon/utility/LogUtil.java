package com.cytalin.libcommon.utility;

import android.util.Log;

/**
 * The SDK's log. Android's Log refuses a null message, so a null one is written as "null".
 */
public class LogUtil {

    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void i(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, text(msg));
    }

    /**
     * The throwable's stack trace is written after the message.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, text(msg), tr);
    }

    public static void wtf(String tag, String msg) {
        Log.wtf(tag, text(msg));
    }
}
