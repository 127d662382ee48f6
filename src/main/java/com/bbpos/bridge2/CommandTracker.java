package com.bbpos.bridge2;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Decodes the reader's local-mode data frames (TLV, as the reader protocol writes it) and turns
 * each into the controller's handler or notification for it.
 */
final class CommandTracker {
	private final DeviceController controller;
	private int current = -1;
	private ArrayList<String> labels = new ArrayList<String>();
	private String encrypted = "";

	CommandTracker(DeviceController controller) {
		this.controller = controller;
	}

	/** Called before each command: the next frame starts a new answer. */
	void clear() {
		current = -1;
	}

	int currentCommand() {
		return current;
	}

	void handle(DeviceCommand command) {
		// The byte is sign-extended, so 0x86 reads back as -122. The switch below masks with 0xFF.
		current = command.getCommand();
		StringBuilder hex = new StringBuilder();
		for (byte b : command.getData()) {
			hex.append(String.format("%02X", b));
		}
		String tlv = hex.toString();
		Hashtable<String, String> tags = DataParser.parse(tlv);
		// Success only when tag DE is exactly "00"; a missing DE counts as failure.
		boolean success = "00".equals(tags.get("DE"));
		switch (command.getCommand() & 0xFF) {
		case 0x08:	// status
		case 0x28:	// status information, which SDK mode answers as the status
			controller.notifyText(tags.get("DF3B"));
			break;
		case 0x26:	// key information: the reader's KSNs, under the names SDK mode gives them
			Hashtable<String, String> keys = new Hashtable<String, String>();
			keys.put("pinKsn", value(tags, "DF05"));
			keys.put("emvKsn", value(tags, "DF06"));
			keys.put("trackKsn", value(tags, "DF07"));
			controller.notifyResultTags(keys);
			break;
		case 0x7E:	// device information
			Hashtable<String, String> info = new Hashtable<String, String>();
			info.put("productID", value(tags, "D3"));
			info.put("firmwareVersion", text(value(tags, "D7")));
			info.put("batteryLevel", text(value(tags, "DF8239")));
			info.put("ksn", value(tags, "DF05"));
			controller.notifyResultTags(info);
			break;
		case 0x7B:	// the card shown: 01 chip, 02 swipe, 03 tap
			String kind = value(tags, "DF50");
			// Any kind other than "01" or "02", including an absent DF50, is reported as a tap.
			if (kind.equals("02")) {
				controller.notifyEventWithTags(PosTypes.EventCode.MCR, tags);
				controller.notifyMaskedPan(true, tlv);
			} else {
				controller.notifyEventCode(kind.equals("01") ? PosTypes.EventCode.ICC : PosTypes.EventCode.TAP_CARD_DETECTED);
			}
			break;
		case 0x04:	// abort
			if (success) {
				controller.notifyRequestCancelled();
			} else {
				controller.notifyRequestFailed();
			}
			break;
		case 0x05:	// the reader asks for the amount
			controller.resetTransaction();
			break;
		case 0x06:	// one application label; an empty one ends the list
			String label = value(tags, "DF7F");
			if (label.isEmpty()) {
				// The listener keeps the finished list; a fresh one starts for the next.
				controller.notifyLabels(labels);
				labels = new ArrayList<String>();
			} else {
				labels.add(text(label));
			}
			break;
		case 0x0A:	// PIN entry on the phone
			controller.notifyAwaitCard();
			break;
		case 0x1B:	// online request, batch or reversal data
			if (tags.containsKey("DFDF02")) {
				controller.notifyOnlineRequest(tags.get("DFDF02"));
			}
			if (tags.containsKey("DFDF45")) {
				controller.notifyBatchData(tags.get("DFDF45"));
			}
			if (tags.containsKey("DFDF46")) {
				controller.notifyReversalData(tags.get("DFDF46"));
			}
			break;
		case 0x76:	// answer to a command-table entry (21), or to an extra command or script data
			if ("21".equals(tags.get("DF2E"))) {
				controller.onResponse(value(tags, "DF2C"));
			} else {
				controller.onExtraResponse(value(tags, "DF2C"));
			}
			break;
		case 0x86:	// transaction outcome
			// DF2A must be present; an empty value makes parseInt throw NumberFormatException.
			int outcome = Integer.parseInt(value(tags, "DF2A"), 16);
			// The reader's 0x14 maps to ICC_CARD_REMOVED. Codes 0 to 13 map by ordinal, so 0x02
			// gives DECLINED, and any other code is ignored.
			if (outcome == 0x14) {
				controller.notifyCardData(PosTypes.CardData.ICC_CARD_REMOVED, tags);
			} else if (outcome <= PosTypes.CardData.APPLICATION_BLOCKED.ordinal()) {
				controller.notifyCardData(PosTypes.CardData.values()[outcome], tags);
			}
			break;
		case 0x78:	// APDU answer
			if (success) {
				controller.notifyStatus(true, value(tags, "DF15"), Integer.parseInt(value(tags, "DF43"), 16));
			} else {
				controller.notifyStatus(false, "", 0);
			}
			break;
		case 0x42:	// one encrypted block; the next is sent until the last
			if (!success) {
				controller.notifyBooleanTags(false, tags);
				break;
			}
			int block = Integer.parseInt(value(tags, "DF8222"), 16);
			// Block 1 starts the data afresh; later blocks append to it.
			encrypted = (block == 1 ? "" : encrypted) + value(tags, "DF1F");
			// While the block number is below the count in DF8223, the next block is requested.
			if (block < Integer.parseInt(value(tags, "DF8223"), 16)) {
				controller.sendDataChunk(null);
			} else {
				Hashtable<String, String> result = new Hashtable<String, String>();
				result.put("encData", encrypted);
				result.put("ksn", value(tags, "DF06"));
				controller.notifyBooleanTags(true, result);
			}
			break;
		case 0x2C:	// mask PAN set
			controller.notifyToggle(success);
			break;
		default:
			break;
		}
	}

	private static String value(Hashtable<String, String> tags, String tag) {
		// An absent tag gives "" so callers can compare or test emptiness without a null check.
		return tags.containsKey(tag) ? tags.get(tag) : "";
	}

	private static String text(String hex) {
		byte[] bytes = HexUtil.toBytes(hex);
		// This decodes with the platform default charset.
		return new String(bytes);
	}
}
