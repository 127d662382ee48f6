/*
 * Stand-in for the Wintone ID-card scanner (a closed camera OCR SDK that cannot be had). The real
 * scanner reads a card only under a licensed developer code, and the app holds none, so this one
 * always refuses, whatever code Devcode holds: its scan screen answers as the scanner does when
 * its licence check fails, with an "error" extra.
 */
package com.wintone.smartvision_in;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ScanInfo {
    /** The request code the scan answers. */
    public static final int REQUEST_CODE = 8888;

    public static void scaningIdCard(Activity activity, int cardSide) {
        activity.startActivityForResult(new Intent(activity, ScanActivity.class), REQUEST_CODE);
    }

    /** The scan screen. */
    public static class ScanActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_OK, new Intent().putExtra("error", "licence check failed"));
            finish();
        }
    }
}
