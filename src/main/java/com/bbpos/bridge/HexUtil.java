package com.bbpos.bridge;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/** Hex and TLV encoding for the reader protocol. */
final class HexUtil {
	// tags whose String values are decimal numbers sent as two bytes (timeouts, counts, lengths)
	private static final List<String> NUMBER_TAGS = Arrays.asList("DF19", "DF43", "DF60", "DF61", "DF62", "DF64", "DF65", "DF67", "DF68");
	// EMV transaction type (9C) of each SdkTransactionType, in declaration order
	private static final String[] TRANSACTION_TYPES = {"00", "00", "09", "31", "40", "50", "20"};

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		if (bytes != null) {
			for (byte b : bytes) {
				// Masking keeps each byte in 0 to 255, so it always gives two digits: -1 becomes
				// FF.
				sb.append(String.format("%02X", b & 0xFF));
			}
		}
		return sb.toString();
	}

	static byte[] hexToBytes(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		// An odd-length string drops its last digit ("ABC" gives the single byte 0xAB), and a pair
		// that is not hex throws NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/** The BER length of a value of this many bytes. */
	static String toHex(int length) {
		// Short form below 128; 81 adds one length byte and 82 adds two: 200 gives 81C8, 300 gives
		// 82012C.
		if (length < 0x80) {
			return String.format("%02X", length);
		}
		return length < 0x100 ? String.format("81%02X", length) : String.format("82%04X", length);
	}

	/** The value in hex, padded to whole bytes. */
	static String toHex(int value, Class<Integer> type) {
		// An odd count of digits gets a leading 0: 0x123 gives 0123.
		String hex = Integer.toHexString(value).toUpperCase(Locale.ENGLISH);
		return hex.length() % 2 == 0 ? hex : "0" + hex;
	}

	static boolean isHex(String s) {
		// An empty string is not hex here; encodeTag accepts an empty value on its own.
		return s != null && s.length() > 0 && s.length() % 2 == 0 && s.matches("[0-9A-Fa-f]+");
	}

	static String decodeText(String hex) {
		return hex == null ? "" : new String(hexToBytes(hex), StandardCharsets.UTF_8);
	}

	/** Tag, BER length and value, or null when the value cannot be sent under that tag. */
	static String encodeTag(Object value, String tag) {
		String hex = null;
		if (value instanceof byte[]) {
			hex = toHex((byte[]) value);
		} else if (value instanceof Integer) {
			hex = toHex((Integer) value, Integer.class);
		} else if (value instanceof Boolean) {
			hex = (Boolean) value ? "01" : "00";
		} else if (value instanceof PaymentHandler.CardEntryMode) {
			// Entry mode codes start at 01: SWIPE is 01 and TAP is 04.
			hex = String.format("%02X", ((PaymentHandler.CardEntryMode) value).ordinal() + 1);
		} else if (value instanceof PaymentHandler.SdkEmvOption) {
			hex = String.format("%02X", ((PaymentHandler.SdkEmvOption) value).ordinal());
		} else if (value instanceof PaymentHandler.SdkTransactionType) {
			// The table is indexed by ordinal, so it needs one entry per SdkTransactionType in the
			// same order: REFUND gives 20.
			hex = TRANSACTION_TYPES[((PaymentHandler.SdkTransactionType) value).ordinal()];
		} else if (value instanceof String) {
			String s = (String) value;
			// Under these tags a String amount always takes two decimals; encodeAmount is the path
			// that uses the currency's decimals.
			if (tag.equals("9F02") || tag.equals("9F03")) {
				hex = amountDigits(s, 2);
			} else if (NUMBER_TAGS.contains(tag)) {
				// Up to five digits and at most 65535, sent as two bytes: "30" gives 001E;
				// anything else leaves hex null.
				if (s.matches("\\d{1,5}") && Integer.parseInt(s) <= 0xFFFF) {
					hex = String.format("%04X", Integer.parseInt(s));
				}
			} else if (s.length() == 0 || isHex(s)) {
				hex = s.toUpperCase(Locale.ENGLISH);
			}
		}
		// The length counts bytes, half the hex digits: 9F02 with 12 digits gives 9F0206.
		return hex == null ? null : tag + toHex(hex.length() / 2) + hex;
	}

	// "12.5" with 2 decimals -> "000000001250": twelve digits, the last ones after the decimal point
	private static String amountDigits(String amount, int decimals) {
		// With 2 decimals, at most 10 integer digits and at most 2 decimals are accepted;
		// "12.345", "12." and "1,00" all give null.
		if (!amount.matches(decimals == 0 ? "\\d{1,12}" : "\\d{1," + (12 - decimals) + "}(\\.\\d{1," + decimals + "})?")) {
			return null;
		}
		// The added "." makes a bare integer split into one part: "5" gives [5], "12.5" gives [12,
		// 5].
		String[] parts = (amount + ".").split("\\.");
		// The fraction is zero-padded and then cut: "5" with 2 decimals gives 50.
		String fraction = (parts.length > 1 ? parts[1] : "") + "000";
		// With 0 decimals the fraction is empty and all twelve digits are the integer: 1500 gives
		// 000000001500.
		return String.format("%0" + (12 - decimals) + "d", Long.parseLong(parts[0])) + fraction.substring(0, decimals);
	}

	// an amount under its tag, with the decimals of its currency
	private static String amountTag(Object amount, String tag, int decimals) {
		String digits = amountDigits(String.valueOf(amount), decimals);
		return digits == null ? null : tag + toHex(digits.length() / 2) + digits;
	}

	/**
	 * 9F02 amount, 9F03 cashback, 5F2A currency and 9C type, each when given; null on bad input.
	 * The amounts take their currency's decimals, two when it is not known.
	 */
	static String encodeAmount(Object amount, Object cashback, Object currencyCode, Object transactionType) {
		String tlv = "";
		// Codes are looked up as four digits, so 840 and "840" both find 0840 (two decimals), and
		// 392 finds no decimals.
		Integer decimals = PaymentHandler.currencyDecimals.get(String.format("%4s", currencyCode).replace(' ', '0'));
		int places = decimals == null ? 2 : decimals;
		// An absent part adds nothing, while a part that fails to encode is null and fails the
		// whole result.
		String[] parts = {
				amount == null ? "" : amountTag(amount, "9F02", places),
				cashback == null ? "" : amountTag(cashback, "9F03", places),
				currencyCode == null ? "" : String.valueOf(currencyCode).matches("\\d{1,4}")
						? encodeTag(String.format("%04d", Integer.parseInt(String.valueOf(currencyCode))), "5F2A") : null,
				transactionType == null ? "" : encodeTag(transactionType, "9C")};
		for (String part : parts) {
			if (part == null) {
				return null;
			}
			tlv += part;
		}
		return tlv;
	}

	/** The four encryption settings in one DF8220 block, one byte each (00 when absent). */
	static String toEncryptionSettingsTlv(Object method, Object keySource, Object paddingMethod, Object macLength) {
		String block = "";
		for (Object setting : new Object[] {method, keySource, paddingMethod, macLength}) {
			int value;
			if (setting == null) {
				value = 0;
			} else if (setting instanceof Enum) {
				value = ((Enum<?>) setting).ordinal();
			} else if (setting instanceof Integer) {
				value = (Integer) setting;
			} else if (setting instanceof String && ((String) setting).matches("\\d{1,3}")) {
				value = Integer.parseInt((String) setting);
			} else {
				return null;
			}
			// A value above 0xFF does not fit its one byte and fails the block.
			if (value > 0xFF) {
				return null;
			}
			block += String.format("%02X", value);
		}
		// The block is always four bytes, so it reads DF822004 followed by eight digits.
		return "DF8220" + toHex(block.length() / 2) + block;
	}

	/** The encrypted working key under DF5C, and its check value under DF8257 when given. */
	static String toWorkingKeyTlv(Object encWorkingKey, Object kcv) {
		String key = encodeTag(encWorkingKey, "DF5C");
		// A check value that cannot be encoded fails the whole result, as a bad key does.
		String check = kcv == null ? "" : encodeTag(kcv, "DF8257");
		return key == null || check == null ? null : key + check;
	}

	/** Splits the items (status DE left out) into records; a tag seen again starts the next record. */
	static List<DeviceEvent> toApplicationEntries(List<TlvEntry> list) {
		List<DeviceEvent> entries = new ArrayList<DeviceEvent>();
		DeviceEvent current = null;
		for (TlvEntry entry : list) {
			if (entry.tag.equals("DE")) {
				continue;
			}
			// A repeated tag opens a new record: 9F06, 50, 9F06, 50 gives two records.
			if (current == null || current.tags.containsKey(entry.tag)) {
				current = new DeviceEvent();
				entries.add(current);
			}
			current.tags.put(entry.tag, entry.value);
		}
		return entries;
	}

	static Hashtable<String, String> toTagTable(List<TlvEntry> list) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		for (TlvEntry entry : list) {
			if (!entry.tag.equals("DE")) {
				table.put(entry.tag, entry.value);
			}
		}
		return table;
	}

	/** The data to transfer as hex: bytes as they are, anything else by its text; null for none. */
	static String loadPayload(Object source, Class<byte[]> type) {
		if (source == null) {
			return null;
		}
		// Non-byte sources go by toString() as they are, with no hex check.
		return type.isInstance(source) ? toHex((byte[]) source) : source.toString();
	}
}
