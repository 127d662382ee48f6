package com.bbpos.bridge;

/** The frame checksum: all bytes of header and payload XORed together. */
final class Checksum {
	/**
	 * An empty array gives 0; 0x12 and 0x34 give 0x26.
	 */
	static byte compute(byte[] bytes) {
		byte sum = 0;
		for (byte b : bytes) {
			sum ^= b;
		}
		return sum;
	}
}
