/*
 * Gives every protocol message a named two-byte id, each built by id from a kind byte and a code
 * byte and held as a shared static array. The groups are host commands, the ids COMMAND_STATUS can
 * name, the DF59 request codes, and the reader's reports with their acknowledgements. The same
 * code byte recurs across kinds, so both bytes must be compared. Some names are aliases that point
 * at the very same array as another constant.
 */
package com.bbpos.bridge;

/**
 * Two-byte command ids of the reader protocol. The first byte tells the kind: 0x01 a command the
 * host sends, 0x02 a report the reader sends, 0x03 the host's acknowledgement of that report (same
 * second byte), 0x04 a request code carried under DF59 of SET_PARAMETER. COMMAND_STATUS names the
 * command it answers by its own id.
 */
final class CommandCode {
	/**
	 * Builds one id by narrowing the int arguments to bytes. Every code here is at most 0x48, so
	 * each keeps its written value; a code above 0x7F would become a negative byte with the same
	 * bit pattern.
	 */
	private static byte[] id(int kind, int code) {
		return new byte[] {(byte) kind, (byte) code};
	}

	// sent by the host
	static final byte[] AUDIO_START = id(1, 0x01);
	/**
	 * Host codes run without gaps from 0x01 at AUDIO_START to 0x21 at TRANSFER_FINISH_DATA, so a
	 * new host command takes the next free code, remembering that 0x22 is already used by
	 * NAME_LIST_COMMAND below.
	 */
	static final byte[] STATUS = id(1, 0x02);
	static final byte[] STATUS_QUERY = id(1, 0x03);
	static final byte[] GET_DEVICE_INFO = id(1, 0x04);
	static final byte[] CHECK_CARD = id(1, 0x05);
	static final byte[] START_CARD_CHECK = id(1, 0x06);
	static final byte[] START_MULTI_CARD_CHECK = id(1, 0x07);
	static final byte[] START_CARD_LIST_CHECK = id(1, 0x08);
	static final byte[] SWIPE_CHECK = id(1, 0x09);
	static final byte[] CANCEL_OPERATION = id(1, 0x0A);
	static final byte[] CANCEL = id(1, 0x0B);
	static final byte[] START_TRANSACTION = id(1, 0x0C);
	static final byte[] DEFERRED_DATA = id(1, 0x0D);
	static final byte[] SET_AMOUNT = id(1, 0x0E);
	static final byte[] SET_PARAMETER = id(1, 0x0F);
	static final byte[] PIN = id(1, 0x10);
	static final byte[] PIN_ENTRY = id(1, 0x11);
	static final byte[] INTEGER_VALUE = id(1, 0x12);
	static final byte[] ENABLE = id(1, 0x13);
	static final byte[] OPTION = id(1, 0x14);
	static final byte[] HEX_DATA = id(1, 0x15);
	static final byte[] CUSTOM = id(1, 0x16);
	static final byte[] SERIAL_NUMBER = id(1, 0x17);
	static final byte[] SOUND = id(1, 0x18);
	static final byte[] ENCRYPT_DATA = id(1, 0x19);
	static final byte[] APDU = id(1, 0x1A);
	static final byte[] SEND_DATA = id(1, 0x1B);
	static final byte[] ONLINE_DATA = id(1, 0x1C);
	static final byte[] REPRINT = id(1, 0x1D);
	static final byte[] UPDATE_FIRMWARE = id(1, 0x1E);
	/**
	 * These three are numbered in the order start, continue, finish, the same order the reader's
	 * TRANSFER_START, TRANSFER_CONTINUE and TRANSFER_FINISH reports follow at 0x40 to 0x42.
	 */
	static final byte[] TRANSFER_START_DATA = id(1, 0x1F);
	static final byte[] TRANSFER_CONTINUE_DATA = id(1, 0x20);
	static final byte[] TRANSFER_FINISH_DATA = id(1, 0x21);

	// commands named by COMMAND_STATUS
	static final byte[] CHECK_CARD_COMMAND = CHECK_CARD;
	/**
	 * These four aliases are the very same array objects as the host commands they name, so ==
	 * holds between them; ids built by separate id calls, or the bytes of a received frame, need
	 * Arrays.equals.
	 */
	static final byte[] INPUT_COMMAND = INTEGER_VALUE;
	static final byte[] PIN_COMMAND = PIN;
	static final byte[] PIN_ENTRY_COMMAND = PIN_ENTRY;
	static final byte[] TOGGLE_COMMAND = ENABLE;
	/**
	 * Unlike the aliases above, this one has its own id: code 0x22 of the host kind, with no host
	 * command constant beside it.
	 */
	static final byte[] NAME_LIST_COMMAND = id(1, 0x22);

	// request codes under DF59
	static final byte[] CANCEL_REQUEST = id(4, 0x01);
	/**
	 * Their code bytes 0x01 to 0x04 repeat those of AUDIO_START to GET_DEVICE_INFO and of
	 * DEVICE_INFO to VALUE_NOTIFY, so only the kind byte 0x04 keeps a request apart from those
	 * ids.
	 */
	static final byte[] CONFIRM_REQUEST = id(4, 0x02);
	static final byte[] DISPLAY_REQUEST = id(4, 0x03);
	static final byte[] SELECT_REQUEST = id(4, 0x04);

	// sent by the reader; the *_ACK of each is the host's answer
	static final byte[] DEVICE_INFO = id(2, 0x01);
	/**
	 * Each acknowledgement uses kind 3 and the same code as the report above it, so DISCONNECT (02
	 * 02) is answered by DISCONNECT_ACK (03 02); a report with no *_ACK line, such as
	 * CHECK_CARD_RESPONSE, has no acknowledgement id here.
	 */
	static final byte[] DISCONNECT = id(2, 0x02);
	static final byte[] DISCONNECT_ACK = id(3, 0x02);
	static final byte[] DISPLAY_TEXT = id(2, 0x03);
	static final byte[] DISPLAY_TEXT_ACK = id(3, 0x03);
	static final byte[] VALUE_NOTIFY = id(2, 0x04);
	static final byte[] VALUE_NOTIFY_ACK = id(3, 0x04);
	/**
	 * Code 0x05 is also CHECK_CARD's code; the two ids differ only in the first byte, 0x02 against
	 * 0x01.
	 */
	static final byte[] CHECK_CARD_RESPONSE = id(2, 0x05);
	static final byte[] CARD_RESULT = id(2, 0x06);
	static final byte[] CARD_RESULT_ACK = id(3, 0x06);
	static final byte[] CARD_MODE_NOTIFY = id(2, 0x07);
	static final byte[] CARD_MODE_NOTIFY_ACK = id(3, 0x07);
	static final byte[] PIN_ENTRY_RESPONSE = id(2, 0x08);
	static final byte[] PIN_RESULT = id(2, 0x09);
	static final byte[] PIN_RESULT_ACK = id(3, 0x09);
	static final byte[] PIN_RESULT_EXT = id(2, 0x0A);
	static final byte[] PIN_RESULT_EXT_ACK = id(3, 0x0A);
	static final byte[] ENCRYPT_RESPONSE = id(2, 0x0B);
	static final byte[] ENCRYPT_RESULT = id(2, 0x0C);
	static final byte[] ENCRYPT_RESULT_ACK = id(3, 0x0C);
	static final byte[] EVENT_NOTIFY = id(2, 0x0D);
	static final byte[] EVENT_NOTIFY_ACK = id(3, 0x0D);
	static final byte[] SILENT_REPORT = id(2, 0x0E);
	static final byte[] INPUT_CHECK_RESPONSE = id(2, 0x0F);
	static final byte[] DEFERRAL_NOTIFY = id(2, 0x10);
	static final byte[] DEFERRAL_NOTIFY_ACK = id(3, 0x10);
	static final byte[] COMMAND_RESPONSE = id(2, 0x11);
	static final byte[] NAME_LIST = id(2, 0x12);
	static final byte[] NAME_LIST_ACK = id(3, 0x12);
	static final byte[] NAME_LIST_STATUS = id(2, 0x13);
	static final byte[] PIN_SOURCE_NOTIFY = id(2, 0x14);
	static final byte[] PIN_SOURCE_NOTIFY_ACK = id(3, 0x14);
	static final byte[] PIN_SOURCE_STATUS = id(2, 0x15);
	static final byte[] STATUS_REPORT = id(2, 0x16);
	static final byte[] STATUS_REPORT_ACK = id(3, 0x16);
	static final byte[] STATUS_QUERY_RESPONSE = id(2, 0x17);
	static final byte[] TRANSACTION_RESULT = id(2, 0x18);
	static final byte[] TRANSACTION_RESULT_ACK = id(3, 0x18);
	static final byte[] CARD_NOTIFY = id(2, 0x19);
	static final byte[] CARD_NOTIFY_ACK = id(3, 0x19);
	static final byte[] CARD_NOTIFY_STATUS = id(2, 0x1A);
	static final byte[] MSR_REQUEST_RESPONSE = id(2, 0x1B);
	static final byte[] MSR_DATA = id(2, 0x1C);
	static final byte[] MSR_DATA_ACK = id(3, 0x1C);
	static final byte[] RAW_DATA_REPORT = id(2, 0x1D);
	static final byte[] RAW_DATA_REPORT_ACK = id(3, 0x1D);
	static final byte[] RAW_DATA_STATUS = id(2, 0x1E);
	static final byte[] KSN_INFO = id(2, 0x1F);
	static final byte[] ATR_RESPONSE = id(2, 0x20);
	static final byte[] POWER_RESPONSE = id(2, 0x21);
	static final byte[] APDU_RESPONSE = id(2, 0x22);
	static final byte[] TAG_READ_RESPONSE = id(2, 0x23);
	static final byte[] TAG_WRITE_RESPONSE = id(2, 0x24);
	static final byte[] PIN_BLOCK_RESPONSE = id(2, 0x25);
	static final byte[] CHALLENGE_RESPONSE = id(2, 0x26);
	static final byte[] SESSION_RESPONSE = id(2, 0x27);
	static final byte[] SESSION_RESPONSE_ACK = id(3, 0x27);
	static final byte[] TOGGLE_RESPONSE = id(2, 0x28);
	static final byte[] AMOUNT_RESULT = id(2, 0x29);
	static final byte[] AMOUNT_RESULT_ACK = id(3, 0x29);
	static final byte[] PHONE_ENTRY_RESPONSE = id(2, 0x2A);
	static final byte[] PHONE_ENTRY_RESULT = id(2, 0x2B);
	static final byte[] PHONE_ENTRY_RESULT_ACK = id(3, 0x2B);
	/**
	 * The ids its answers can carry are the six in the COMMAND_STATUS group above: five share
	 * their arrays with host commands, and NAME_LIST_COMMAND has an id of its own.
	 */
	static final byte[] COMMAND_STATUS = id(2, 0x2C);
	static final byte[] KEY_EXCHANGE_RESPONSE = id(2, 0x2D);
	static final byte[] FIRMWARE_RESPONSE = id(2, 0x2E);
	static final byte[] PRINT_STATUS = id(2, 0x2F);
	static final byte[] UPDATE_PROGRESS = id(2, 0x30);
	static final byte[] UPDATE_PROGRESS_ACK = id(3, 0x30);
	static final byte[] UPDATE_STATUS = id(2, 0x31);
	static final byte[] PRINT_RESULT = id(2, 0x32);
	static final byte[] PRINT_RESULT_ACK = id(3, 0x32);
	static final byte[] SWITCH_RESULT = id(2, 0x33);
	static final byte[] SWITCH_RESULT_ACK = id(3, 0x33);
	static final byte[] PLUG_STATUS = id(2, 0x34);
	static final byte[] PLUG_RESULT = id(2, 0x35);
	static final byte[] PLUG_RESULT_ACK = id(3, 0x35);
	static final byte[] LIST_STATUS = id(2, 0x36);
	static final byte[] LIST_ENTRY = id(2, 0x37);
	static final byte[] LIST_ENTRY_ACK = id(3, 0x37);
	static final byte[] OTHER_LIST_STATUS = id(2, 0x38);
	static final byte[] OTHER_LIST_ENTRY = id(2, 0x39);
	static final byte[] OTHER_LIST_ENTRY_ACK = id(3, 0x39);
	static final byte[] ENTRY_LIST_RESPONSE = id(2, 0x3A);
	static final byte[] APPLICATION_RESPONSE = id(2, 0x3B);
	static final byte[] VERSION_RESPONSE = id(2, 0x3C);
	static final byte[] MODE_RESPONSE = id(2, 0x3D);
	static final byte[] TAG_TABLE_RESPONSE = id(2, 0x3E);
	static final byte[] TLV_STRING_RESPONSE = id(2, 0x3F);
	static final byte[] TRANSFER_START = id(2, 0x40);
	static final byte[] TRANSFER_CONTINUE = id(2, 0x41);
	static final byte[] TRANSFER_FINISH = id(2, 0x42);
	static final byte[] TRANSFER_DONE = id(2, 0x43);
	static final byte[] STATE_RESPONSE = id(2, 0x44);
	static final byte[] PING = id(2, 0x45);
	static final byte[] SELF_TEST_REPORT = id(2, 0x46);
	static final byte[] SELF_TEST_RESULT = id(2, 0x47);
	static final byte[] SELF_TEST_RESULT_ACK = id(3, 0x47);
	/**
	 * The last reader code in use is 0x48. A new report takes 0x49 onward, and if it is to be
	 * acknowledged it also needs a kind 3 id with the same code.
	 */
	static final byte[] CONTINUATION = id(2, 0x48);
}
