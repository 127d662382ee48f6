package com.bbpos.bridge2;

import android.content.Context;

import java.util.Hashtable;

/**
 * The per-phone audio and protocol settings, shared by the controller, its transport and its
 * audio link. They come from the update text ("name=value;name=value"), with defaults for what
 * it leaves out.
 */
final class SharedSettings {
	static DeviceController controller;
	static Transport transport;
	static AudioLink audioLink;
	static Context context;

	static String updateString = "";
	static int amountFormat;
	static boolean usePlainKeys;
	static int commandPrefix;
	static boolean delayVolumeChange;
	static int volumeOffset;

	/** Reads the settings again; with stopActive a running audio link is stopped. */
	static void reload(boolean stopActive) {
		Hashtable<String, String> values = new Hashtable<String, String>();
		for (String pair : updateString.split(";")) {
			int equals = pair.indexOf('=');
			// Pairs with no '=' or an empty name are skipped; a repeated name keeps its last
			// value.
			if (equals > 0) {
				values.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
			}
		}
		// A missing or non-numeric value reads as 0, and a flag is on only for the exact text "1".
		amountFormat = number(values.get("amountFormat"));
		usePlainKeys = "1".equals(values.get("usePlainKeys"));
		commandPrefix = number(values.get("commandPrefix"));
		delayVolumeChange = "1".equals(values.get("delayVolumeChange"));
		volumeOffset = number(values.get("volumeOffset"));
		if (stopActive && audioLink != null && audioLink.isRunning()) {
			audioLink.stop();
		}
	}

	static void applyUpdate(String update) {
		// A null update counts as empty, so every setting takes its default; reload(false) leaves
		// a running audio link alone.
		updateString = update == null ? "" : update;
		reload(false);
	}

	private static int number(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
