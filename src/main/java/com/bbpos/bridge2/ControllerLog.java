/*
 * Writes the controller's messages to Android's debug log under one tag; init logs its creation.
 */
package com.bbpos.bridge2;

import android.util.Log;

/** The controller's log. */
final class ControllerLog {
	private static final String TAG = "DeviceController";

	static void init() {
		log("controller created");
	}

	static void log(String message) {
		Log.d(TAG, message);
	}
}
