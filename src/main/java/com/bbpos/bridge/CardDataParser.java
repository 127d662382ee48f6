package com.bbpos.bridge;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * Decodes the DF41 swipe block: a format id byte, the encrypted track data and a last byte that
 * XORs all the others. A block whose last byte does not match is marked crcError.
 */
final class CardDataParser {
	final boolean crcError;
	private final Hashtable<String, String> data = new Hashtable<String, String>();

	CardDataParser(byte[] formatData) {
		// A block under 2 bytes has no room for both a format id and a check byte, so it counts as
		// a CRC error.
		crcError = formatData.length < 2
				|| Checksum.compute(Arrays.copyOf(formatData, formatData.length - 1)) != formatData[formatData.length - 1];
		// On a CRC error the table stays empty.
		if (!crcError) {
			data.put("formatID", String.format("%02X", formatData[0]));
			data.put("encTracks", HexUtil.toHex(Arrays.copyOfRange(formatData, 1, formatData.length - 1)));
		}
	}

	Hashtable<String, String> getData() {
		return data;
	}
}
