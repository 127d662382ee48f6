/*
 * Stand-in for the reader maker's over-the-air update controller (outside code, not served by any
 * registry). There is no update server here: the instance only keeps the last device information
 * handed to it and whether an update session was ended, so that callers run.
 */
package com.bbpos.bbdevice.ota;

import android.content.Context;

import java.util.Hashtable;

public class BBDeviceOTAController {
	private static BBDeviceOTAController instance;
	public Hashtable<String, String> deviceInfo;
	public String endReason;

	public static synchronized BBDeviceOTAController getInstance(Context context, Object listener) {
		if (instance == null) {
			instance = new BBDeviceOTAController();
		}
		return instance;
	}

	/** Ends (abort true) or feeds (abort false, the reader's reply as hex) an update session. */
	public void internalFunction1(boolean abort, String data) {
		endReason = abort ? data : null;
	}

	public void internalFunction2(Hashtable<String, String> info) {
		deviceInfo = info;
	}
}
