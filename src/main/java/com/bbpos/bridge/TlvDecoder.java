package com.bbpos.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Decodes BER-TLV payloads: multi-byte tags (low five bits all set) and 0x81/0x82 long lengths. */
final class TlvDecoder {
	/** The items in order, or null when the payload is not well formed. */
	static List<TlvEntry> decode(String hex) {
		// An odd length cannot be whole bytes, so it is rejected before any parsing.
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		String s = hex.toUpperCase(Locale.ENGLISH);
		List<TlvEntry> list = new ArrayList<TlvEntry>();
		int i = 0;
		try {
			while (i < s.length()) {
				int start = i;
				int first = Integer.parseInt(s.substring(i, i + 2), 16);
				i += 2;
				// Low five bits all set means more tag bytes follow. Each following byte with its
				// high bit set continues the tag, so "9F02" is a two-byte tag.
				if ((first & 0x1F) == 0x1F) {
					while ((Integer.parseInt(s.substring(i, i + 2), 16) & 0x80) != 0) {
						i += 2;
					}
					i += 2;
				}
				String tag = s.substring(start, i);
				int lengthStart = i;
				int length = Integer.parseInt(s.substring(i, i + 2), 16);
				i += 2;
				// 0x81 means one length byte follows and 0x82 means two, so "820100" gives 256. A
				// single byte up to 0x80 is the length itself.
				if (length > 0x80) {
					int count = length & 0x7F;
					length = Integer.parseInt(s.substring(i, i + count * 2), 16);
					i += count * 2;
				}
				// A value running past the end makes the whole payload malformed, not just this
				// item.
				if (i + length * 2 > s.length()) {
					return null;
				}
				// For "9F0203000100" this stores tag "9F02", length "03" and value "000100".
				list.add(new TlvEntry(tag, s.substring(lengthStart, i), s.substring(i, i + length * 2)));
				i += length * 2;
			}
		} catch (RuntimeException e) {
			return null;
		}
		return list;
	}

	/** The first item with the tag; an item with null length and value when there is none. */
	static TlvEntry find(List<TlvEntry> list, String tag) {
		if (list != null) {
			for (TlvEntry entry : list) {
				if (entry.tag.equalsIgnoreCase(tag)) {
					return entry;
				}
			}
		}
		// Callers can read .value without a null check on the item itself.
		return new TlvEntry(tag, null, null);
	}
}
