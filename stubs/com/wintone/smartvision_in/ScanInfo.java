/*
 * Stand-in for the Wintone ID-card scanner (a closed camera OCR SDK that cannot be had): instead
 * of reading the camera, its scan screen returns the card that the run or test supplied through
 * supplyCard, as the SDK's result extras. With no card supplied the scan times out.
 */
package com.wintone.smartvision_in;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ScanInfo {
    /** The request code the scan answers. */
    public static final int REQUEST_CODE = 8888;
    private static String recogResult;
    private static String imagePath;
    private static String headPath;

    /**
     * The card the next scans read: the recognised fields, comma separated as the SDK gives them
     * ("姓名:…,…,公民身份号码:…"), the card picture and the portrait cut from it.
     */
    public static void supplyCard(String fields, String cardImagePath, String portraitPath) {
        recogResult = fields;
        imagePath = cardImagePath;
        headPath = portraitPath;
    }

    public static void scaningIdCard(Activity activity, int cardSide) {
        activity.startActivityForResult(new Intent(activity, ScanActivity.class), REQUEST_CODE);
    }

    /** The scan screen. */
    public static class ScanActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent result = new Intent();
            if (recogResult == null) {
                result.putExtra("error", "timeout");
            } else {
                result.putExtra("recogResult", recogResult);
                result.putExtra("imagepath", imagePath);
                result.putExtra("headpath", headPath);
            }
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
