package com.bbpos.bridge2;

/** Hex text to bytes for the local commands; the controller that set it up is kept here. */
final class HexUtil {
	/**
	 * This is shared by all callers in the package, not kept per instance.
	 */
	static DeviceController controller;

	/** "0156" gives {0x01, 0x56}; text that is not whole hex bytes throws. */
	static byte[] toBytes(String hex) {
		// A null argument throws NullPointerException here.
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length: " + hex);
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Non-hex text throws NumberFormatException.
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
