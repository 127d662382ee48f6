/*
 * Links an app-side PaymentHandler to a card reader over one shared CommandChannel, in both
 * directions. Incoming frames enter at handleFrame, which checks length, checksum, battery status
 * and result code, then hands good payloads to handleResponse. That method decodes the TLV
 * payload, matches the command id, answers most device messages with an acknowledgement carrying 0
 * or 12, and turns the fields into callback calls. Outgoing requests encode their fields as TLV
 * hex, store the ApduCommand in lastCommand with retryCount at 0 and send it, so a bad reply can
 * trigger resendLastCommand. Key exchange (loadTagTable, sendKeyParts, sendNextDataPart) and
 * firmware transfer (sendRaw, sendFirmwareBlock) advance one message per device reply through the
 * shared static fields.
 */
package com.bbpos.bridge;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import com.bbpos.bbdevice.ota.BBDeviceOTAController;
import com.bbpos.bridge.PaymentHandler.AudioPath;
import com.bbpos.bridge.PaymentHandler.CardEntryMode;
import com.bbpos.bridge.PaymentHandler.CardType;
import com.bbpos.bridge.PaymentHandler.DisplayMessage;
import com.bbpos.bridge.PaymentHandler.ErrorCode;
import com.bbpos.bridge.PaymentHandler.PhoneEntryStatus;
import com.bbpos.bridge.PaymentHandler.PinEntrySource;
import com.bbpos.bridge.PaymentHandler.PinResult;
import com.bbpos.bridge.PaymentHandler.PrintStatus;
import com.bbpos.bridge.PaymentHandler.TagStatus;
import com.bbpos.bridge.PaymentHandler.TestItem;
import com.bbpos.bridge.PaymentHandler.TestResult;
import com.bbpos.bridge.PaymentHandler.TransactionOutcome;
import com.bbpos.device.EmvController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Drives every outgoing device command through one shared static link. Each send path stores its
 * command in lastCommand and zeroes retryCount so resendLastCommand can resend that exact
 * command.
 *
 * Sends commands to the reader, either through PaymentHandler.delegate when one is set or as
 * ApduCommand frames on the shared CommandChannel. All state is static, so every instance shares
 * it.
 *
 * Every operation returns at once and does its work on a new thread, reporting only through
 * callback. Each one checks in the same order: a null link gives COMM_LINK_UNINITIALIZED, a
 * callback that is not ready gives onNotReady, an audio link may be woken, a delegate takes over
 * if present, and otherwise a payload is built and sent. All state lives in static fields shared
 * by every instance.
 */
final class CommandSender
{
	/**
	 * Every constructor call overwrites this, so the handler of the most recently built instance
	 * receives all reports, including those raised by the static methods and by replies to
	 * commands an earlier instance sent.
	 */
	private static PaymentHandler callback;
	/**
	 * Built once by startSession and cleared only by endSession. The request methods report
	 * COMM_LINK_UNINITIALIZED when it is null, but sendPacket and the reply branches that send
	 * from handleResponse use it without that check.
	 */
	private static CommandChannel link;				// the link to send packet
	/**
	 * The most recent command sent; resendLastCommand resends copies of it, so each new send must
	 * replace it before sending.
	 */
	private static ApduCommand lastCommand;			// the packet lastly sent
	/**
	 * Counts the resends made for the current lastCommand. resendLastCommand resends only while
	 * this is below 2, so one command goes out at most three times in all. Every new send sets it
	 * back to 0, which is what lets the next command be retried again.
	 */
	private static int retryCount;
	private static int[] codeTable;					// the keys under which key exchange responses are stored, by keyIndex
	/**
	 * Holds the first field of each tag table entry, in sorted key order, so index i matches
	 * codeTable[i]. sendKeyParts sends it under DF2E, and type "15" is the one type allowed to
	 * carry extra data parts.
	 */
	private static String[] entryTypes;
	/**
	 * Holds the second field of each entry. loadTagTable accepts it only when it is exactly 14
	 * characters long, and sendKeyParts sends it under DF4F, so it counts as 7 bytes in that
	 * field's length.
	 */
	private static String[] entryKeys;
	private static String[] entryCommands;			// the key exchange commands
	/**
	 * Holds the hex strings that follow the third field of the type "15" entry. sendNextDataPart
	 * sends them one per message after every entry has been answered. The field is null when the
	 * table has no such entry, and sendOnlineData also sets it to null.
	 */
	private static String[] dataParts;
	private static int dataPartsKey;				// the key of the type "15" entry that carries dataParts
	/**
	 * keyIndex picks matching entries from entryTypes, entryKeys and entryCommands, so it must be in
	 * range for all three arrays. dataIndex is the next entry of dataParts to send.
	 */
	private static int keyIndex, dataIndex;
	private static Hashtable<Integer, String> messageTable;	// the responses collected during key exchange
	/**
	 * Holds the whole image handed to sendRaw. sendFirmwareBlock cuts it into 512-byte blocks by
	 * sequence number, so it must be set before any block is sent.
	 */
	private static byte[] firmwareData;
	private static List<String> responseList = new ArrayList<String>();	// the entries collected from list responses
	// battery voltage steps, lowest to highest
	private static final double[] BATTERY_VOLTAGES = {3.397, 3.442, 3.475, 3.5, 3.518, 3.534, 3.546, 3.555, 3.565, 3.573, 3.579, 3.584,
			3.588, 3.596, 3.601, 3.605, 3.609, 3.613, 3.618, 3.621, 3.626, 3.629, 3.634, 3.637, 3.641, 3.644, 3.648,
			3.651, 3.654, 3.657, 3.661, 3.663, 3.665, 3.669, 3.672, 3.675, 3.678, 3.681, 3.684, 3.688, 3.692, 3.695,
			3.698, 3.702, 3.706, 3.71, 3.714, 3.717, 3.721, 3.726, 3.73, 3.734, 3.738, 3.743, 3.748, 3.753, 3.758,
			3.763, 3.768, 3.773, 3.778, 3.784, 3.787, 3.795, 3.801, 3.806, 3.812, 3.819, 3.823, 3.83, 3.837, 3.843,
			3.85, 3.856, 3.862, 3.869, 3.877, 3.884, 3.889, 3.899, 3.907, 3.914, 3.922, 3.932, 3.94, 3.948, 3.955,
			3.966, 3.975, 3.982, 3.993, 4.002, 4.011, 4.022, 4.033, 4.043, 4.054, 4.066, 4.077, 4.092, 4.11};
	
	protected static String extraText = "";
	protected static String statusText = "";
	protected static String firmwareVersion = "";	// the firmware version of the device in use
	protected static boolean awaitingReply = false;
	protected static boolean authenticated = false;	// when true, device information goes to the OTA controller
	/**
	 * Latches after the first LOW report, so the app hears of a low battery only once per run of
	 * low frames. A frame with normal status clears it again. A critically low frame neither sets
	 * nor clears it.
	 */
	protected static boolean lowBatteryNotified = false;
	private static boolean active = false;			// true while key exchange responses are collected into messageTable
	private static boolean awaitingAmount = false;  // when true, card results report only the PAN
	private static boolean deferralEnabled = false; // set when the deferral notice arrives and no deferred data is waiting
	private static String deferredData = "";		// the data sent when the deferral notice arrives
	private static String lastMessage = "";
	private static boolean busy = false;
	private static boolean cancelRequested = false;
	private static boolean stateFlag = false;
	/**
	 * Both device info requests set this to false right after their command is sent.
	 */
	protected static boolean deviceInfoReady = false;
	/**
	 * Tells the two device info requests apart: getDeviceInfo leaves this false and
	 * getDeviceInfoAlternate sets it to true. Both are written after the send.
	 */
	protected static boolean deviceInfoAlternate = false;
	private static boolean commandPending = false;
	/**
	 * startSound and startSwipeCheck set this to true, and stopSound sets it to false, on the
	 * direct path only. The delegate paths leave it alone.
	 */
	private static boolean soundActive = false;

	/**
	 * Replaces the shared static callback. Building a second instance therefore redirects every
	 * report, including the replies to commands that the first instance sent.
	 */
	protected CommandSender(PaymentHandler callback)
	{
		CommandSender.callback = callback;
	}
	
	/**
	 * Builds the link only when none exists. A second call while a session is open is ignored
	 * without any report, and the sockets, streams and config passed with it are not used.
	 * endSession must run first before a session of another type can start.
	 */
	protected final void startSession(PaymentHandler.AudioPath sessionType, BluetoothSocket btSocket, BluetoothGatt bleGatt, BluetoothGattCharacteristic bleCharRX, Config config, boolean enabled, Object txChar, Hashtable<String, String> vk, InputStream is, OutputStream os)
	{
		if (link == null)
		{
			link = new CommandChannel(callback, this, sessionType, btSocket, bleGatt, bleCharRX, config, enabled, txChar, vk, is, os);
		}
	}
	
	/**
	 * Stops the link but keeps the reference. Until endSession clears it, startSession still sees
	 * a link and will not build a new one.
	 */
	protected static void stopSession()
	{
		if (link != null)
		{
			link.stop();
		}
	}
	
	/**
	 * Closes and forgets the link only when the caller names the session type it was opened with.
	 * A mismatch leaves the link open and reports INVALID_FUNCTION_IN_CURRENT_MODE. With no link,
	 * the method does nothing and reports nothing.
	 */
	protected static void endSession(PaymentHandler.AudioPath sessionType)
	{
		if (link != null)
		{
			if (sessionType == link.getSessionType())
			{
				if (link != null)
				{
					link.close();
					// Clearing the reference is what lets the next startSession build a fresh
					// link, and it makes the request methods report COMM_LINK_UNINITIALIZED until
					// then.
					link = null;
				}
			}
			else
			{
				callback.onError(PaymentHandler.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
			}
		}
	}

	/**
	 * Reports NONE when no link is open, so callers can compare session types without a null
	 * check.
	 */
	protected static PaymentHandler.AudioPath getSessionType()
	{
		return (link != null) ? link.getSessionType() : PaymentHandler.AudioPath.NONE;
	}
	
	// Frame: 3 header bytes, 2-byte big-endian payload length, payload, 1 checksum byte.
	protected final void handleFrame(byte[] frame, boolean lastChunk)
	{
		// The 5 bytes before the payload must exist before the length at indices 3 and 4 can be
		// read; anything shorter goes to resendLastCommand with 15, as a failed checksum does.
		if (frame.length > 5)
		{
			// Reads the payload length as a 16-bit big-endian value from bytes 3 and 4. For
			// example, bytes 01 2C give 300, so the frame must be at least 306 bytes long to pass
			// the next check.
			int payloadLength = ((frame[3] & 0xFF) << 8) | frame[4] & 0xFF;
			
			// Requires the 5 header bytes, the payload and one checksum byte. Bytes past the
			// checksum are not compared or rejected here.
			if (frame.length >= (6 + payloadLength))
			{
				// This copy holds exactly the bytes the checksum covers, so its length is also the
				// index of the checksum byte in frame.
				byte[] headerAndPayload = new byte[5 + payloadLength];
				System.arraycopy(frame, 0, headerAndPayload, 0, headerAndPayload.length);
				
				// The checksum covers header and payload only and is compared with the byte right
				// after them. For length 4, that is frame[9].
				if (Checksum.compute(headerAndPayload) == frame[headerAndPayload.length])
				{
					// The whole frame, checksum byte included, is handed to ApduCommand for
					// parsing, not just the copied part.
					ApduCommand response = new ApduCommand(frame);
					// lastCommand is cleared only when the reply is not a continuation and
					// lastChunk is false. After that, resendLastCommand has nothing left to
					// resend, and the PING branch reports the ping to the app instead of repeating
					// a command. A continuation reply, or a chunk with lastChunk true, keeps it.
					if (!Arrays.equals(response.getCommandId(), CommandCode.CONTINUATION) &&
						!lastChunk)
					{
						lastCommand = null;
					}
					
					// Status 1 is reported once through the latch, and the frame then goes on to
					// the result code checks below as usual.
					if (response.getBatteryStatus() == 1)
					{
						if (!lowBatteryNotified)
						{
							callback.onBatteryLow(PaymentHandler.BatteryLevel.LOW);
							lowBatteryNotified = true;
						}
					}
					else if (response.getBatteryStatus() == 2)
					{
						// Status 2 is reported on every such frame because the latch is not used
						// for it. The return then drops the frame, so its result code and payload
						// are never looked at.
						callback.onBatteryLow(PaymentHandler.BatteryLevel.CRITICALLY_LOW);
						return;
					}
					else
					{
						lowBatteryNotified = false;
					}
					
					// Result 0 means success and carries a payload for handleResponse. Result 15
					// asks for the last command again, with error byte 0. Results 13, 12 and 11
					// become app errors. Any other code is dropped without a report or a resend.
					if (response.getResultCode() == 0)
					{
						handleResponse(response, lastChunk);
					}
					else if (response.getResultCode() == 15)
					{
						// Error byte 0 makes resendLastCommand report CRC_ERROR once the two
						// retries are used up.
						resendLastCommand((byte) 0);
					}
					else if (response.getResultCode() == 13)
					{
						callback.onError(PaymentHandler.ErrorCode.CMD_NOT_SUPPORT, "");
					}
					else if (response.getResultCode() == 12)
					{
						callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
					}
					else if (response.getResultCode() == 11)
					{
						callback.onError(PaymentHandler.ErrorCode.DEVICE_BUSY, "");
					}
				}
				else
				{
					// A checksum mismatch resends with error byte 15, which resendLastCommand
					// appends to the resent copy and which also ends in CRC_ERROR after two
					// retries.
					resendLastCommand((byte) 15);
				}
			}
			else
			{
				// The frame is shorter than its own length field claims, so it is treated like a
				// checksum failure.
				resendLastCommand((byte) 15);
			}
		}
		else
		{
			// A frame of 5 bytes or fewer cannot hold a length field, so it is treated like a
			// checksum failure.
			resendLastCommand((byte) 15);
		}
	}

	/**
	 * Dispatches one good payload by its command id. The paused argument arrives as handleFrame's
	 * lastChunk. Many branches still acknowledge to the device when paused is true but skip the
	 * app callback, while branches without that check call back either way. Most device-initiated
	 * messages get an acknowledgement of 0 when accepted or 12 when a field is missing or out of
	 * range.
	 */
	private void handleResponse(ApduCommand command, boolean paused) {
		// Decodes the payload hex into a list of tag entries. The branches below look tags up in
		// this list rather than reading raw bytes, except for the raw data report, the firmware
		// reply and the transfer messages.
		List<TlvEntry> tlvList = TlvDecoder.decode(HexUtil.toHex(command.getData()));

		// The four transfer ids may carry payloads that do not decode, because their branches read
		// command.getData() directly. For any other id, an undecodable payload is handled like a
		// bad frame and resent with error byte 12, which ends in COMM_ERROR after two retries.
		if ((tlvList==null&&!Arrays.equals(command.getCommandId(), CommandCode.TRANSFER_START)&&!Arrays.equals(command.getCommandId(), CommandCode.TRANSFER_CONTINUE)&&!Arrays.equals(command.getCommandId(), CommandCode.TRANSFER_FINISH)&&!Arrays.equals(command.getCommandId(), CommandCode.TRANSFER_DONE))) { // response could not be decoded
			resendLastCommand((byte) 12);
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.DEVICE_INFO)) {		// device information
			// Every lookup reads .value straight away, so TlvDecoder.find must return an entry
			// even for a missing tag. A missing tag then shows up as a null value, which the lines
			// below turn into empty strings.
			String productId = TlvDecoder.find(tlvList, "D3").value;
			String formatId = TlvDecoder.find(tlvList, "D4").value;
			String vendorId = TlvDecoder.find(tlvList, "DF25").value;
			String extraVersion = TlvDecoder.find(tlvList, "DF3A").value;
			String isMsrNotificationSupported = TlvDecoder.find(tlvList, "CD").value;
			String hardwareVersion = TlvDecoder.find(tlvList, "DF12").value;

			String extraBootInfo = TlvDecoder.find(tlvList, "D5").value;
			String bootloaderVersion = TlvDecoder.find(tlvList, "D6").value;
			// Stored in the static field rather than a local because the DISPLAY_TEXT branch
			// compares it with "010000" to decide whether to drop the ENTER_PIN prompt.
			firmwareVersion = TlvDecoder.find(tlvList, "D7").value;
			String uid = TlvDecoder.find(tlvList, "D8").value;
			String rawBatteryLevel = TlvDecoder.find(tlvList, "D9").value;

			String batteryLevel = TlvDecoder.find(tlvList, "DF8239").value;
			String isCharging = TlvDecoder.find(tlvList, "DA").value;
			String isUsbConnected = TlvDecoder.find(tlvList, "DB").value;
			String pinKsn = TlvDecoder.find(tlvList, "DF05").value;
			String emvKsn = TlvDecoder.find(tlvList, "DF06").value;
			String trackKsn = TlvDecoder.find(tlvList, "DF07").value;
			String extraId = TlvDecoder.find(tlvList, "DF08").value;
			String csn = TlvDecoder.find(tlvList, "DF31").value;

			String tpk = TlvDecoder.find(tlvList, "DF0F").value;
			String tak = TlvDecoder.find(tlvList, "DF10").value;
			String aesSessionKey = TlvDecoder.find(tlvList, "DF11").value;
			String nfcSupport = TlvDecoder.find(tlvList, "DF3F").value;
			String trackSupport = TlvDecoder.find(tlvList, "DF40").value;
			String terminalSettingVersion = TlvDecoder.find(tlvList, "DF5E").value;
			String deviceSettingVersion = TlvDecoder.find(tlvList, "DF5D").value;
			productId = productId==null?"":productId;
			// Fields such as this one are decoded from hex to text using the platform default
			// charset. The KSNs, uid and csn are left as hex strings.
			formatId = formatId==null?"":new String(HexUtil.hexToBytes(formatId));
			vendorId = vendorId==null?"":vendorId;
			// Each track flag is one byte of a 3-byte value. For example, "010001" gives track1
			// "true", track2 "false" and track3 "true". A missing tag gives "" rather than
			// "false", and a value shorter than 6 hex digits makes substring throw.
			String track1Supported = trackSupport==null?"":""+trackSupport.substring(0, 2).equals("01");
			String track2Supported = trackSupport==null?"":""+trackSupport.substring(2, 4).equals("01");
			String track3Supported = trackSupport==null?"":""+trackSupport.substring(4, 6).equals("01");
			String nfcSupported = nfcSupport==null?"":""+nfcSupport.substring(0, 2).equals("01");

			String batteryPercentage = "";
			bootloaderVersion = bootloaderVersion==null?"":new String(HexUtil.hexToBytes(bootloaderVersion));
			firmwareVersion = firmwareVersion==null?"":new String(HexUtil.hexToBytes(firmwareVersion));
			// The flag is "true" only when its first byte is 01; any other byte gives "false", and
			// a missing tag gives "".
			isUsbConnected = isUsbConnected==null?"":""+isUsbConnected.substring(0, 2).equals("01");
			isCharging = isCharging==null?"":""+isCharging.substring(0, 2).equals("01");
			// A text battery voltage from DF8239 takes priority. The raw D9 reading is used only
			// when DF8239 is missing or decodes to empty text.
			batteryLevel = batteryLevel==null?"":new String(HexUtil.hexToBytes(batteryLevel));
			if (batteryLevel.equals("")) {
				// Scales the raw hex reading and rounds it to three decimals. For example, "4335"
				// is 17205, and 17205/47*69/5*3/4.096 is about 3699.96. That rounds to 3700, and
				// dividing by 1000 gives "3.7". The division by (double)1000 is what keeps the
				// decimals.
				batteryLevel = rawBatteryLevel==null?"":""+(Math.round((double)Integer.parseInt(rawBatteryLevel, 16)/47*69/5*3/4.096)/(double)1000);
			}
			hardwareVersion = hardwareVersion==null?"":new String(HexUtil.hexToBytes(hardwareVersion));
			pinKsn = pinKsn==null?"":pinKsn;
			trackKsn = trackKsn==null?"":trackKsn;
			emvKsn = emvKsn==null?"":emvKsn;
			csn = csn==null?"":csn;
			uid = uid==null?"":uid;
			terminalSettingVersion = terminalSettingVersion==null?"":new String(HexUtil.hexToBytes(terminalSettingVersion));
			deviceSettingVersion = deviceSettingVersion==null?"":new String(HexUtil.hexToBytes(deviceSettingVersion));
			// An empty voltage leaves batteryPercentage empty. Otherwise the text must parse as a
			// double, and this branch has no catch around the parse.
			if (!batteryLevel.equals("")) {
				double batLevelDouble = Double.parseDouble(batteryLevel);
				int indexOfLevel = 0;
				// The loop stops at the first step that is not below the voltage and keeps the
				// index before it, giving 0 to 100 across the 101 steps. For 3.7, step 42 (3.698)
				// is the last lower one, so the result is "42". Anything at or below 3.442 gives
				// 0, and anything above 4.11 gives 100.
				for (int i=0; i<BATTERY_VOLTAGES.length && batLevelDouble > BATTERY_VOLTAGES[i]; i++) {
					indexOfLevel = i;
				}
				batteryPercentage = String.valueOf(indexOfLevel);
			}

			// Every key is filled, even for a tag that was missing, so the app sees "" rather than
			// an absent key. productId is stored under both "productID" and "productId".
			Hashtable<String, String> info = new Hashtable<String, String>();
			info.put("productID", productId);
			info.put("productId", productId);
			info.put("formatID", formatId);
			info.put("vendorID", vendorId);
			info.put("isSupportedTrack1", track1Supported);
			info.put("isSupportedTrack2", track2Supported);
			info.put("isSupportedTrack3", track3Supported);
			info.put("isSupportedNfc", nfcSupported);
			info.put("batteryPercentage", batteryPercentage);
			info.put("bootloaderVersion", bootloaderVersion);
			info.put("firmwareVersion", firmwareVersion);
			info.put("isUsbConnected", isUsbConnected);
			info.put("isCharging", isCharging);
			info.put("batteryLevel", batteryLevel);
			info.put("hardwareVersion", hardwareVersion);
			info.put("pinKsn", pinKsn);
			info.put("trackKsn", trackKsn);
			info.put("emvKsn", emvKsn);
			info.put("csn", csn);
			info.put("uid", uid);
			info.put("terminalSettingVersion", terminalSettingVersion);
			info.put("deviceSettingVersion", deviceSettingVersion);

			// With authenticated set, the info goes only to the OTA controller and the app
			// callback is skipped. Any Throwable from that call is reported as UNKNOWN.
			if (authenticated) {
				try {
					BBDeviceOTAController.getInstance(null, null).internalFunction2(info);
				} catch (Throwable t) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onReturnDeviceInfo(info);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.DISCONNECT)) {		// device disconnection
			// The disconnect is acknowledged before the app is told, so the device gets its reply
			// even when paused skips the callback.
			sendPacket(CommandCode.DISCONNECT_ACK, (byte) 0);

			if (!paused) {callback.onDisconnected();}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.DISPLAY_TEXT)) {		// text to display
			try {
				String keyCode = TlvDecoder.find(tlvList, "DF0D").value;
				DisplayMessage message;
				// The code in DF0D is parsed as hex, so "1F" selects LAST_PIN_TRY. A missing tag
				// makes parseInt throw, and the catch then acknowledges with 12.
				switch (Integer.parseInt(keyCode, 16)) {
				case 0x01: message = DisplayMessage.AMOUNT; break;
				case 0x02: message = DisplayMessage.AMOUNT_OK_OR_NOT; break;
				case 0x03: message = DisplayMessage.APPROVED; break;
				case 0x04: message = DisplayMessage.CALL_YOUR_BANK; break;
				case 0x05: message = DisplayMessage.CANCEL_OR_ENTER; break;
				case 0x06: message = DisplayMessage.CARD_ERROR; break;
				case 0x07: message = DisplayMessage.DECLINED; break;
				// Code 0x08 is acknowledged and dropped without any app callback.
				case 0x08:
					sendPacket(CommandCode.DISPLAY_TEXT_ACK, (byte) 0);
					return;
				case 0x09:
					// On firmware "010000" the ENTER_PIN prompt is acknowledged and dropped. On
					// other firmware versions it is reported like the rest.
					if (firmwareVersion.equals("010000")) {
						sendPacket(CommandCode.DISPLAY_TEXT_ACK, (byte) 0);
						return;
					}
					message = DisplayMessage.ENTER_PIN;
					break;
				case 0x0A: message = DisplayMessage.INCORRECT_PIN; break;
				case 0x0B: message = DisplayMessage.INSERT_CARD; break;
				case 0x0C: message = DisplayMessage.NOT_ACCEPTED; break;
				case 0x0D: message = DisplayMessage.PIN_OK; break;
				case 0x0E: message = DisplayMessage.PLEASE_WAIT; break;
				case 0x0F: message = DisplayMessage.PROCESSING_ERROR; break;
				case 0x10: message = DisplayMessage.REMOVE_CARD; break;
				case 0x11: message = DisplayMessage.USE_CHIP_READER; break;
				case 0x12: message = DisplayMessage.USE_MAG_STRIPE; break;
				case 0x13: message = DisplayMessage.TRY_AGAIN; break;
				case 0x14: message = DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE; break;
				case 0x15: message = DisplayMessage.TRANSACTION_TERMINATED; break;
				case 0x16: message = DisplayMessage.TRY_ANOTHER_INTERFACE; break;
				case 0x17: message = DisplayMessage.ONLINE_REQUIRED; break;
				case 0x18: message = DisplayMessage.PROCESSING; break;
				case 0x19: message = DisplayMessage.WELCOME; break;
				case 0x1A: message = DisplayMessage.MULTIPLE_CARDS_DETECTED; break;
				case 0x1B: message = DisplayMessage.CAPK_LOADING_FAILED; break;
				case 0x1F: message = DisplayMessage.LAST_PIN_TRY; break;
				case 0x20: message = DisplayMessage.INSERT_OR_TAP_CARD; break;
				case 0x21: message = DisplayMessage.SELECT_ACCOUNT; break;
				case 0x22: message = DisplayMessage.APPROVED_PLEASE_SIGN; break;
				case 0x23: message = DisplayMessage.TAP_CARD_AGAIN; break;
				// 0x24 and 0x10 both map to REMOVE_CARD, just as 0x1A and 0x28 both map to
				// MULTIPLE_CARDS_DETECTED.
				case 0x24: message = DisplayMessage.REMOVE_CARD; break;
				case 0x25: message = DisplayMessage.AUTHORISING; break;
				case 0x26: message = DisplayMessage.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD; break;
				case 0x27: message = DisplayMessage.INSERT_OR_SWIPE_CARD; break;
				case 0x28: message = DisplayMessage.MULTIPLE_CARDS_DETECTED; break;
				// Unknown codes, including 0x1C to 0x1E, are refused with 12 and never reach the
				// app.
				default:
					sendPacket(CommandCode.DISPLAY_TEXT_ACK, (byte) 12);
					return;
				}

				sendPacket(CommandCode.DISPLAY_TEXT_ACK, (byte) 0);

				if (!paused) {callback.onRequestDisplayText(message);}
			} catch (Exception e) {
				sendPacket(CommandCode.DISPLAY_TEXT_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.VALUE_NOTIFY)) {
			try {
				// DF8226 holds a hex number that is passed on as an int, so "1A" arrives as 26.
				String status = TlvDecoder.find(tlvList, "DF8226").value;
				int rapduController = Integer.parseInt(status, 16);

				// The acknowledgement comes after a successful parse, so a missing or non-hex
				// value gets 12 from the catch instead.
				sendPacket(CommandCode.VALUE_NOTIFY_ACK, (byte) 0);

				if (!paused) {callback.onReturnValue(rapduController);}
			} catch (Exception e) {
				sendPacket(CommandCode.VALUE_NOTIFY_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.CHECK_CARD_RESPONSE)) {
			String startEmvSupported = TlvDecoder.find(tlvList, "DF35").value;
			String currentCardEntryMode = TlvDecoder.find(tlvList, "DF0E").value;

			// DF35 is checked first, and DF0E is read only when DF35 is absent. If neither is
			// present, UNKNOWN is reported. This reply is not acknowledged to the device.
			if (startEmvSupported != null) {
				try {
					boolean isEmvSupported = false;
					switch (Integer.parseInt(startEmvSupported, 16)) {
					// Here 00 means EMV is supported and 01 means it is not. Any other value
					// reports UNKNOWN and skips onCheckCardStatus.
					case 0x00: isEmvSupported = true; break;
					case 0x01: isEmvSupported = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					callback.onCheckCardStatus(isEmvSupported);
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else if (currentCardEntryMode != null) {
				try {
					CardEntryMode cardEntryMode = null;
					switch (Integer.parseInt(currentCardEntryMode, 16)) {
					case 0x01: cardEntryMode = CardEntryMode.SWIPE; break;
					case 0x02: cardEntryMode = CardEntryMode.INSERT; break;
					case 0x03: cardEntryMode = CardEntryMode.SWIPE_OR_INSERT; break;
					case 0x04: cardEntryMode = CardEntryMode.TAP; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					callback.onCardEntryMode(cardEntryMode);
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.CARD_RESULT)) {		// card detection result
			String status = TlvDecoder.find(tlvList, "DF35").value;
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String cardType = TlvDecoder.find(tlvList, "DF50").value;

			String trackFormat = TlvDecoder.find(tlvList, "CD").value;
			String partialTrack = TlvDecoder.find(tlvList, "C4").value;
			String cardNumber = TlvDecoder.find(tlvList, "DF03").value;

			String cardholderName = TlvDecoder.find(tlvList, "5F20").value;
			String serviceCode = TlvDecoder.find(tlvList, "5F30").value;
			String expiryDate = TlvDecoder.find(tlvList, "5F24").value;

			String track1Data = TlvDecoder.find(tlvList, "D0").value;			// length byte followed by encrypted track 1
			String track2Data = TlvDecoder.find(tlvList, "D1").value;			// length byte followed by encrypted track 2
			String track3Data = TlvDecoder.find(tlvList, "D2").value;			// length byte followed by encrypted track 3
			String rawTrackData = TlvDecoder.find(tlvList, "DF00").value;
			String rawTrackInfo = TlvDecoder.find(tlvList, "DF01").value;
			String randomNumber = TlvDecoder.find(tlvList, "CA").value;

			String formatData = TlvDecoder.find(tlvList, "DF41").value;
			String ksn = TlvDecoder.find(tlvList, "DF07").value;

			String errorData = TlvDecoder.find(tlvList, "DF822D").value;

			// DF35 takes priority over DF50, so a frame carrying both is handled only as a status
			// report.
			if (status != null) {
				try {
					boolean opSuccess = false;
					switch (Integer.parseInt(status, 16)) {
					case 0x00: opSuccess = true; break;
					case 0x01: opSuccess = false; break;
					// An unknown status is refused with 12 and nothing is reported to the app.
					default: sendPacket(CommandCode.CARD_RESULT_ACK, (byte) 12); return;
					}

					// This success acknowledgement carries an extra DE 00 field, unlike the plain
					// acknowledgements sent elsewhere in this branch.
					sendPacket(CommandCode.CARD_RESULT_ACK, (byte) 0, HexUtil.hexToBytes("DE0100"));

					if (!paused) {callback.onCheckCardStatus(opSuccess);}
				} catch (Exception e) {
					sendPacket(CommandCode.CARD_RESULT_ACK, (byte) 12);
				}
			}
			else if (cardType != null) {
				try {
					CardType cardTypeEnum = null;
					Hashtable<String, String> decodeData = null;
					switch (Integer.parseInt(cardType, 16)) {
					case 0x00: cardTypeEnum = CardType.NO_CARD; break;
					case 0x01: cardTypeEnum = CardType.ICC; break;
					case 0x02: {
						cardTypeEnum = CardType.MCR;

						// When DF41 is present, the parser's table replaces all the fields built
						// below. The other tags are then used only for format "61".
						if (formatData != null) {
							CardDataParser cardDataParser = new CardDataParser(HexUtil.hexToBytes(formatData));
							// A CRC error from the parser is still acknowledged to the device with
							// 0, yet it is reported to the app as CRC_ERROR with no card result.
							if (cardDataParser.crcError) {
								sendPacket(CommandCode.CARD_RESULT_ACK, (byte) 0);
								callback.onError(ErrorCode.CRC_ERROR, "");
								return;
							}
							decodeData = cardDataParser.getData();

							// For format "61", the PAN and service code come from their own tags.
							// If either is missing, the result is acknowledged and dropped with no
							// callback. The PAN hex is decoded to text, and the service code is
							// cut to its first 3 characters.
							if (decodeData.get("formatID").equals("61")) {
								if (cardNumber==null || serviceCode==null) {
									sendPacket(CommandCode.CARD_RESULT_ACK, (byte) 0);
									return;
								}
								decodeData.put("maskedPAN", new String(HexUtil.hexToBytes(cardNumber)));
								decodeData.put("serviceCode", serviceCode.substring(0, 3));
							}
							break;
						}

						if (partialTrack == null) {
							partialTrack = "";
						}
						// Masked digits arrive as F nibbles. For example, "412345FFFFFF1234FF"
						// becomes "412345XXXXXX1234XX", and the loop then cuts the trailing Xs,
						// giving "412345XXXXXX1234".
						partialTrack = partialTrack.toUpperCase(Locale.ENGLISH).replaceAll("F", "X");
						while (partialTrack.endsWith("X")) {
							partialTrack = partialTrack.substring(0, partialTrack.length()-1);
						}

						if (cardNumber == null) {
							cardNumber = "";
						}
						if (expiryDate == null) {
							expiryDate = "";
						}
						if (cardholderName == null) {
							cardholderName = "";
						}
						if (ksn == null) {
							ksn = "";
						}
						if (serviceCode == null) {
							serviceCode = "";
						}

						// Each track value starts with a one-byte hex length. For example,
						// "1Aabcd" gives track1Length "26" and encTrack1 "abcd", taken from the
						// third character on.
						String track1Length = track1Data==null?"":""+Integer.parseInt(track1Data.substring(0, 2), 16);
						String track2Length = track2Data==null?"":""+Integer.parseInt(track2Data.substring(0, 2), 16);
						String track3Length = track3Data==null?"":""+Integer.parseInt(track3Data.substring(0, 2), 16);

						String encTrack1 = track1Data==null?"":track1Data.substring(2);
						String encTrack2 = track2Data==null?"":track2Data.substring(2);
						String encTrack3 = track3Data==null?"":track3Data.substring(2);

						String trackEncoding = "";
						if (trackFormat != null) {
							byte[] formatBytes = HexUtil.hexToBytes(trackFormat);
							// Bit 3 of the second format byte picks the encoding: "0008" has it
							// set and gives "BCD", while "0000" gives "ASCII". A format shorter
							// than 2 bytes throws, and the outer catch refuses the result with 12.
							trackEncoding = ((formatBytes[1]>>3&0x01)==0x01)?"BCD":"ASCII";
						}

						if (randomNumber == null) {
							randomNumber = "";
						}

						// Keys this path has no data for are stored as empty strings, so the swipe
						// table has the same keys whether or not a tag was sent.
						decodeData = new Hashtable<String, String>();
						decodeData.put("formatID", "");
						decodeData.put("maskedPAN", partialTrack);
						decodeData.put("PAN", cardNumber);
						decodeData.put("expiryDate", expiryDate);
						decodeData.put("cardholderName", cardholderName);
						decodeData.put("ksn", ksn);
						decodeData.put("serviceCode", serviceCode);
						decodeData.put("track1Length", track1Length);
						decodeData.put("track2Length", track2Length);
						decodeData.put("track3Length", track3Length);
						decodeData.put("encTracks", "");
						decodeData.put("encTrack1", encTrack1);
						decodeData.put("encTrack2", encTrack2);
						decodeData.put("encTrack3", encTrack3);
						decodeData.put("partialTrack", "");
						decodeData.put("track1Status", "");
						decodeData.put("track2Status", "");
						decodeData.put("track3Status", "");
						decodeData.put("productType", "");
						decodeData.put("trackEncoding", trackEncoding);
						decodeData.put("finalMessage", "");
						decodeData.put("randomNumber", randomNumber);
						decodeData.put("encWorkingKey", "");
					} break;
					case 0x03: cardTypeEnum = CardType.TAP_CARD_DETECTED; break;
					case 0xF9: cardTypeEnum = CardType.KEY_ERROR; break;
					// Code 0xFA is an input error. It is acknowledged with 0, and the DF822D text
					// is reported with INPUT_INVALID; no card result follows.
					case 0xFA: {
						String errorMessage = HexUtil.decodeText(errorData);

						sendPacket(CommandCode.CARD_RESULT_ACK, (byte) 0);
						callback.onError(ErrorCode.INPUT_INVALID, errorMessage);
						return;
					}
					case 0xFC: cardTypeEnum = CardType.MAG_HEAD_FAIL; break;
					case 0xFE: cardTypeEnum = CardType.BAD_SWIPE; break;
					case 0xFF: cardTypeEnum = CardType.NOT_ICC; break;
					// An unknown card type is refused with 12 and not reported.
					default:
						sendPacket(CommandCode.CARD_RESULT_ACK, (byte) 12);
						return;
					}

					// Every recognised card type, including error types such as BAD_SWIPE and
					// KEY_ERROR, is acknowledged with 0 and reported through the same callbacks
					// below.
					sendPacket(CommandCode.CARD_RESULT_ACK, (byte) 0);

					// A card read started by the amount flow reports only a PAN and then clears
					// the flag, so the next result is a full card result again. checkCard also
					// clears the flag before it sends.
					if (awaitingAmount) {
						awaitingAmount = false;

						String pan = "";
						// Only a swiped card can yield a PAN here. The full PAN is preferred, the
						// masked one is the fallback, and an empty string is reported when both
						// are missing.
						if (cardTypeEnum == CardType.MCR) {
							pan = decodeData.get("PAN");
							String maskedPan = decodeData.get("maskedPAN");
							if (pan==null || pan.equals("")) {
								pan = (maskedPan==null || maskedPan.equals(""))?"":maskedPan;
							}
						}
						if (!paused) {callback.onReturnCardPan(cardTypeEnum, pan);}
					}
					else {
						if (!paused) {callback.onReturnCardResult(cardTypeEnum, decodeData);}
					}
				} catch (Exception e) {
					sendPacket(CommandCode.CARD_RESULT_ACK, (byte) 12);
				}
			}
			else {
				// A result with neither DF35 nor DF50 is refused with 12.
				sendPacket(CommandCode.CARD_RESULT_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.CARD_MODE_NOTIFY)) {
			// Uses the same mode mapping as the DF0E path of CHECK_CARD_RESPONSE, but this message
			// is acknowledged to the device and its callback is skipped when paused is true.
			String currentCardEntryMode = TlvDecoder.find(tlvList, "DF0E").value;

			if (currentCardEntryMode != null) {
				try {
					CardEntryMode cardEntryMode = null;
					switch (Integer.parseInt(currentCardEntryMode, 16)) {
					case 0x01: cardEntryMode = CardEntryMode.SWIPE; break;
					case 0x02: cardEntryMode = CardEntryMode.INSERT; break;
					case 0x03: cardEntryMode = CardEntryMode.SWIPE_OR_INSERT; break;
					case 0x04: cardEntryMode = CardEntryMode.TAP; break;
					default:
						sendPacket(CommandCode.CARD_MODE_NOTIFY_ACK, (byte) 12);
						return;
					}

					sendPacket(CommandCode.CARD_MODE_NOTIFY_ACK, (byte) 0);

					if (!paused) {callback.onCardEntryMode(cardEntryMode);}
				} catch (Exception e) {
					sendPacket(CommandCode.CARD_MODE_NOTIFY_ACK, (byte) 12);
				}
			}
			else {
				sendPacket(CommandCode.CARD_MODE_NOTIFY_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PIN_ENTRY_RESPONSE)) {
			String status = TlvDecoder.find(tlvList, "DF35").value;
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String isExist = TlvDecoder.find(tlvList, "DF8205").value;

			// DF35 decides the branch first, then DE. Neither branch sends an acknowledgement, and
			// neither of them checks paused except the keypad prompt below.
			if (status != null) {
				try {
					boolean opSuccess = false;
					switch (Integer.parseInt(status, 16)) {
					case 0x00: opSuccess = true; break;
					case 0x01: opSuccess = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					// A successful DF35 status reports the PIN as cancelled with an empty table. A
					// failed status reports nothing.
					if (opSuccess) {
						Hashtable<String, String> pinData = new Hashtable<String, String>();
						callback.onReturnPinResult(PinResult.CANCEL, pinData);
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else if (cardTrialData != null) {
				try {
					boolean isPinSupported = false;
					switch (Integer.parseInt(cardTrialData, 16)) {
					case 0x00: isPinSupported = true; break;
					case 0x01: isPinSupported = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					// DE 01 means PIN entry is not available. With DE 00, the source defaults to
					// KEYPAD and becomes PHONE only when DF8205 is 00; any other value keeps
					// KEYPAD.
					if (isPinSupported == false) {
						callback.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
					}
					else {
						if (!paused) {
							PinEntrySource pinEntrySource = PinEntrySource.KEYPAD;
							if (isExist != null) {
								switch (Integer.parseInt(isExist, 16)) {
								case 0x00: pinEntrySource = PinEntrySource.PHONE; break;
								}
							}

							callback.onRequestPinEntry(pinEntrySource);
						}
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PIN_RESULT)) {		// pin entry result
			String encryptionType = TlvDecoder.find(tlvList, "DF51").value;

			String pinTextField = TlvDecoder.find(tlvList, "CE").value;

			String ksn = TlvDecoder.find(tlvList, "DF05").value;
			String randomNumber = TlvDecoder.find(tlvList, "CA").value;
			String encWorkingKey = TlvDecoder.find(tlvList, "DF5C").value;

			// DF51 is required. Without it the result is refused with 12, and the app hears
			// nothing.
			if (encryptionType == null) {
				sendPacket(CommandCode.PIN_RESULT_ACK, (byte) 12);
			}
			else {
				try {
					PinResult pinResult = null;
					switch(Integer.parseInt(encryptionType, 16)) {
					case 0x00: pinResult = PinResult.ENTERED; break;
					case 0x01: pinResult = PinResult.CANCEL; break;
					case 0x02: pinResult = PinResult.TIMEOUT; break;
					case 0x03: pinResult = PinResult.KEY_ERROR; break;
					case 0x04: pinResult = PinResult.BYPASS; break;
					case 0x05: pinResult = PinResult.WRONG_PIN_LENGTH; break;
					case 0x06: pinResult = PinResult.INCORRECT_PIN; break;
					default:
						sendPacket(CommandCode.PIN_RESULT_ACK, (byte) 12);
						return;
					}

					// Missing fields become empty strings, so the table handed to the app holds
					// all four keys on this path.
					if (pinTextField == null) pinTextField = "";
					if (ksn == null) ksn = "";
					if (randomNumber == null) randomNumber = "";
					if (encWorkingKey == null) encWorkingKey = "";

					Hashtable<String, String> pinData = new Hashtable<String, String>();
					pinData.put("epb", pinTextField);
					pinData.put("ksn", ksn);
					pinData.put("randomNumber", randomNumber);
					pinData.put("encWorkingKey", encWorkingKey);

					// The device is acknowledged before the app is called, so a slow or throwing
					// callback cannot delay the acknowledgement.
					sendPacket(CommandCode.PIN_RESULT_ACK, (byte) 0);

					if (!paused) {
						callback.onReturnPinResult(pinResult, pinData);
					}
				} catch (Exception e) {
					sendPacket(CommandCode.PIN_RESULT_ACK, (byte) 12);
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PIN_RESULT_EXT)) {
			// Handled exactly as PIN_RESULT, except that the acknowledgement uses
			// PIN_RESULT_EXT_ACK.
			String encryptionType = TlvDecoder.find(tlvList, "DF51").value;

			String pinTextField = TlvDecoder.find(tlvList, "CE").value;

			String ksn = TlvDecoder.find(tlvList, "DF05").value;
			String randomNumber = TlvDecoder.find(tlvList, "CA").value;
			String encWorkingKey = TlvDecoder.find(tlvList, "DF5C").value;

			if (encryptionType == null) {
				sendPacket(CommandCode.PIN_RESULT_EXT_ACK, (byte) 12);
			}
			else {
				try {
					PinResult pinResult = null;
					switch(Integer.parseInt(encryptionType, 16)) {
					case 0x00: pinResult = PinResult.ENTERED; break;
					case 0x01: pinResult = PinResult.CANCEL; break;
					case 0x02: pinResult = PinResult.TIMEOUT; break;
					case 0x03: pinResult = PinResult.KEY_ERROR; break;
					case 0x04: pinResult = PinResult.BYPASS; break;
					case 0x05: pinResult = PinResult.WRONG_PIN_LENGTH; break;
					case 0x06: pinResult = PinResult.INCORRECT_PIN; break;
					default: sendPacket(CommandCode.PIN_RESULT_EXT_ACK, (byte) 12); return;
					}

					if (pinTextField == null) pinTextField = "";
					if (ksn == null) ksn = "";
					if (randomNumber == null) randomNumber = "";
					if (encWorkingKey == null) encWorkingKey = "";

					Hashtable<String, String> pinData = new Hashtable<String, String>();
					pinData.put("epb", pinTextField);
					pinData.put("ksn", ksn);
					pinData.put("randomNumber", randomNumber);
					pinData.put("encWorkingKey", encWorkingKey);

					sendPacket(CommandCode.PIN_RESULT_EXT_ACK, (byte) 0);

					if (!paused) {callback.onReturnPinResult(pinResult, pinData);}
				} catch (Exception e) {
					sendPacket(CommandCode.PIN_RESULT_EXT_ACK, (byte) 12);
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.ENCRYPT_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String isExist = TlvDecoder.find(tlvList, "DF1F").value;
			String selection = TlvDecoder.find(tlvList, "DF06").value;

			// Only DE is used: 00 is silent, 01 reports CMD_NOT_AVAILABLE, and other values report
			// UNKNOWN. A missing or non-hex DE ends in the empty catch, with no report and no
			// acknowledgement.
			try {
				switch(Integer.parseInt(cardTrialData, 16)) {
				case 0x00: break;
				case 0x01: callback.onError(ErrorCode.CMD_NOT_AVAILABLE, ""); break;
				default: callback.onError(ErrorCode.UNKNOWN, ""); break;
				}
			} catch (Exception e) {
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.ENCRYPT_RESULT)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String encData = TlvDecoder.find(tlvList, "DF1F").value;

			String ksn = TlvDecoder.find(tlvList, "DF06").value;
			String mac = TlvDecoder.find(tlvList, "DF0B").value;
			String randomNumber = TlvDecoder.find(tlvList, "CA").value;

			String errorData = TlvDecoder.find(tlvList, "DF822D").value;

			try {
				boolean isPinSupported = false;
				// DE 00 copies whichever of DF1F, DF06, DF0B and CA are present. DE 01 reports an
				// empty table, plus errorMessage when DF822D is present.
				switch(Integer.parseInt(cardTrialData, 16)) {
				case 0x00: isPinSupported = true; break;
				case 0x01: isPinSupported = false; break;
				default:
					sendPacket(CommandCode.ENCRYPT_RESULT_ACK, (byte) 12);
					return;
				}

				Hashtable<String, String> pinEntryData = new Hashtable<String, String>();
				if (isPinSupported == true) {
					if (encData != null) {
						pinEntryData.put("encData", encData);
					}
					if (ksn != null) {
						pinEntryData.put("ksn", ksn);
					}
					if (mac != null) {
						pinEntryData.put("mac", mac);
					}
					if (randomNumber != null) {
						pinEntryData.put("randomNumber", randomNumber);
					}
				}

				if (errorData != null) {
					pinEntryData.put("errorMessage", HexUtil.decodeText(errorData));
				}

				sendPacket(CommandCode.ENCRYPT_RESULT_ACK, (byte) 0);

				if (!paused) {callback.onReturnEncryptResult(isPinSupported, pinEntryData);}
			} catch (Exception e) {
				sendPacket(CommandCode.ENCRYPT_RESULT_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.EVENT_NOTIFY)) {
			sendPacket(CommandCode.EVENT_NOTIFY_ACK, (byte) 0);

			if (!paused) {callback.onEventNotify();}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.SILENT_REPORT)) {
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.INPUT_CHECK_RESPONSE)) {
			String isFormatGoodArrived = TlvDecoder.find(tlvList, "DE").value;
			String errorData = TlvDecoder.find(tlvList, "DF822D").value;

			if (isFormatGoodArrived != null) {
				try {
					boolean isFormatGood = false;
					switch(Integer.parseInt(isFormatGoodArrived, 16)) {
					case 0x00: isFormatGood = true; break;
					case 0x01: isFormatGood = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					// Only a bad format is reported. With DE 00, nothing is sent to the app, and
					// this reply is not acknowledged.
					if (isFormatGood == false) {
						String errorMessage = HexUtil.decodeText(errorData);
						callback.onError(ErrorCode.INPUT_INVALID, errorMessage);
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.DEFERRAL_NOTIFY)) {	// sends the deferred data if any is waiting
			sendPacket(CommandCode.DEFERRAL_NOTIFY_ACK, (byte) 0);

			// Data queued by startTransaction on the audio path is sent now as DEFERRED_DATA and
			// then cleared. The send also replaces lastCommand, so it can be retried like any
			// other request.
			if (!deferredData.equals("")) {
				retryCount = 0;
				// The queued hex becomes the payload bytes, so deferredData must hold valid hex.
				lastCommand = new ApduCommand(CommandCode.DEFERRED_DATA, (byte)0x00, (byte)0x00, HexUtil.hexToBytes(deferredData));
				deferredData = "";
				link.send(lastCommand);
			}
			else {
				// With nothing queued, the flag lets the next startTransaction send at once
				// instead of queueing its data.
				deferralEnabled = true;
				if (!paused) {callback.onReadyForData();}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.COMMAND_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;

			if (cardTrialData != null) {
				try {
					boolean isDumpSupported = false;
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: isDumpSupported = true; break;
					case 0x01: isDumpSupported = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					// DE 00 is silent; only DE 01 reports CMD_NOT_AVAILABLE. This reply is not
					// acknowledged.
					if (isDumpSupported == false) {
						callback.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.NAME_LIST)) {		// list of names separated by zero bytes
			String bluetoothDeviceName = TlvDecoder.find(tlvList, "DF27").value;
			String scanFinished = TlvDecoder.find(tlvList, "DF3E").value;

			// Both the names and the finished flag are required; if either is missing, the message
			// is refused with 12.
			if ((bluetoothDeviceName == null) || (scanFinished == null)) {
				sendPacket(CommandCode.NAME_LIST_ACK, (byte) 12);
			}
			else {
				byte[] bluetoothDeviceNameBytes = HexUtil.hexToBytes(bluetoothDeviceName);

				List<String> bluetoothDeviceNameList = new ArrayList<String>();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Zero bytes split the names, and runs of zeros are skipped. For example, bytes 41
				// 42 00 00 43 give the two names "AB" and "C".
				for (int i=0; i<bluetoothDeviceNameBytes.length; i++) {
					if (bluetoothDeviceNameBytes[i] != (byte)0x00) {
						baos.write(bluetoothDeviceNameBytes[i]);
					}
					else { // 0
						if (baos.size() > 0) {
							// Each name is decoded with the platform default charset.
							bluetoothDeviceNameList.add(new String(baos.toByteArray()));
							baos.reset();
						}
					}
				}
				if (baos.size() > 0) {	// the last name need not end in a zero byte
					bluetoothDeviceNameList.add(new String(baos.toByteArray()));
				}

				// A payload made only of zero bytes has no names and is refused with 12.
				if (bluetoothDeviceNameList.size() == 0) {
					sendPacket(CommandCode.NAME_LIST_ACK, (byte) 12); return;
				}

				boolean isScanningFinished = false;
				try {
					// Here 01 means the scan is finished. That is the opposite of most status
					// flags in this method, where 00 is the positive value.
					switch (Integer.parseInt(scanFinished, 16)) {
					case 0x00: isScanningFinished = false; break;
					case 0x01: isScanningFinished = true; break;
					default: sendPacket(CommandCode.NAME_LIST_ACK, (byte) 12); return;
					}
				} catch (Exception e) {
					sendPacket(CommandCode.NAME_LIST_ACK, (byte) 12);
					return;
				}

				sendPacket(CommandCode.NAME_LIST_ACK, (byte) 0);

				if (!paused) {callback.onReturnNameList(bluetoothDeviceNameList, isScanningFinished);}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.NAME_LIST_STATUS)) {
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PIN_SOURCE_NOTIFY)) {
			String pinEntrySource = TlvDecoder.find(tlvList, "DF8205").value;

			sendPacket(CommandCode.PIN_SOURCE_NOTIFY_ACK, (byte) 0);

			if (!paused) {
				// Without DF8205, the source is PHONE. 00 also gives PHONE, and any other value
				// gives KEYPAD. That is the opposite default from the PIN_ENTRY_RESPONSE branch,
				// which starts from KEYPAD.
				PinEntrySource pinEntrySourceEnum = PinEntrySource.PHONE;
				if (pinEntrySource != null) {
					switch (Integer.parseInt(pinEntrySource, 16)) {
					case 0x00: pinEntrySourceEnum = PinEntrySource.PHONE; break;
					default: pinEntrySourceEnum = PinEntrySource.KEYPAD; break;
					}
				}

				callback.onRequestPinEntry(pinEntrySourceEnum);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PIN_SOURCE_STATUS)) {
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.STATUS_REPORT)) {
			String status = TlvDecoder.find(tlvList, "DF3B").value;
			String errorMessage = TlvDecoder.find(tlvList, "DF3C").value;
			String batteryStatus = TlvDecoder.find(tlvList, "DF3D").value;

			// DF3B, DF3C and DF3D are tried in that order, and only the first one present is
			// reported. If none is present, the report is refused with 12.
			if (status != null) {
				sendPacket(CommandCode.STATUS_REPORT_ACK, (byte) 0);

				// The DF3B value is passed on as its hex text, not decoded to characters.
				if (!paused) {callback.onReportStatus(status);}
				else {
					// When paused skips the callback and the last request was a status query, that
					// query is resent with error byte 0, which counts against retryCount.
					if (Arrays.equals(lastCommand.getCommandId(), CommandCode.STATUS_QUERY)) {
						resendLastCommand((byte)0x00);
					}
				}
			}
			else if (errorMessage != null) {
				sendPacket(CommandCode.STATUS_REPORT_ACK, (byte) 0);

				if (!paused) {callback.onReportError(errorMessage);}
			}
			else if (batteryStatus != null) {
				sendPacket(CommandCode.STATUS_REPORT_ACK, (byte) 0);

				if (!paused) {callback.onReportNotice(batteryStatus);}
			}
			else {
				sendPacket(CommandCode.STATUS_REPORT_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.STATUS_QUERY_RESPONSE)) {
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.TRANSACTION_RESULT)) {	// the result of EMV transaction
			String transactionStatus = TlvDecoder.find(tlvList, "DF2A").value;
			String amount = TlvDecoder.find(tlvList, "9F04").value;

			if (transactionStatus != null) {
				try {
					TransactionOutcome transactionStatusEnum = null;
					// Codes 0x0F to 0x13, and anything above 0x14, are refused with 12.
					switch(Integer.parseInt(transactionStatus, 16)) {
					case 0x00: transactionStatusEnum = TransactionOutcome.APPROVED; break;
					case 0x01: transactionStatusEnum = TransactionOutcome.TERMINATED; break;
					case 0x02: transactionStatusEnum = TransactionOutcome.DECLINED; break;
					case 0x03: transactionStatusEnum = TransactionOutcome.CANCEL; break;
					case 0x04: transactionStatusEnum = TransactionOutcome.CAPK_FAIL; break;
					case 0x05: transactionStatusEnum = TransactionOutcome.NOT_ICC; break;
					case 0x06: transactionStatusEnum = TransactionOutcome.CARD_BLOCKED; break;
					case 0x07: transactionStatusEnum = TransactionOutcome.DEVICE_ERROR; break;
					case 0x08: transactionStatusEnum = TransactionOutcome.CARD_NOT_SUPPORTED; break;
					case 0x09: transactionStatusEnum = TransactionOutcome.MISSING_MANDATORY_DATA; break;
					case 0x0A: transactionStatusEnum = TransactionOutcome.NO_EMV_APPS; break;
					case 0x0B: transactionStatusEnum = TransactionOutcome.INVALID_ICC_DATA; break;
					case 0x0C: transactionStatusEnum = TransactionOutcome.CONDITION_NOT_SATISFIED; break;
					case 0x0D: transactionStatusEnum = TransactionOutcome.APPLICATION_BLOCKED; break;
					case 0x0E: transactionStatusEnum = TransactionOutcome.NOT_ACCEPTED; break;
					case 0x14: transactionStatusEnum = TransactionOutcome.ICC_CARD_REMOVED; break;
					default:
						sendPacket(CommandCode.TRANSACTION_RESULT_ACK, (byte) 12);
						return;
					}

					sendPacket(CommandCode.TRANSACTION_RESULT_ACK, (byte) 0);

					if (!paused) {callback.onTransactionResult(transactionStatusEnum);}
				} catch (Exception e) {
					sendPacket(CommandCode.TRANSACTION_RESULT_ACK, (byte) 12);
				}
			}
			else {
				sendPacket(CommandCode.TRANSACTION_RESULT_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.CARD_NOTIFY)) {
			sendPacket(CommandCode.CARD_NOTIFY_ACK, (byte) 0);

			if (!paused) {callback.onCardNotify();}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.CARD_NOTIFY_STATUS)) {
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.MSR_REQUEST_RESPONSE)) {
			String status = TlvDecoder.find(tlvList, "DF35").value;

			if (status != null) {
				try {
					switch(Integer.parseInt(status, 16)) {
					// Status 00 reports an empty result at once: as a PAN when awaitingAmount is
					// set, and as failed MSR data otherwise. 01 reports nothing. This reply is not
					// acknowledged.
					case 0x00:
						if (awaitingAmount) {
							callback.onReturnPan("");
						}
						else {
							callback.onReturnMsrData(false, "");
						}
						break;
					case 0x01: break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						break;
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.MSR_DATA)) {	// the report of MSR data
			String unencryptedPartialMagStripeTrackData = TlvDecoder.find(tlvList, "DF46").value;

			// The report is acknowledged before its data is examined, so even an empty report is
			// accepted by the device.
			sendPacket(CommandCode.MSR_DATA_ACK, (byte) 0);

			if (unencryptedPartialMagStripeTrackData != null && unencryptedPartialMagStripeTrackData.length() > 0) {
				if (awaitingAmount) {
					try {
						// In the amount flow, the partial track is parsed as TLV, and tag 5A is
						// preferred over C4 for the account number.
						Hashtable<String, String> tlvData = PaymentHandler.parseTlv(unencryptedPartialMagStripeTrackData);
						String accountNumber = tlvData.get("5A");
						if (accountNumber==null) {
							accountNumber = tlvData.get("C4");
						}
						if (accountNumber == null) {
							accountNumber = "";
						}
						// Both cases of F are masked, and trailing Xs are cut as in the card
						// result path. For example, "4761FFFF1234F" becomes "4761XXXX1234".
						accountNumber = accountNumber.replaceAll("f", "X");
						accountNumber = accountNumber.replaceAll("F", "X");
						while (accountNumber.endsWith("X")) {
							accountNumber = accountNumber.substring(0, accountNumber.length()-1);
						}

						if (!paused) {callback.onReturnPan(accountNumber);}
					} catch (Exception e) {
						// A parse failure still answers the amount flow, with an empty PAN.
						if (!paused) {callback.onReturnPan("");}
					}
				}
				else {
					if (!paused) {callback.onReturnMsrData(true, unencryptedPartialMagStripeTrackData);}
				}
			}
			else {
				if (awaitingAmount) {
					if (!paused) {callback.onReturnPan("");}
				}
				else {
					// Outside the amount flow, a missing or empty DF46 reports failure with a null
					// string, whereas the MSR request reply above passes "".
					if (!paused) {callback.onReturnMsrData(false, (String)null);}
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.RAW_DATA_REPORT)) {	// passes the whole payload on as hex
			sendPacket(CommandCode.RAW_DATA_REPORT_ACK, (byte) 0);

			if (!paused) {callback.onReturnRawData(HexUtil.toHex(command.getData()));}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.RAW_DATA_STATUS)) {
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.KSN_INFO)) {
			String pinKsn = TlvDecoder.find(tlvList, "DF05").value;
			String trackKsn = TlvDecoder.find(tlvList, "DF06").value;
			String emvKsn = TlvDecoder.find(tlvList, "DF07").value;
			String uid = TlvDecoder.find(tlvList, "D8").value;
			String csn = TlvDecoder.find(tlvList, "DF31").value;	// could be null

			// The three KSN tags and uid are required; only csn may be missing, and it becomes "".
			// This reply is not acknowledged.
			if (pinKsn==null || trackKsn==null || emvKsn==null || uid==null) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
			else {
				csn = csn==null?"":csn;

				Hashtable<String, String> info = new Hashtable<String, String>();
				info.put("pinKsn", pinKsn);
				info.put("emvKsn", emvKsn);
				info.put("trackKsn", trackKsn);
				info.put("uid", uid);
				info.put("csn", csn);
				callback.onReturnKsn(info);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.ATR_RESPONSE)) {
			String transactionStatus = TlvDecoder.find(tlvList, "DE").value;
			String atr = TlvDecoder.find(tlvList, "DF13").value;
			String atrLength = TlvDecoder.find(tlvList, "DF42").value;

			String ksn = TlvDecoder.find(tlvList, "DF06").value;

			try {
				boolean isTransOk = false;
				switch(Integer.parseInt(transactionStatus, 16)) {
				case 0x00: isTransOk = true; break;
				case 0x01: isTransOk = false; break;
				default:
					callback.onError(ErrorCode.UNKNOWN, "");
					return;
				}

				atr = atr==null?"":atr;
				// A missing length defaults to "0". The length is reported in decimal, so "1A"
				// becomes "26".
				atrLength = atrLength==null?"0":atrLength;
				ksn = ksn==null?"":ksn;

				Hashtable tlvs = new Hashtable<String, String>();
				tlvs.put("atr", atr);
				tlvs.put("atrLength", ""+Integer.parseInt(atrLength, 16));
				tlvs.put("ksn", ksn);
				callback.onReturnAtr(isTransOk, tlvs);
			} catch (Exception e) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.POWER_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;

			try {
				boolean isResponseValid = false;
				// 00 reports a valid power response and 01 an invalid one. Any other value, or a
				// missing DE, reports UNKNOWN.
				switch(Integer.parseInt(cardTrialData, 16)) {
				case 0x00: isResponseValid = true; break;
				case 0x01: isResponseValid = false; break;
				default:
					callback.onError(ErrorCode.UNKNOWN, "");
					return;
				}

				callback.onPowerResult(isResponseValid);
			} catch (Exception e) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.APDU_RESPONSE)) {	// the callback of APDU response
			String transactionStatus = TlvDecoder.find(tlvList, "DE").value;
			String apduResponseLength = TlvDecoder.find(tlvList, "DF43").value;
			String apduResponse = TlvDecoder.find(tlvList, "DF15").value;

			try {
				boolean isTransOk = false;
				switch(Integer.parseInt(transactionStatus, 16)) {
				case 0x00: isTransOk = true; break;
				case 0x01: isTransOk = false; break;
				default:
					callback.onError(ErrorCode.UNKNOWN, "");
					return;
				}

				Hashtable<String, String> tlvs = null;
				// A successful APDU must include DF15 or UNKNOWN is reported. A failed one reports
				// a null table.
				if (isTransOk) {
					if (apduResponse == null) {
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					tlvs = new Hashtable<String, String>();
					tlvs.put("apdu", apduResponse);
					if (apduResponseLength != null) {
						// The length is converted from hex to decimal text, so "0C" gives "12". It
						// is left out when DF43 is missing.
						tlvs.put("apduLength", String.valueOf(Integer.parseInt(apduResponseLength, 16)));
					}
				}

				callback.onReturnApdu(isTransOk, tlvs);
			} catch (Exception e) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.TAG_READ_RESPONSE)) {
			String transactionStatus = TlvDecoder.find(tlvList, "DF54").value;

			try {
				TagStatus tagStatusEnum = null;
				switch(Integer.parseInt(transactionStatus, 16)) {
				case 0x00: tagStatusEnum = TagStatus.SUCCESS; break;
				case 0x01: tagStatusEnum = TagStatus.TAG_NOT_FOUND; break;
				case 0x02: tagStatusEnum = TagStatus.TAG_INCORRECT; break;
				case 0x03: tagStatusEnum = TagStatus.BOOTLOADER_NOT_SUPPORT; break;
				default:
					callback.onError(ErrorCode.UNKNOWN, "");
					return;
				}

				String tlv = "";
				// On success, every tag except the DF54 status is joined back into one string in
				// tag, length, value order. Success with no other tags reports UNKNOWN. The other
				// statuses report an empty string.
				if (tagStatusEnum == TagStatus.SUCCESS) {
					for (int i=0; i<tlvList.size(); i++) {
						TlvEntry entry = tlvList.get(i);
						if (!entry.tag.equalsIgnoreCase("DF54")) {
							tlv += entry.tag;
							tlv += entry.length;
							tlv += entry.value;
						}
					}
					if (tlv.equals("")) {
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}
				}

				callback.onReadTagResult(tagStatusEnum, tlv);
			} catch (Exception e) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.TAG_WRITE_RESPONSE)) {
			String transactionStatus = TlvDecoder.find(tlvList, "DF55").value;

			try {
				TagStatus tagStatusEnum = null;
				switch(Integer.parseInt(transactionStatus, 16)) {
				case 0x00: tagStatusEnum = TagStatus.SUCCESS; break;
				case 0x01: tagStatusEnum = TagStatus.TAG_NOT_FOUND; break;
				case 0x02: tagStatusEnum = TagStatus.LENGTH_INCORRECT; break;
				case 0x03: tagStatusEnum = TagStatus.TLV_INCORRECT; break;
				case 0x04: tagStatusEnum = TagStatus.BOOTLOADER_NOT_SUPPORT; break;
				default:
					callback.onError(ErrorCode.UNKNOWN, "");
					return;
				}

				callback.onWriteTagResult(tagStatusEnum);
			} catch (Exception e) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PIN_BLOCK_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String encryptedPassword = TlvDecoder.find(tlvList, "CE").value;
			String ksn = TlvDecoder.find(tlvList, "DF05").value;
			String randomNumber = TlvDecoder.find(tlvList, "CA").value;
			String encWorkingKey = TlvDecoder.find(tlvList, "DF5C").value;
			String errorData = TlvDecoder.find(tlvList, "DF822D").value;

			// DE 01 reports a table holding at most an error message and stops there. DE 00, or a
			// missing DE, falls through to the full table below.
			if (cardTrialData != null) {
				try {
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: break;
					case 0x01:
						Hashtable<String, String> password = new Hashtable<String, String>();
						if (errorData != null) {
							password.put("errorMessage", HexUtil.decodeText(errorData));
						}
						// The DE 01 table has none of the epb, ksn, randomNumber or encWorkingKey
						// keys.
						callback.onReturnPinBlock(password);
						return;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
					return;
				}
			}

			encryptedPassword = (encryptedPassword==null)?"":encryptedPassword;
			ksn = (ksn==null)?"":ksn;
			randomNumber = (randomNumber==null)?"":randomNumber;
			encWorkingKey = (encWorkingKey==null)?"":encWorkingKey;

			Hashtable<String, String> password = new Hashtable<String, String>();
			password.put("epb", encryptedPassword);
			password.put("ksn", ksn);
			password.put("randomNumber", randomNumber);
			password.put("encWorkingKey", encWorkingKey);

			if (errorData != null) {
				password.put("errorMessage", HexUtil.decodeText(errorData));
			}

			callback.onReturnPinBlock(password);
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.CHALLENGE_RESPONSE)) {	// valid only when each byte equals its own index
			String signature = TlvDecoder.find(tlvList, "DF45").value;
			if (signature == null || signature.length() == 0) { // missing or empty signature
				SessionControl.onChallengeChecked(false);
				return;
			}

			byte[] byteArray = HexUtil.hexToBytes(signature);
			// Comparing the low 8 bits means the pattern wraps, so the byte at index 256 must be
			// 00 again. For example, 00 01 02 passes, while 00 02 fails at index 1.
			for (int i=0; i<byteArray.length; i++) {
				if ((byteArray[i]&0xFF) != (i&0xFF)) {
					SessionControl.onChallengeChecked(false);
					return;
				}
			}

			SessionControl.onChallengeChecked(true);
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.SESSION_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;

			try {
				boolean deviceIsClosed = false;
				switch(Integer.parseInt(cardTrialData, 16)) {
				case 0x00: deviceIsClosed = true; break;
				case 0x01: deviceIsClosed = false; break;
				default:
					sendPacket(CommandCode.SESSION_RESPONSE_ACK, (byte) 12);
					return;
				}

				sendPacket(CommandCode.SESSION_RESPONSE_ACK, (byte) 0);

				if (!paused) {callback.onSessionResult(deviceIsClosed);}
			} catch (Exception e) {
				sendPacket(CommandCode.SESSION_RESPONSE_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.TOGGLE_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String status = TlvDecoder.find(tlvList, "DF35").value;

			try {
				// DF35 reports a final result through onToggleResult. DE reports only whether the
				// request was accepted, through onToggleAck. Neither is acknowledged.
				if (status != null) {
					boolean opSuccess = false;
					switch(Integer.parseInt(status, 16)) {
					case 0x00: opSuccess = true; break;
					case 0x01: opSuccess = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					callback.onToggleResult(opSuccess);
				} else if (cardTrialData != null) {
					boolean opSuccess = false;
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: opSuccess = true; break;
					case 0x01: opSuccess = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					callback.onToggleAck(opSuccess);
				} else {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			} catch (Exception e) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.AMOUNT_RESULT)) {
			String amount = TlvDecoder.find(tlvList, "9F02").value;
			String otherAmount = TlvDecoder.find(tlvList, "9F03").value;
			String currencyCodeTlv = TlvDecoder.find(tlvList, "5F2A").value;
			String decimalPointFlag = TlvDecoder.find(tlvList, "5F36").value;
			String transactionType = TlvDecoder.find(tlvList, "9C").value;
			String cardTrialData = TlvDecoder.find(tlvList, "DF53").value;

			if (cardTrialData == null) {
				sendPacket(CommandCode.AMOUNT_RESULT_ACK, (byte) 12);
			} else {
				try {
					// DF53 picks the outcome: 00 carries an amount, 01 reports
					// onToggleResult(true), 02 is acknowledged silently, and other values are
					// refused with 12.
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00:
						if (amount==null || currencyCodeTlv==null || decimalPointFlag==null) { // invalid response
							sendPacket(CommandCode.AMOUNT_RESULT_ACK, (byte) 12);
							return;
						}

						int decimalPointPosition = Integer.parseInt(decimalPointFlag, 16);	// number of digits after the decimal point
						if (decimalPointPosition > 0) {
							// Inserts the decimal point. For example, "000000001050" with 2
							// decimals becomes "0000000010.50", and the loop below strips it to
							// "10.50". An amount shorter than its decimal count throws and is
							// refused with 12.
							amount = amount.substring(0, amount.length()-decimalPointPosition) + "." + amount.substring(amount.length()-decimalPointPosition);
						}
						// Leading zeros are removed, but one is kept before the point, so
						// "0000000000.50" ends as "0.50". With no decimals, "000" is stripped all
						// the way to "".
						while (amount.startsWith("0") && !amount.startsWith("0.")) { amount = amount.substring(1); }

						Hashtable<String, String> amountData = new Hashtable<String, String>();
						amountData.put("amount", amount);
						amountData.put("currencyCode", currencyCodeTlv);

						sendPacket(CommandCode.AMOUNT_RESULT_ACK, (byte) 0);

						if (!paused) {callback.onReturnAmount(amountData);}
						break;
					case 0x01:
						sendPacket(CommandCode.AMOUNT_RESULT_ACK, (byte) 0);

						if (!paused) {callback.onToggleResult(true);}
						break;
					case 0x02: sendPacket(CommandCode.AMOUNT_RESULT_ACK, (byte) 0); break;
					default: sendPacket(CommandCode.AMOUNT_RESULT_ACK, (byte) 12); break;
					}
				} catch (Exception e) {
					sendPacket(CommandCode.AMOUNT_RESULT_ACK, (byte) 12);
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PHONE_ENTRY_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String status = TlvDecoder.find(tlvList, "DF35").value;

			try {
				if (status != null) {
					// Here DF35 00 reports a cancelled entry and 01 reports CMD_NOT_AVAILABLE.
					// This reply is not acknowledged.
					switch(Integer.parseInt(status, 16)) {
					case 0x00: callback.onPhoneEntryResult(PhoneEntryStatus.CANCEL, ""); break;
					case 0x01: callback.onError(ErrorCode.CMD_NOT_AVAILABLE, ""); break;
					default: callback.onError(ErrorCode.UNKNOWN, ""); break;
					}
				} else if (cardTrialData != null) {
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: break;
					case 0x01: callback.onError(ErrorCode.CMD_NOT_AVAILABLE, ""); break;
					default: callback.onError(ErrorCode.UNKNOWN, ""); break;
					}
				} else {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			} catch (Exception e) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PHONE_ENTRY_RESULT)) {
			String status = TlvDecoder.find(tlvList, "DF35").value;
			String cardTrialData = TlvDecoder.find(tlvList, "DF56").value;
			String pinTextField = TlvDecoder.find(tlvList, "DF2D").value;

			try {
				if (status != null) {
					switch(Integer.parseInt(status, 16)) {
					case 0x00:
						sendPacket(CommandCode.PHONE_ENTRY_RESULT_ACK, (byte) 0);

						if (!paused) {callback.onPhoneEntryResult(PhoneEntryStatus.CANCEL, "");}
						break;
					case 0x01:
						sendPacket(CommandCode.PHONE_ENTRY_RESULT_ACK, (byte) 0);

						callback.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
						break;
					default:
						sendPacket(CommandCode.PHONE_ENTRY_RESULT_ACK, (byte) 12);
						break;
					}
				} else if (cardTrialData != null) {
					PhoneEntryStatus statusEnum = null;
					switch (Integer.parseInt(cardTrialData, 16)) {
					case 0x00: {
						if (pinTextField == null) {
							sendPacket(CommandCode.PHONE_ENTRY_RESULT_ACK, (byte) 12);
							return;
						}
						// each byte is written out as a decimal number
						byte[] accountBytes = HexUtil.hexToBytes(pinTextField);
						pinTextField = "";
						// For example, bytes 05 01 09 give "519", and a byte 0A would add "10".
						// Bytes above 7F print as negative numbers because Java bytes are signed.
						for (int i=0; i<accountBytes.length; i++) {
							pinTextField += accountBytes[i];
						}
						statusEnum = PhoneEntryStatus.ENTERED;
						break;
					}
					case 0x01: statusEnum = PhoneEntryStatus.TIMEOUT; break;
					case 0x02: statusEnum = PhoneEntryStatus.WRONG_LENGTH; break;
					case 0x03: statusEnum = PhoneEntryStatus.CANCEL; break;
					case 0x04: statusEnum = PhoneEntryStatus.BYPASS; break;
					default:
						sendPacket(CommandCode.PHONE_ENTRY_RESULT_ACK, (byte) 12);
						return;
					}

					// For the statuses other than 00, a DF2D value that is present is passed on as
					// raw hex; otherwise "" is passed.
					if (pinTextField == null) {
						pinTextField = "";
					}

					sendPacket(CommandCode.PHONE_ENTRY_RESULT_ACK, (byte) 0);

					if (!paused) {callback.onPhoneEntryResult(statusEnum, pinTextField);}
				} else {
					sendPacket(CommandCode.PHONE_ENTRY_RESULT_ACK, (byte) 12);
				}
			} catch (Exception e) {
				sendPacket(CommandCode.PHONE_ENTRY_RESULT_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.COMMAND_STATUS)) {	// result of an earlier command, named in DF59
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String trialID = TlvDecoder.find(tlvList, "DF59").value;

			// DF59 must be exactly 4 hex characters, that is a 2-byte command id, so it can be
			// compared with the CommandCode ids.
			if (cardTrialData==null || trialID==null || trialID.length()!=4) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
			else {
				try {
					byte[] trialIDBytes = HexUtil.hexToBytes(trialID);

					// DE 00 reports the normal end of an earlier check, toggle or PIN prompt. DE
					// 01 reports CMD_NOT_AVAILABLE for most ids, but check card and toggle get a
					// false result instead. Ids not listed report UNKNOWN.
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00:
						if (Arrays.equals(trialIDBytes, CommandCode.CHECK_CARD_COMMAND)) {
							callback.onCheckCardStatus(true);
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.INPUT_COMMAND)) {
							// nothing to report
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.PIN_COMMAND)) {
							// The PIN commands report CANCEL with a null table, unlike the
							// PIN_RESULT branch, which always builds a table.
							callback.onReturnPinResult(PinResult.CANCEL, null);
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.NAME_LIST_COMMAND)) {
							// nothing to report
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.DEFERRED_DATA)){
							// nothing to report
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.TOGGLE_COMMAND)){
							callback.onToggleResult(true);
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.PIN_ENTRY_COMMAND)){
							callback.onReturnPinResult(PinResult.CANCEL, null);
						}
						else {
							callback.onError(ErrorCode.UNKNOWN, "");
						}
						break;
					case 0x01:
						if (Arrays.equals(trialIDBytes, CommandCode.CHECK_CARD_COMMAND)) {
							callback.onCheckCardStatus(false);
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.INPUT_COMMAND)) {
							callback.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.PIN_COMMAND)) {
							callback.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.NAME_LIST_COMMAND)) {
							callback.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.DEFERRED_DATA)) {
							callback.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.TOGGLE_COMMAND)) {
							callback.onToggleResult(false);
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.PIN_ENTRY_COMMAND)) {
							callback.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
						}
						else {
							callback.onError(ErrorCode.UNKNOWN, "");
						}
						break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						break;
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.KEY_EXCHANGE_RESPONSE)) {
			String response = TlvDecoder.find(tlvList, "DF2C").value;
			String statusData = TlvDecoder.find(tlvList, "DF2E").value;

			if (response == null) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
			else if (!active) {
				callback.onReturnKeyExchangeData(response);
			}
			else {
				// During a key exchange, each entry's answer is stored under its table key and the
				// next entry is sent. Answers to entries before the last one are not checked for
				// "9000".
				if (keyIndex < entryCommands.length) {
					messageTable.put(codeTable[keyIndex], response);
					if (++keyIndex < entryCommands.length) {
						sendKeyParts();
					}
				}
				if (keyIndex >= entryCommands.length) {
					// a data part's answer stands under the key of the type "15" entry that carries it
					messageTable.put(dataIndex > 0 ? dataPartsKey : codeTable[keyIndex-1], response);
					// After the last entry, each answer is checked: one not ending in "9000" ends
					// the exchange with the table so far, and otherwise the next data part is
					// sent. For example, with keys 1 and 3, where 3 is type "15" with two parts,
					// the answers go to keys 1 and 3, then both parts overwrite key 3, and the
					// fourth answer finds no parts left and reports.
					if (!response.endsWith("9000")) {
						callback.onKeyExchangeResult(messageTable);
					}
					else {
						sendNextDataPart();
					}
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.FIRMWARE_RESPONSE)) {
			// The raw payload hex goes to the OTA controller, not the app. Any Throwable from that
			// call becomes UNKNOWN.
			String returnContent = HexUtil.toHex(command.getData());

			try {
				BBDeviceOTAController.getInstance(null, null).internalFunction1(false, returnContent);
			} catch (Throwable t) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PRINT_STATUS)) {
			String status = TlvDecoder.find(tlvList, "DF52").value;

			if (status != null) {
				PrintStatus printStatus = null;
				switch (Integer.parseInt(status,16)) {
				case 0x00: printStatus = PrintStatus.SUCCESS; break;
				case 0x01: printStatus = PrintStatus.NO_PAPER; break;
				case 0x02: printStatus = PrintStatus.WRONG_CMD; break;
				case 0x03: printStatus = PrintStatus.OVERHEAT; break;
				case 0x04: printStatus = PrintStatus.PRINTER_ERROR; break;
				default: return;
				}

				// A successful status is not reported here; only failures end printing early with
				// onPrintResult and onPrintEnd. Unknown codes are dropped, and this message is not
				// acknowledged.
				if ((!paused) && printStatus!=PrintStatus.SUCCESS) {
					callback.onPrintResult(printStatus);
					callback.onPrintEnd();
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.UPDATE_PROGRESS)) {
			String mode = TlvDecoder.find(tlvList, "DF1A").value;
			String result = TlvDecoder.find(tlvList, "DF1B").value;
			String lastIndexString = TlvDecoder.find(tlvList, "DF8222").value;
			// A nonzero DF8222 makes this sender acknowledge and then send the firmware block with
			// that number, so the block order follows the device's replies. Block 0 is sent by
			// sendRaw. A value of 0 falls through to a progress report.
			if (lastIndexString != null) {
				int lastIndex = Integer.parseInt(lastIndexString, 16);
				if (lastIndex != 0) {
					sendPacket(CommandCode.UPDATE_PROGRESS_ACK, (byte) 0);
					sendFirmwareBlock(lastIndex);
					return;
				}
			}

			if ((mode == null) || (result == null)) {
				sendPacket(CommandCode.UPDATE_PROGRESS_ACK, (byte) 12);
			} else {
				boolean passedVerifying = true;
				// Mode 00 reports passedVerifying as false, and any other mode reports true.
				if (mode.equalsIgnoreCase("00")) {
					passedVerifying = false;
				}
				int result2 = Integer.parseInt(result, 16);
				sendPacket(CommandCode.UPDATE_PROGRESS_ACK, (byte) 0);
				// The reported progress is the DF1B number minus one, so "0A" is reported as 9.
				if (!paused) {callback.onUpdateProgress(result2-1, passedVerifying);}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.UPDATE_STATUS)) {
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PRINT_RESULT)) {
			String status = TlvDecoder.find(tlvList, "DF52").value;

			if (status != null) {
				PrintStatus printStatus = null;
				switch (Integer.parseInt(status,16)) {
				case 0x00: printStatus = PrintStatus.SUCCESS; break;
				case 0x01: printStatus = PrintStatus.NO_PAPER; break;
				case 0x02: printStatus = PrintStatus.WRONG_CMD; break;
				case 0x03: printStatus = PrintStatus.OVERHEAT; break;
				case 0x04: printStatus = PrintStatus.PRINTER_ERROR; break;
				default: sendPacket(CommandCode.PRINT_RESULT_ACK, (byte) 12); return;
				}

				sendPacket(CommandCode.PRINT_RESULT_ACK, (byte) 0);

				// Unlike PRINT_STATUS, every status is reported here, success included, and each
				// report is followed by onPrintEnd.
				if (!paused) {
					callback.onPrintResult(printStatus);
					callback.onPrintEnd();
				}
			}
			else {
				sendPacket(CommandCode.PRINT_RESULT_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.SWITCH_RESULT)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DF8216").value;

			if (cardTrialData != null) {
				boolean isInAppSpeakerOn = false;
				// 00 leads to onSwitchOn and 01 to onSwitchOff. Any other value is refused with
				// 12.
				switch(Integer.parseInt(cardTrialData, 16)) {
				case 0x00: isInAppSpeakerOn = true; break;
				case 0x01: isInAppSpeakerOn = false; break;
				default:
					sendPacket(CommandCode.SWITCH_RESULT_ACK, (byte) 12);
					return;
				}

				sendPacket(CommandCode.SWITCH_RESULT_ACK, (byte) 0);

				if (!paused) {
					if (isInAppSpeakerOn) {
						callback.onSwitchOn();
					}
					else {
						callback.onSwitchOff();
					}
				}
			}
			else {

				sendPacket(CommandCode.SWITCH_RESULT_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PLUG_STATUS)) {
			String status = TlvDecoder.find(tlvList, "DF35").value;

			if (status != null) {
				try {
					// Status 00 reports the accessory as not plugged in, with an empty ATR. 01 is
					// silent. This message is not acknowledged.
					switch(Integer.parseInt(status, 16)) {
					case 0x00: callback.onPlugResult(false, ""); break;
					case 0x01: break;
					default: callback.onError(ErrorCode.UNKNOWN, ""); break;
					}
				} catch (Exception e) { callback.onError(ErrorCode.UNKNOWN, ""); }
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PLUG_RESULT)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String atr = TlvDecoder.find(tlvList, "DF7E").value;

			if (cardTrialData != null) {
				try {
					boolean isAccIn = false;
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: isAccIn = true; break;
					case 0x01: isAccIn = false; break;
					default:
						sendPacket(CommandCode.PLUG_RESULT_ACK, (byte) 12);
						return;
					}

					sendPacket(CommandCode.PLUG_RESULT_ACK, (byte) 0);

					if (atr == null) {
						atr = "";
					}

					if (!paused) {callback.onPlugResult(isAccIn, atr);}
				} catch (Exception e) {
					sendPacket(CommandCode.PLUG_RESULT_ACK, (byte) 12);
				}
			}
			else {
				sendPacket(CommandCode.PLUG_RESULT_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.LIST_STATUS)) {
			String status = TlvDecoder.find(tlvList, "DF35").value;

			if (status != null) {
				try {
					switch(Integer.parseInt(status, 16)) {
					// Status 00 reports a null list, which the app must tell apart from an empty
					// array.
					case 0x00: callback.onReturnList((String[])null); break;
					case 0x01: break;
					default: callback.onError(ErrorCode.UNKNOWN, ""); break;
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.LIST_ENTRY)) {	// entries are collected until an empty one arrives
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String str = TlvDecoder.find(tlvList, "DF7F").value;

			if (cardTrialData != null) {
				try {
					// DE 00 and DE 01 are treated alike; only other values refuse the entry.
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: break;
					case 0x01: break;
					default:
						sendPacket(CommandCode.LIST_ENTRY_ACK, (byte) 12);
						return;
					}

					sendPacket(CommandCode.LIST_ENTRY_ACK, (byte) 0);

					if (str == null) {
						str = "";
					}

					// An empty or missing DF7F closes the list: the collected entries are handed
					// over and responseList starts afresh. responseList is shared with
					// OTHER_LIST_ENTRY and is also cleared by startMultiCardCheck and
					// startCardListCheck.
					if (str.equals("")) {	// call back
						String[] applications = new String[responseList.size()];
						for (int i=0; i<responseList.size(); i++) {
							applications[i] = responseList.get(i);
						}
						responseList = new ArrayList<String>();
						if (!paused) {callback.onReturnList(applications);}
					}
					else {
						responseList.add(str);
					}
				} catch (Exception e) {
					sendPacket(CommandCode.LIST_ENTRY_ACK, (byte) 12);
				}
			}
			else {
				sendPacket(CommandCode.LIST_ENTRY_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.OTHER_LIST_STATUS)) {
			String status = TlvDecoder.find(tlvList, "DF35").value;

			if (status != null) {
				try {
					switch(Integer.parseInt(status, 16)) {
					case 0x00: callback.onReturnOtherList((String[])null); break;
					case 0x01: break;
					default: callback.onError(ErrorCode.UNKNOWN, ""); break;
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.OTHER_LIST_ENTRY)) {	// entries are collected until an empty one arrives
			// Collects entries the same way as LIST_ENTRY, in the same responseList, but delivers
			// them through onReturnOtherList.
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String str = TlvDecoder.find(tlvList, "DF7F").value;

			if (cardTrialData != null) {
				try {
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: break;
					case 0x01: break;
					default:
						sendPacket(CommandCode.OTHER_LIST_ENTRY_ACK, (byte) 12);
						return;
					}

					sendPacket(CommandCode.OTHER_LIST_ENTRY_ACK, (byte) 0);

					if (str == null) {
						str = "";
					}

					if (str.equals("")) {	// call back
						String[] applications = new String[responseList.size()];
						for (int i=0; i<responseList.size(); i++) {
							applications[i] = responseList.get(i);
						}
						responseList = new ArrayList<String>();
						if (!paused) {callback.onReturnOtherList(applications);}
					}
					else {
						responseList.add(str);
					}
				} catch (Exception e) {
					sendPacket(CommandCode.OTHER_LIST_ENTRY_ACK, (byte) 12);
				}
			}
			else {
				sendPacket(CommandCode.OTHER_LIST_ENTRY_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.ENTRY_LIST_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;

			if (cardTrialData != null) {
				try {
					boolean isExist = false;
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: isExist = true; break;
					case 0x01: isExist = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					// The whole list of tag entries, DE included, is handed to
					// HexUtil.toApplicationEntries.
					if (isExist) {
						callback.onReturnEntryList(HexUtil.toApplicationEntries(tlvList));
					}
					else {
						callback.onReturnEntryList((List)null);
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.APPLICATION_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;

			if (cardTrialData != null) {
				try {
					boolean isExist = false;
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: isExist = true; break;
					case 0x01: isExist = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					List<DeviceEvent> applicationEntries = HexUtil.toApplicationEntries(tlvList);
					// Only the first converted entry is reported. If there is none, or DE is 01,
					// null is reported.
					if (isExist && applicationEntries.size()>0) {
						callback.onReturnApplication(applicationEntries.get(0));
					}
					else {
						callback.onReturnApplication((DeviceEvent)null);
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.VERSION_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String termLibVersion = TlvDecoder.find(tlvList, "DF824A").value;

			if (cardTrialData != null) {
				try {
					boolean isExist = false;
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: isExist = true; break;
					case 0x01: isExist = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					// DE 00 reports DF824A as it is, which is null when the tag is absent. DE 01
					// reports "".
					if (isExist) {
						callback.onReturnVersion(termLibVersion);
					}
					else {
						callback.onReturnVersion("");
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.MODE_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;

			if (cardTrialData != null) {
				try {
					boolean isSuccess = false;
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: isSuccess = true; break;
					case 0x01: isSuccess = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					if (isSuccess) {
						callback.onModeResult(true);
					}
					else {
						callback.onModeResult(false);
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.TAG_TABLE_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;

			if (cardTrialData != null) {
				try {
					boolean isExist = false;
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: isExist = true; break;
					case 0x01: isExist = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					if (isExist) {
						// HexUtil.toTagTable gets the full list, including the DE status.
						callback.onReturnTagTable(HexUtil.toTagTable(tlvList));
					} else {
						callback.onReturnTagTable((Hashtable)null);
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.TLV_STRING_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;

			if (cardTrialData != null) {
				try {
					boolean isExist = false;
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: isExist = true; break;
					case 0x01: isExist = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					if (isExist) {
						String retString = "";
						for (int i=0; i<tlvList.size(); i++) {
							TlvEntry entry = tlvList.get(i);
							// Rebuilds the string the same way as the tag read branch, leaving out
							// only the DE status. Success with no other tags reports "".
							if (!entry.tag.equalsIgnoreCase("DE")) {
								retString += entry.tag;
								retString += entry.length;
								retString += entry.value;
							}
						}
						callback.onReturnTlvString(retString);
					}
					else {
						callback.onReturnTlvString("");
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.TRANSFER_START)) {
			// A payload of exactly one 00 byte makes this sender reply with TRANSFER_START_DATA
			// built from HexUtil.loadPayload, and a null result becomes an empty payload. Any
			// other payload reports the transfer as finished.
			if (command.getData().length==1 && command.getData()[0]==(byte)0x00) {
				String dataString = HexUtil.loadPayload(null, byte[].class);
                dataString = dataString==null?"":dataString;
                retryCount = 0;
                // This reply replaces lastCommand, so a bad frame that follows resends this data
                // rather than an earlier request.
                lastCommand = new ApduCommand(CommandCode.TRANSFER_START_DATA, (byte)0x00, (byte)0x00, HexUtil.hexToBytes(dataString));
                link.send(lastCommand);
            } else {
                callback.onTransferFinished();
            }
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.TRANSFER_CONTINUE)) {
			// Handled as TRANSFER_START, but the reply uses the CONTINUE data id.
			if (command.getData().length==1 && command.getData()[0]==(byte)0x00) {
				String dataString = HexUtil.loadPayload(null, byte[].class);
                dataString = dataString==null?"":dataString;
                retryCount = 0;
                lastCommand = new ApduCommand(CommandCode.TRANSFER_CONTINUE_DATA, (byte)0x00, (byte)0x00, HexUtil.hexToBytes(dataString));
                link.send(lastCommand);
            } else {
                callback.onTransferFinished();
            }
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.TRANSFER_FINISH)) {
			// Handled as TRANSFER_START, but the reply uses the FINISH data id.
			if (command.getData().length==1 && command.getData()[0]==(byte)0x00) {
				String dataString = HexUtil.loadPayload(null, byte[].class);
                dataString = dataString==null?"":dataString;
                retryCount = 0;
                lastCommand = new ApduCommand(CommandCode.TRANSFER_FINISH_DATA, (byte)0x00, (byte)0x00, HexUtil.hexToBytes(dataString));
                link.send(lastCommand);
            } else {
                callback.onTransferFinished();
            }
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.TRANSFER_DONE)) {
			// Both payload cases report the transfer as finished.
			if (command.getData().length==1 && command.getData()[0]==(byte)0x00) {
                callback.onTransferFinished();
            } else {
                callback.onTransferFinished();
            }
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.STATE_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;

			if (cardTrialData != null) {
				try {
					boolean isExist = false;
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: isExist = true; break;
					case 0x01: isExist = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					callback.onStateResult(isExist);
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PING)) {
			// A ping repeats lastCommand unchanged, with no error byte appended and no retry
			// counted, when its second id byte is even. With no command kept, or with an odd byte,
			// the app is told of the ping instead.
			if (lastCommand!=null && lastCommand.getCommandId()[1]%2==0) { // resend when the second id byte is even
				link.send(lastCommand);
			}
			else {
				callback.onPingReceived();
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.SELF_TEST_REPORT)) {
			String itemID = TlvDecoder.find(tlvList, "DF8231").value;
			String testData = TlvDecoder.find(tlvList, "DF8232").value;
			String resultCode = TlvDecoder.find(tlvList, "DF8234").value;

			if (itemID != null) {
				try {
					TestItem testItem = TestItem.TEST_UID;
					switch(Integer.parseInt(itemID, 16)) {
					case 0x00: testItem = TestItem.TEST_UID; break;
					case 0x01: testItem = TestItem.TEST_BUZZER; break;
					case 0x02: testItem = TestItem.TEST_KEYPAD; break;
					case 0x03: testItem = TestItem.TEST_LCD; break;
					case 0x04: testItem = TestItem.TEST_ICC; break;
					case 0x05: testItem = TestItem.TEST_MAGHEAD; break;
					case 0x06: testItem = TestItem.TEST_LED; break;
					case 0x07: testItem = TestItem.TEST_EXTFLASH; break;
					case 0x08: testItem = TestItem.TEST_NFC; break;
					case 0x09: testItem = TestItem.TEST_BLUETOOTH; break;
					case 0x0A: testItem = TestItem.TEST_TAMPER; break;
					case 0x0B: testItem = TestItem.TEST_SAMCARD; break;
					case 0x0C: testItem = TestItem.TEST_GPIO; break;
					case 0x0D: testItem = TestItem.TEST_NFC_CARRIER; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					// A DF8234 value gives a pass or fail status, where 00 passes. Without it,
					// DF8232 is reported as test data. This report is not acknowledged.
					if (resultCode != null) {
						try {
							if (Integer.parseInt(resultCode, 16) == 0x00) {
								callback.onSelfTestStatus(testItem, true);
							}
							else {
								callback.onSelfTestStatus(testItem, false);
							}
						} catch (Exception e) {
							callback.onError(ErrorCode.UNKNOWN, "");
						}
					}
					else {
						testData = (testData==null)?"":testData;
						callback.onSelfTestData(testItem, testData);
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.SELF_TEST_RESULT)) {
			String itemID = TlvDecoder.find(tlvList, "DF8231").value;
			String result = TlvDecoder.find(tlvList, "DF8233").value;
			String testData = TlvDecoder.find(tlvList, "DF8232").value;

			// Both the item and the result are required. Otherwise the report is dropped with no
			// callback and no acknowledgement.
			if (itemID != null && result != null) {
				try {
					TestItem testItemItem = TestItem.TEST_UID;
					switch(Integer.parseInt(itemID, 16)) {
					case 0x00: testItemItem = TestItem.TEST_UID; break;
					case 0x01: testItemItem = TestItem.TEST_BUZZER; break;
					case 0x02: testItemItem = TestItem.TEST_KEYPAD; break;
					case 0x03: testItemItem = TestItem.TEST_LCD; break;
					case 0x04: testItemItem = TestItem.TEST_ICC; break;
					case 0x05: testItemItem = TestItem.TEST_MAGHEAD; break;
					case 0x06: testItemItem = TestItem.TEST_LED; break;
					case 0x07: testItemItem = TestItem.TEST_EXTFLASH; break;
					case 0x08: testItemItem = TestItem.TEST_NFC; break;
					case 0x09: testItemItem = TestItem.TEST_BLUETOOTH; break;
					case 0x0A: testItemItem = TestItem.TEST_TAMPER; break;
					case 0x0B: testItemItem = TestItem.TEST_SAMCARD; break;
					case 0x0C: testItemItem = TestItem.TEST_GPIO; break;
					case 0x0D: testItemItem = TestItem.TEST_NFC_CARRIER; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					TestResult testResult = TestResult.SUCCESS;
					// Result codes above 05 report UNKNOWN and skip the acknowledgement.
					switch(Integer.parseInt(result, 16)) {
					case 0x00: testResult = TestResult.SUCCESS; break;
					case 0x01: testResult = TestResult.FAIL; break;
					case 0x02: testResult = TestResult.CANCEL; break;
					case 0x03: testResult = TestResult.TIMEOUT; break;
					case 0x04: testResult = TestResult.NOT_DEFINE; break;
					case 0x05: testResult = TestResult.INVESTIGATE; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					sendPacket(CommandCode.SELF_TEST_RESULT_ACK, (byte) 0);

					if (testData == null) {
						testData = "";
					}

					if (!paused) {callback.onSelfTestResult(testItemItem, testResult, testData);}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
		}
	}

	/**
	 * Acknowledgements go out directly and do not replace lastCommand, so a later resend still
	 * repeats the last request and not the acknowledgement. The link is not checked for null here.
	 */
	private static void sendPacket(byte[] data, byte command, byte[] key) {
		ApduCommand packet = new ApduCommand(data, (byte) 0, command, key);
		link.send(packet);
	}

	/**
	 * The two-argument form sends the acknowledgement with no extra payload.
	 */
	private void sendPacket(byte[] data, byte command) {
		sendPacket(data, command, null);
	}

	// Resends a copy of the last command up to twice, then reports the failure.
	private static void resendLastCommand(byte errorByte) {
		// Once two retries are used, every further call reports an error until a new send resets
		// retryCount to 0.
		if (retryCount < 2) {
			// With no command kept, nothing is sent and the counter is left unchanged.
			if (lastCommand != null) {
				retryCount++;
				// A copy is sent so that the appended error byte never changes lastCommand; each
				// retry appends one byte to a fresh copy.
				ApduCommand newCommand = lastCommand.copy();
				newCommand.append(errorByte);
				link.send(newCommand);
			}
		} else {
			// Error bytes 0 and 15 come from result code 15 and from checksum or length failures,
			// and they report CRC_ERROR. Error byte 12 comes from an undecodable payload and
			// reports COMM_ERROR.
			if (errorByte == 0 || errorByte == 15) {
				callback.onError(ErrorCode.CRC_ERROR, "");
			} else {
				callback.onError(ErrorCode.COMM_ERROR, "");
			}
		}

	}

	/**
	 * Sends entry keyIndex of the loaded tag table as a DF2E type, a DF4F key and a DF2B command.
	 * loadTagTable must have filled the arrays, and keyIndex must be in range. Each length is the
	 * hex length halved, so a 14-character key counts as 7 bytes.
	 */
	protected static void sendKeyParts() {
		if (link == null) {
			callback.onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
		} else if (!callback.isReady()) {
			callback.onNotReady();
		} else {
			String entryType = entryTypes[keyIndex];
			String entryKey = entryKeys[keyIndex];
			String entryCommand = entryCommands[keyIndex];
			String command = "";
			command += "DF2E" + HexUtil.toHex(entryType.length() / 2) + entryType;
			command += "DF4F" + HexUtil.toHex(entryKey.length() / 2) + entryKey;
			command += "DF2B" + HexUtil.toHex(entryCommand.length() / 2) + entryCommand;

			retryCount = 0;
			lastCommand = new ApduCommand(CommandCode.SEND_DATA, (byte) 0,
					(byte) 0, HexUtil.hexToBytes(command));
			link.send(lastCommand);
		}
	}

	/**
	 * Ends the exchange with the collected answers when there are no parts, or when all of them
	 * have been sent. That check comes before the link check, so the exchange can finish without a
	 * link.
	 */
	private static void sendNextDataPart() {
		if (dataParts == null || dataIndex >= dataParts.length) {
			callback.onKeyExchangeResult(messageTable);
		} else if (link == null) {
			callback.onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
		} else if (!callback.isReady()) {
			callback.onNotReady();
		} else {
			String commandData = dataParts[dataIndex];
			String sendData = "";
			// A data part is sent with only the DF2B field, with no type or key field.
			sendData += "DF2B" + HexUtil.toHex(commandData.length() / 2)
					+ commandData;
			// The index moves on before the send, so the next call picks the following part even
			// if this one is resent through resendLastCommand.
			dataIndex++;

			retryCount = 0;
			lastCommand = new ApduCommand(CommandCode.SEND_DATA, (byte) 0,
					(byte) 0, HexUtil.hexToBytes(sendData));
			link.send(lastCommand);
		}
	}

	/**
	 * Sends block packageSeq of firmwareData, together with the last block number and this block's
	 * number. With 1300 bytes, ceil(1300/512) gives 3 blocks numbered 0 to 2, and block 2 holds
	 * the last 276 bytes. sendRaw must set firmwareData first, and packageSeq must not be past the
	 * last block.
	 */
	protected static void sendFirmwareBlock(int packageSeq) {
				if (link == null) {
					callback.onError(ErrorCode.COMM_LINK_UNINITIALIZED,
							"");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					// Blocks are 512 bytes each; only the last block may be shorter.
					int packageSize = 512;
					int packageCount = (int) Math
							.ceil((double) firmwareData.length / packageSize);
					String updateLastPackageNumber = HexUtil.toHex(packageCount - 1,
							Integer.class);
					String data = "";
					data += "DF8223"
							+ HexUtil.toHex(updateLastPackageNumber.length() / 2)
							+ updateLastPackageNumber;
					String updateCurrentPackageNumber = HexUtil.toHex(packageSeq,
							Integer.class);
					data += "DF8222"
							+ HexUtil.toHex(updateCurrentPackageNumber.length() / 2)
							+ updateCurrentPackageNumber;
					// Math.min trims the last block to the bytes that remain, for example 1300 -
					// 2*512 = 276.
					byte[] singlePackageData = new byte[Math.min(packageSize,
							firmwareData.length - packageSeq * packageSize)];
					System.arraycopy(firmwareData, packageSeq * packageSize,
							singlePackageData, 0, singlePackageData.length);
					String packageData = HexUtil.toHex(singlePackageData);
					data += "DF1C" + HexUtil.toHex(packageData.length() / 2)
							+ packageData;

					retryCount = 0;
					lastCommand = new ApduCommand(CommandCode.UPDATE_FIRMWARE,
							(byte) 0, (byte) 0, HexUtil.hexToBytes(data));
					link.send(lastCommand);
				}
			}

	/**
	 * Sends AUDIO_START, or hands the request to the delegate when one is set.
	 */
	protected final void startAudio() {
		// The work runs on a new thread, so the caller returns at once. Errors arrive through
		// callback, not as exceptions.
		new Thread(new Runnable() {
			public final void run() {
										if (link == null) {
											callback.onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
										} else if (!callback.isReady()) {
											callback.onNotReady();
										} else {
											// On the audio path the link is woken once. If it is
											// still not ready and there is no delegate, the
											// request ends with no callback at all.
											if (link.getSessionType() == AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
												link.prepareAudio();
												if (!link.ready && PaymentHandler.delegate == null) {
													return;
												}
											}

											if (PaymentHandler.delegate != null) {
												PaymentHandler.delegate.startAudio();
											} else {
									// The empty value gives a DF28 field of length zero, so the
									// payload is only the tag and a zero length.
									String startAudio = "";
									String command = "";
									command += "DF28"
											+ HexUtil.toHex(startAudio.length() / 2)
											+ startAudio;
				
											retryCount = 0;
											lastCommand = new ApduCommand(CommandCode.AUDIO_START,
													(byte) 0, (byte) 0, HexUtil.hexToBytes(command));
											link.send(lastCommand);
											}
									}
								}
			
			
		}).start();
	}

	/**
	 * Sends SET_PARAMETER whose DF59 field carries another command's id, CHECK_CARD, as its value.
	 * With a delegate, the request is handed to the delegate instead.
	 */
	protected final void requestAction() {
		new Thread(new Runnable() {
			public final void run() {
					if (link == null) {
						callback.onError(
								ErrorCode.COMM_LINK_UNINITIALIZED, "");
					} else if (!callback.isReady()) {
						callback.onNotReady();
					} else {
						if (link.getSessionType() == AudioPath.AUDIO
								&& !link.ready
								&& PaymentHandler.delegate == null) {
							link.prepareAudio();
							if (!link.ready
									&& PaymentHandler.delegate == null) {
								return;
							}
						}

						if (PaymentHandler.delegate != null) {
							PaymentHandler.delegate.requestAction();
						} else {
							// The id bytes are written as hex, so halving the hex length gives
							// back the byte count for the DF59 length.
							String actionRequest = HexUtil
									.toHex(CommandCode.CHECK_CARD);
							String command = "";
							command += "DF59"
									+ HexUtil.toHex(actionRequest.length() / 2)
									+ actionRequest;

							retryCount = 0;
							lastCommand = new ApduCommand(
									CommandCode.SET_PARAMETER, (byte) 0,
									(byte) 0, HexUtil.hexToBytes(command));
							link.send(lastCommand);
						}
					}
				}

		}).start();
	}

	/**
	 * With a delegate this request is not supported and reports CMD_NOT_SUPPORT, unlike
	 * requestAction, which hands off.
	 */
	protected final void requestDisplay() {
		new Thread(new Runnable() {
			public final void run() {
	if (link == null) {
												callback.onError(
														ErrorCode.COMM_LINK_UNINITIALIZED, "");
										} else if (!callback.isReady()) {
												callback.onNotReady();
										} else {
									if (link.getSessionType() == AudioPath.AUDIO
														&& !link.ready
														&& PaymentHandler.delegate == null) {
													link.prepareAudio();
													if (!link.ready
															&& PaymentHandler.delegate == null) {
														return;
													}
												}
												if (PaymentHandler.delegate != null) {
													callback.onError(
															ErrorCode.CMD_NOT_SUPPORT, "");
												} else {
													// Uses the same SET_PARAMETER form as requestAction,
													// carrying the DISPLAY_REQUEST id.
													String cancelRequest = HexUtil
															.toHex(CommandCode.DISPLAY_REQUEST);
													String command = "";
													command += "DF59"
															+ HexUtil.toHex(cancelRequest
																	.length() / 2)
															+ cancelRequest;
								
													retryCount = 0;
													lastCommand = new ApduCommand(
															CommandCode.SET_PARAMETER,
															(byte) 0, (byte) 0,
															HexUtil.hexToBytes(command));
													link.send(lastCommand);
												}
											}
			}

		}).start();
	}

	/**
	 * Sends CANCEL_REQUEST through SET_PARAMETER. sendPin also calls it after rejecting a PIN.
	 */
	protected final void requestCancel() {
		new Thread(new Runnable() {
			public final void run() {
									if (link == null) {
										callback.onError(
												ErrorCode.COMM_LINK_UNINITIALIZED, "");
								} else if (!callback.isReady()) {
									callback.onNotReady();
								} else {
								if (link.getSessionType() == AudioPath.AUDIO
												&& !link.ready
												&& PaymentHandler.delegate == null) {
											link.prepareAudio();
											if (!link.ready
													&& PaymentHandler.delegate == null) {
												return;
											}
										}
									if (PaymentHandler.delegate != null) {
											PaymentHandler.delegate.requestCancel();
										} else {
											String cancelRequest = HexUtil
													.toHex(CommandCode.CANCEL_REQUEST);
											String command = "";
											command += "DF59"
													+ HexUtil.toHex(cancelRequest
															.length() / 2)
													+ cancelRequest;

											retryCount = 0;
											lastCommand = new ApduCommand(
													CommandCode.SET_PARAMETER,
													(byte) 0, (byte) 0,
													HexUtil.hexToBytes(command));
											link.send(lastCommand);
										}
									}
			}

		}).start();
	}

	/**
	 * Sends CONFIRM_REQUEST through SET_PARAMETER, or hands off to the delegate.
	 */
	protected final void requestConfirm() {
		new Thread(new Runnable() {
			public final void run() {
									if (link == null) {
										callback.onError(
												ErrorCode.COMM_LINK_UNINITIALIZED, "");
								} else if (!callback.isReady()) {
									callback.onNotReady();
								} else {
									if (link.getSessionType() == AudioPath.AUDIO
												&& !link.ready
												&& PaymentHandler.delegate == null) {
											link.prepareAudio();
											if (!link.ready
													&& PaymentHandler.delegate == null) {
												return;
											}
										}
									if (PaymentHandler.delegate != null) {
											PaymentHandler.delegate.requestConfirm();
										} else {
											String confirmRequest = HexUtil
													.toHex(CommandCode.CONFIRM_REQUEST);
											String command = "";
											command += "DF59"
													+ HexUtil.toHex(confirmRequest
															.length() / 2)
													+ confirmRequest;

											retryCount = 0;
											lastCommand = new ApduCommand(
													CommandCode.SET_PARAMETER,
													(byte) 0, (byte) 0,
													HexUtil.hexToBytes(command));
											link.send(lastCommand);
										}
									}
			}

		}).start();
	}

	/**
	 * Sends SELECT_REQUEST through SET_PARAMETER, or hands off to the delegate.
	 */
	protected final void requestSelect() {
		new Thread(new Runnable() {
			public final void run() {
									if (link == null) {
										callback.onError(
												ErrorCode.COMM_LINK_UNINITIALIZED, "");
								} else if (!callback.isReady()) {
									callback.onNotReady();
								} else {
					if (link.getSessionType() == AudioPath.AUDIO
												&& !link.ready
												&& PaymentHandler.delegate == null) {
											link.prepareAudio();
											if (!link.ready
													&& PaymentHandler.delegate == null) {
												return;
											}
										}
									if (PaymentHandler.delegate != null) {
											PaymentHandler.delegate.requestSelect();
										} else {
											String selectRequest = HexUtil
													.toHex(CommandCode.SELECT_REQUEST);
											String command = "";
											command += "DF59"
													+ HexUtil.toHex(selectRequest
															.length() / 2)
													+ selectRequest;

											retryCount = 0;
											lastCommand = new ApduCommand(
													CommandCode.SET_PARAMETER,
													(byte) 0, (byte) 0,
													HexUtil.hexToBytes(command));
											link.send(lastCommand);
										}
									}
			}

		}).start();
	}

	/**
	 * Starts a card check. The delegate path rewrites checkCardMode in the caller's own table. The
	 * direct path always starts with the DF39 path field and then adds the optional fields in a
	 * fixed order.
	 */
	protected final void checkCard(final Hashtable<String, Object> data) {
		new Thread(new Runnable() {
			public final void run() {
									if (link == null) {
										callback.onError(
												ErrorCode.COMM_LINK_UNINITIALIZED, "");
								} else if (!callback.isReady()) {
									callback.onNotReady();
								} else {
					if (link.getSessionType() == AudioPath.AUDIO
												&& !link.ready
												&& PaymentHandler.delegate == null) {
											link.prepareAudio();
											if (!link.ready
													&& PaymentHandler.delegate == null) {
												return;
											}
										}
									if (PaymentHandler.delegate != null) {
											try {
												// The cast throws if checkCardMode is not a
												// CardEntryMode, and the catch reports that as
												// INPUT_INVALID.
												CardEntryMode checkCardMode = (CardEntryMode) data
														.get("checkCardMode");
												if (checkCardMode != null) {
													data.put(
															"checkCardMode",
															ParamConverter.toCheckCardMode(
																	checkCardMode));
												}
												PaymentHandler.delegate.checkCard(data);
											} catch (Exception e) {
												callback.onError(
														ErrorCode.INPUT_INVALID, "");
											}
										} else {
											// DF39 carries the value that CommandChannel.pathTags
											// holds for the link's session type.
											String path = HexUtil.encodeTag(
													CommandChannel.pathTags.get(
															link.getSessionType()),
													"DF39");
									String command = "";
									command += path;

									// A null table sends only the path field.
									if (data != null) {
										try {
											Object checkCardMode = data
													.get("checkCardMode");
											if (checkCardMode != null) {
												String checkCardModeStr = HexUtil
														.encodeTag(checkCardMode,
																"DF0E");
												// A value encodeTag cannot encode ends the
												// request with INPUT_INVALID, and nothing is sent
												// for it. Every other field below follows the same
												// rule.
												if (checkCardModeStr == null) {
													callback
															.onError(
																	ErrorCode.INPUT_INVALID,
																	"");
													return;
												}
												command += checkCardModeStr;
											}
											Object timeOut = data
													.get("checkCardTimeout");
											if (timeOut != null) {
												String timeOutData = HexUtil
														.encodeTag(timeOut,
																"DF60");
												if (timeOutData == null) {
													callback
															.onError(
																	ErrorCode.INPUT_INVALID,
																	"");
													return;
												}
												command += timeOutData;
											}
											Object orderId = data.get("orderID");
											if (orderId != null) {
												String orderIdStr = HexUtil
														.encodeTag(orderId,
																"DF21");
												if (orderIdStr == null) {
													callback
															.onError(
																	ErrorCode.INPUT_INVALID,
																	"");
													return;
												}
												command += orderIdStr;
											}
											Object randomNumber = data
													.get("randomNumber");
											if (randomNumber != null) {
												String randomNumberStr = HexUtil
														.encodeTag(randomNumber,
																"CA");
												if (randomNumberStr == null) {
													callback
															.onError(
																	ErrorCode.INPUT_INVALID,
																	"");
													return;
												}
												command += randomNumberStr;
											}
											Object encPinKey = data.get("encPinKey");
											if (encPinKey != null) {
												String encPinKeyStr = HexUtil
														.encodeTag(encPinKey,
																"DF8254");
												if (encPinKeyStr == null) {
													callback
															.onError(
																	ErrorCode.INPUT_INVALID,
																	"");
													return;
												}
												command += encPinKeyStr;
											}
											Object encDataKey = data
													.get("encDataKey");
											if (encDataKey != null) {
												String encDataKeyStr = HexUtil
														.encodeTag(encDataKey,
																"DF8255");
												if (encDataKeyStr == null) {
													callback
															.onError(
																	ErrorCode.INPUT_INVALID,
																	"");
													return;
												}
												command += encDataKeyStr;
											}
											Object encMacKey = data.get("encMacKey");
											if (encMacKey != null) {
												String encMacKeyStr = HexUtil
														.encodeTag(encMacKey,
																"DF8256");
												if (encMacKeyStr == null) {
													callback
															.onError(
																	ErrorCode.INPUT_INVALID,
																	"");
													return;
												}
												command += encMacKeyStr;
											}
											Object amount = data.get("amount");
											if (amount != null) {
												String amountStr = HexUtil
														.encodeTag(amount, "9F02");
												if (amountStr == null) {
													callback
															.onError(
																	ErrorCode.INPUT_INVALID,
																	"");
													return;
												}
												command += amountStr;
											}
										} catch (Exception e) {
											callback.onError(
													ErrorCode.INPUT_INVALID, "");
											return;
										}
									}
									// Clearing awaitingAmount makes the coming card result a full
									// result rather than a PAN only. It is cleared only after
									// every field has encoded.
									awaitingAmount = false;

									retryCount = 0;
									lastCommand = new ApduCommand(
											CommandCode.CHECK_CARD, (byte) 0,
											(byte) 0, HexUtil.hexToBytes(command));
									link.send(lastCommand);

								}
				}
			}

		}).start();
	}

	/**
	 * Sends the same SET_PARAMETER CANCEL_REQUEST as requestCancel, but with a delegate it reports
	 * CMD_NOT_SUPPORT instead of handing off.
	 */
	protected final void cancelTransaction() {
		new Thread(new Runnable() {
			public final void run() {
									if (link == null) {
										callback.onError(
												ErrorCode.COMM_LINK_UNINITIALIZED, "");
								} else if (!callback.isReady()) {
									callback.onNotReady();
								} else {
									if (link.getSessionType() == AudioPath.AUDIO
												&& !link.ready
												&& PaymentHandler.delegate == null) {
											link.prepareAudio();
											if (!link.ready
													&& PaymentHandler.delegate == null) {
												return;
											}
										}
									if (PaymentHandler.delegate != null) {
											callback.onError(
													ErrorCode.CMD_NOT_SUPPORT, "");
										} else {
											// The cancel request code goes in the DF59 field.
											String cancelTransaction = HexUtil
													.toHex(CommandCode.CANCEL_REQUEST);
											String command = "";
											command += "DF59"
													+ HexUtil.toHex(cancelTransaction
															.length() / 2)
													+ cancelTransaction;

											retryCount = 0;
											lastCommand = new ApduCommand(
													CommandCode.SET_PARAMETER,
													(byte) 0, (byte) 0,
													HexUtil.hexToBytes(command));
											link.send(lastCommand);
										}
									}
			}

		}).start();
	}

	/**
	 * Builds SET_AMOUNT from DF32, 5F2A and DF65. currencyCode is the only required key, and data
	 * must not be null. With a delegate, the request reports CMD_NOT_SUPPORT.
	 */
	protected final void setAmount(final Hashtable<String, Object> data) {
		new Thread(new Runnable() {
			public final void run() {
									if (link == null) {
										callback.onError(
												ErrorCode.COMM_LINK_UNINITIALIZED, "");
								} else if (!callback.isReady()) {
									callback.onNotReady();
								} else {
									if (link.getSessionType() == AudioPath.AUDIO
												&& !link.ready
												&& PaymentHandler.delegate == null) {
											link.prepareAudio();
											if (!link.ready
													&& PaymentHandler.delegate == null) {
												return;
											}
										}
									if (PaymentHandler.delegate != null) {
											callback.onError(
													ErrorCode.CMD_NOT_SUPPORT, "");
										} else {
											String command = "";
									String currencyCharactersStr;

									Object currencyCharacters = data
											.get("currencyCharacters");

									if (currencyCharacters != null) {
										currencyCharactersStr = HexUtil
												.encodeTag(currencyCharacters,
														"DF32");
										if (currencyCharactersStr == null) {
											callback.onError(
													ErrorCode.INPUT_INVALID, "");
											return;
										} else {

											command += currencyCharactersStr;
										}
									}

									Object currencyCode = data
											.get("currencyCode");
									// Without a currency code the request fails with INPUT_INVALID
									// before anything is sent.
									if (currencyCode != null) {
										String currencyCodeStr = HexUtil
												.encodeTag(currencyCode, "5F2A");
										if (currencyCodeStr == null) {
											callback.onError(
													ErrorCode.INPUT_INVALID, "");
											return;
										} else {

											command += currencyCodeStr;
										}
									} else {
										callback.onError(
												ErrorCode.INPUT_INVALID, "");
										return;
									}

									Object setAmountTimeout = data
											.get("setAmountTimeout");
									if (setAmountTimeout != null) {
										String setAmountTimeoutStr = HexUtil
												.encodeTag(setAmountTimeout,
														"DF65");
										if (setAmountTimeoutStr == null) {
											callback.onError(
													ErrorCode.INPUT_INVALID, "");
											return;
										} else {

											command += setAmountTimeoutStr;
										}
									}

									retryCount = 0;
									lastCommand = new ApduCommand(
											CommandCode.SET_AMOUNT, (byte) 0,
											(byte) 0, HexUtil.hexToBytes(command));
									link.send(lastCommand);

								}
				}
			}

		}).start();
	}

    /**
     * Sends ENCRYPT_DATA built from the path field, then the optional data, random number,
     * encryption settings, working key, key usage and initial vector, in that order. Each value
     * encodeTag rejects stops the request with INPUT_INVALID.
     */
    protected final void encryptData(Hashtable<String, Object> hashtable) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.callback.isReady()) {
                    CommandSender.callback.onNotReady();
                } else {
                    // an audio link that is not awake yet is woken before any command goes out
                    if (CommandSender.link.getSessionType() == PaymentHandler.AudioPath.AUDIO && !CommandSender.link.ready && PaymentHandler.delegate == null) {
                        CommandSender.link.prepareAudio();
                        // If the wake-up still leaves ready false and no delegate, the method
                        // returns without calling the callback, so the caller gets neither an
                        // error nor a response.
                        if (!CommandSender.link.ready && PaymentHandler.delegate == null) {
                            return;
                        }
                    }
                    if (PaymentHandler.delegate != null) {
                        // The delegate path needs a "data" entry holding a String. A missing key,
                        // a failed cast or a failed delegate call ends in INPUT_INVALID.
                        if (hashtable.containsKey("data")) {
                            try {
                                PaymentHandler.delegate.encryptData((String) hashtable.get("data"));
                                return;
                            } catch (Exception ex) {
                            }
                        }
                        CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                    String capability = "";
                    capability += HexUtil.encodeTag(CommandChannel.pathTags.get(CommandSender.link.getSessionType()), "DF39");

                    // data
                    Object data = hashtable.get("data");
                    if (data != null) {
                        String newStr = HexUtil.encodeTag(data, "DF1E");
                        if (newStr == null) {
                            CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        capability += newStr;
                    }

                    // randomNumber
                    Object randomNumber = hashtable.get("randomNumber");
                    if (randomNumber != null) {
                        String newStr = HexUtil.encodeTag(randomNumber, "CA");
                        if (newStr == null) {
                            CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        capability += newStr;
                    }

                    // encryption settings
                    Object encryptionMethod = hashtable.get("encryptionMethod");
                    Object encryptionKeySource = hashtable.get("encryptionKeySource");
                    Object encryptionPaddingMethod = hashtable.get("encryptionPaddingMethod");
                    Object macLength = hashtable.get("macLength");
                    // If any one of the four settings is given, all four are passed together to
                    // toEncryptionSettingsTlv, which gets null for those not given.
                    if ((encryptionMethod != null) || (encryptionKeySource != null) || (encryptionPaddingMethod != null) || (macLength != null)) {
                        String settings = HexUtil.toEncryptionSettingsTlv(encryptionMethod, encryptionKeySource, encryptionPaddingMethod, macLength);
                        if (settings == null) {
                            CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        capability += settings;
                    }

                    // encWorkingKey
                    Object encWorkingKey = hashtable.get("encWorkingKey");
                    Object kcvOfWorkingKey = hashtable.get("kcvOfWorkingKey");
                    // kcvOfWorkingKey is used only together with encWorkingKey; on its own it is
                    // ignored.
                    if (encWorkingKey != null) {
                        String newStr = HexUtil.toWorkingKeyTlv(encWorkingKey, kcvOfWorkingKey);
                        if (newStr == null) {
                            CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        capability += newStr;
                    }

                    // keyUsage
                    Object keyUsage = hashtable.get("keyUsage");
                    if (keyUsage != null) {
                        String newStr = HexUtil.encodeTag(keyUsage, "DF5A");
                        if (newStr == null) {
                            CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        capability += newStr;
                    }

                    // initialVector
                    Object initialVector = hashtable.get("initialVector");
                    if (initialVector != null) {
                        String newStr = HexUtil.encodeTag(initialVector, "DF1D");
                        if (newStr == null) {
                            CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        capability += newStr;
                    }

                    final String command = capability;

                    // Every method resets retryCount to 0 before it replaces lastCommand and sends.
                    // Keep this order.
                    CommandSender.retryCount = 0;
                    CommandSender.lastCommand = new ApduCommand(CommandCode.ENCRYPT_DATA, ((byte) 0), ((byte) 0), HexUtil.hexToBytes(command));
                    CommandSender.link.send(CommandSender.lastCommand);
                }
            }
        }).start();
    }

    /**
     * Asks for a list of tags, each of which the DEVICE_INFO branch of handleResponse reads. With
     * a delegate, the delegate fetches the info instead.
     */
    protected final void getDeviceInfo() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.callback.isReady()) {
                    CommandSender.callback.onNotReady();
                } else {
                    if (CommandSender.link.getSessionType() == PaymentHandler.AudioPath.AUDIO && !CommandSender.link.ready && PaymentHandler.delegate == null) {
                        CommandSender.link.prepareAudio();
                        if (!CommandSender.link.ready && PaymentHandler.delegate == null) {
                            return;
                        }
                    }
                    if (PaymentHandler.delegate != null) {
                        PaymentHandler.delegate.getDeviceInfo();
                    } else {
                        String capability = "";
                        String tagList = "";
                        String[] tags = {"D3", "DF12", "D7", "D6", "D8", "D9", "DF8239", "DA", "DB", "DF05", "DF06", "DF07", "DF31", "DF3F", "DF40", "D4", "DF5D", "DF5E", "DF25"};
                        int i = 0;
                        // Joins the 19 tags into one hex string of 62 characters, so the DF0A
                        // length is 31 bytes.
                        while (i < tags.length) {
                            String tag = tags[i];
                            tagList += tag;
                            i += 1;
                        }
                        // DF0A wraps the list of requested tags
                        capability += "DF0A" + HexUtil.toHex(tagList.length() / 2) + tagList;
                        final String command = capability;
                        CommandSender.retryCount = 0;
                        CommandSender.lastCommand = new ApduCommand(CommandCode.GET_DEVICE_INFO, ((byte) 0), ((byte) 0), HexUtil.hexToBytes(command));
                        CommandSender.link.send(CommandSender.lastCommand);
                        CommandSender.deviceInfoReady = false;
                        CommandSender.deviceInfoAlternate = false;
                    }
                }
            }
        }).start();
    }

    /**
     * Sends the same request as getDeviceInfo. It differs only in setting deviceInfoAlternate to
     * true afterwards, and its delegate path calls the same getDeviceInfo.
     */
    protected final void getDeviceInfoAlternate() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.callback.isReady()) {
                    CommandSender.callback.onNotReady();
                } else {
                    if (CommandSender.link.getSessionType() == PaymentHandler.AudioPath.AUDIO && !CommandSender.link.ready && PaymentHandler.delegate == null) {
                        CommandSender.link.prepareAudio();
                        if (!CommandSender.link.ready && PaymentHandler.delegate == null) {
                            return;
                        }
                    }
                    if (PaymentHandler.delegate != null) {
                        PaymentHandler.delegate.getDeviceInfo();
                    } else {
                        String capability = "";
                        String tagList = "";
                        String[] tags = {"D3", "DF12", "D7", "D6", "D8", "D9", "DF8239", "DA", "DB", "DF05", "DF06", "DF07", "DF31", "DF3F", "DF40", "D4", "DF5D", "DF5E", "DF25"};
                        int i = 0;
                        while (i < tags.length) {
                            tagList += tags[i];
                            i += 1;
                        }
                        capability += "DF0A" + HexUtil.toHex(tagList.length() / 2) + tagList;
                        final String command = capability;
                        CommandSender.retryCount = 0;
                        CommandSender.lastCommand = new ApduCommand(CommandCode.GET_DEVICE_INFO, ((byte) 0), ((byte) 0), HexUtil.hexToBytes(command));
                        CommandSender.link.send(CommandSender.lastCommand);
                        CommandSender.deviceInfoReady = false;
                        CommandSender.deviceInfoAlternate = true;
                    }
                }
            }
        }).start();
    }

    /**
     * Sends START_CARD_CHECK with the optional DF60, DF64 and DF23 fields. Unlike checkCard, it
     * sends no DF39 path field, and a null table sends an empty payload.
     */
    protected final void startCardCheck(final Hashtable<String, Object> hashtable) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.callback.isReady()) {
                    CommandSender.callback.onNotReady();
                } else {
                    if (CommandSender.link.getSessionType() == PaymentHandler.AudioPath.AUDIO && !CommandSender.link.ready && PaymentHandler.delegate == null) {
                        CommandSender.link.prepareAudio();
                        if (!CommandSender.link.ready && PaymentHandler.delegate == null) {
                            return;
                        }
                    }
                    if (PaymentHandler.delegate != null) {
                        CommandSender.callback.onError(PaymentHandler.ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        String capability = "";
                        if (hashtable != null) {
                            try {
                                Object temp = hashtable.get("checkCardTimeout");
                                if (temp != null) {
                                    String newStr = HexUtil.encodeTag(temp, "DF60");
                                    if (newStr == null) {
                                        CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                    capability += newStr;
                                }

                                temp = hashtable.get("selectApplicationTimeout");
                                if (temp != null) {
                                    String newStr = HexUtil.encodeTag(temp, "DF64");
                                    if (newStr == null) {
                                        CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                    capability += newStr;
                                }

                                temp = hashtable.get("autoSelectApplication");
                                if (temp != null) {
                                    String newStr = HexUtil.encodeTag(temp, "DF23");
                                    if (newStr == null) {
                                        CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                    capability += newStr;
                                }
                            } catch (Exception ex) {
                                CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                        }
                        String param = capability;
                        CommandSender.retryCount = 0;
                        CommandSender.lastCommand = new ApduCommand(CommandCode.START_CARD_CHECK, ((byte) 0), ((byte) 0), HexUtil.hexToBytes(param));
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        }).start();
    }

    /**
     * Sends SOUND with no payload after clearing soundActive, or hands off to the delegate.
     */
    protected final void stopSound() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.callback.isReady()) {
                    CommandSender.callback.onNotReady();
                } else {
                    if (CommandSender.link.getSessionType() == PaymentHandler.AudioPath.AUDIO && !CommandSender.link.ready && PaymentHandler.delegate == null) {
                        CommandSender.link.prepareAudio();
                        if (!CommandSender.link.ready && PaymentHandler.delegate == null) {
                            return;
                        }
                    }
                    if (PaymentHandler.delegate != null) {
                        PaymentHandler.delegate.stopSound();
                    } else {
                        CommandSender.soundActive = false;
                        CommandSender.retryCount = 0;
                        CommandSender.lastCommand = new ApduCommand(CommandCode.SOUND, ((byte) 0), ((byte) 0), null);
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        }).start();
    }

    /**
     * Sends the same SOUND command as stopSound; only the soundActive value differs between the
     * two.
     */
    protected final void startSound() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.callback.isReady()) {
                    CommandSender.callback.onNotReady();
                } else {
                    if (CommandSender.link.getSessionType() == PaymentHandler.AudioPath.AUDIO && !CommandSender.link.ready && PaymentHandler.delegate == null) {
                        CommandSender.link.prepareAudio();
                        if (!CommandSender.link.ready && PaymentHandler.delegate == null) {
                            return;
                        }
                    }
                    if (PaymentHandler.delegate != null) {
                        PaymentHandler.delegate.startSound();
                    } else {
                        CommandSender.soundActive = true;
                        CommandSender.retryCount = 0;
                        CommandSender.lastCommand = new ApduCommand(CommandCode.SOUND, ((byte) 0), ((byte) 0), null);
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        }).start();
    }

    /**
     * Takes the same optional fields as startCardCheck but sends START_MULTI_CARD_CHECK.
     */
    protected final void startMultiCardCheck(final Hashtable<String, Object> hashtable) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.callback.isReady()) {
                    CommandSender.callback.onNotReady();
                } else {
                    if (CommandSender.link.getSessionType() == PaymentHandler.AudioPath.AUDIO && !CommandSender.link.ready && PaymentHandler.delegate == null) {
                        CommandSender.link.prepareAudio();
                        if (!CommandSender.link.ready && PaymentHandler.delegate == null) {
                            return;
                        }
                    }
                    if (PaymentHandler.delegate != null) {
                        CommandSender.callback.onError(PaymentHandler.ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        String str = "";
                        if (hashtable != null) {
                            try {
                                Object temp = hashtable.get("checkCardTimeout");
                                if (temp != null) {
                                    String newStr = HexUtil.encodeTag(temp, "DF60");
                                    if (newStr == null) {
                                        CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                    str += newStr;
                                }

                                temp = hashtable.get("selectApplicationTimeout");
                                if (temp != null) {
                                    String newStr = HexUtil.encodeTag(temp, "DF64");
                                    if (newStr == null) {
                                        CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                    str += newStr;
                                }

                                temp = hashtable.get("autoSelectApplication");
                                if (temp != null) {
                                    String newStr = HexUtil.encodeTag(temp, "DF23");
                                    if (newStr == null) {
                                        CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                    str += newStr;
                                }
                            } catch (Exception ex) {
                                CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                        }
                        final String command = str;

                        // responseList is emptied before the send, so entries left from an
                        // earlier, unfinished list do not carry over.
                        CommandSender.responseList = new ArrayList<>();
                        CommandSender.retryCount = 0;
                        CommandSender.lastCommand = new ApduCommand(CommandCode.START_MULTI_CARD_CHECK, ((byte) 0), ((byte) 0), HexUtil.hexToBytes(command));
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        }).start();
    }

    /**
     * Takes the same optional fields as startCardCheck but sends START_CARD_LIST_CHECK, and it
     * also empties responseList first.
     */
    protected final void startCardListCheck(final Hashtable<String, Object> hashtable) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.callback.isReady()) {
                    CommandSender.callback.onNotReady();
                } else {
                    if (CommandSender.link.getSessionType() == PaymentHandler.AudioPath.AUDIO && !CommandSender.link.ready && PaymentHandler.delegate == null) {
                        CommandSender.link.prepareAudio();
                        if (!CommandSender.link.ready && PaymentHandler.delegate == null) {
                            return;
                        }
                    }
                    if (PaymentHandler.delegate != null) {
                        CommandSender.callback.onError(PaymentHandler.ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        String str = "";
                        if (hashtable != null) {
                            try {
                                Object temp = hashtable.get("checkCardTimeout");
                                if (temp != null) {
                                    String newStr = HexUtil.encodeTag(temp, "DF60");
                                    if (newStr == null) {
                                        CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                    str += newStr;
                                }

                                temp = hashtable.get("selectApplicationTimeout");
                                if (temp != null) {
                                    String newStr = HexUtil.encodeTag(temp, "DF64");
                                    if (newStr == null) {
                                        CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                    str += newStr;
                                }

                                temp = hashtable.get("autoSelectApplication");
                                if (temp != null) {
                                    String newStr = HexUtil.encodeTag(temp, "DF23");
                                    if (newStr == null) {
                                        CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                    str += newStr;
                                }
                            } catch (Exception ex) {
                                CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                        }
                        final String command = str;

                        CommandSender.responseList = new ArrayList<>();
                        CommandSender.retryCount = 0;
                        CommandSender.lastCommand = new ApduCommand(CommandCode.START_CARD_LIST_CHECK, ((byte) 0), ((byte) 0), HexUtil.hexToBytes(command));
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        }).start();
    }

    /**
     * Builds the path field, a fixed DF02 field of 00 and a DF0E card mode of SWIPE, then sets
     * soundActive after the send. With a delegate, it reports CMD_NOT_SUPPORT.
     */
    protected final void startSwipeCheck() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.callback.isReady()) {
                    CommandSender.callback.onNotReady();
                } else {
                    if (CommandSender.link.getSessionType() == PaymentHandler.AudioPath.AUDIO && !CommandSender.link.ready && PaymentHandler.delegate == null) {
                        CommandSender.link.prepareAudio();
                        if (!CommandSender.link.ready && PaymentHandler.delegate == null) {
                            return;
                        }
                    }
                    if (PaymentHandler.delegate != null) {
                        CommandSender.callback.onError(PaymentHandler.ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        String str = "";
                        final String capability = str + HexUtil.encodeTag(CommandChannel.pathTags.get(CommandSender.link.getSessionType()), "DF39");

                        // The DF02 length is "00".length()/2, which is 1 byte.
                        String temp = capability + "DF02" + HexUtil.toHex("00".length() / 2) + "00";
                        try {
                            String newStr = HexUtil.encodeTag(PaymentHandler.CardEntryMode.SWIPE, "DF0E");
                            if (newStr == null) {
                                CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                            temp += newStr;
                        } catch (Exception ex) {
                            CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        final String command = temp;

                        CommandSender.retryCount = 0;
                        CommandSender.lastCommand = new ApduCommand(CommandCode.SWIPE_CHECK, ((byte) 0), ((byte) 0), HexUtil.hexToBytes(command));
                        CommandSender.link.send(CommandSender.lastCommand);
                        CommandSender.soundActive = true;
                    }
                }
            }
        }).start();
    }

    /**
     * Sends CANCEL_OPERATION with no payload, or hands off to the delegate.
     */
    protected final void cancelOperation() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.callback.isReady()) {
                    CommandSender.callback.onNotReady();
                } else {
                    if (CommandSender.link.getSessionType() == PaymentHandler.AudioPath.AUDIO && !CommandSender.link.ready && PaymentHandler.delegate == null) {
                        CommandSender.link.prepareAudio();
                        if (!CommandSender.link.ready && PaymentHandler.delegate == null) {
                            return;
                        }
                    }
                    if (PaymentHandler.delegate != null) {
                        PaymentHandler.delegate.cancelOperation();
                    } else {
                        CommandSender.retryCount = 0;
                        CommandSender.lastCommand = new ApduCommand(CommandCode.CANCEL_OPERATION, ((byte) 0), ((byte) 0), null);
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        }).start();
    }


// Holds the shared state for sending commands and the methods that queue each command
// on a background thread.
	protected final void sendStatusRequest() {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					// On the audio path the channel is woken first; give up if it is still not ready
					if (link.getSessionType() == PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
						link.prepareAudio();
						if (!link.ready && PaymentHandler.delegate == null) {
							return;
						}
					}
					if (PaymentHandler.delegate != null) {
						PaymentHandler.delegate.requestStatus();
					} else {
						CommandSender.retryCount = 0;
						// STATUS is sent with no payload.
						lastCommand = new ApduCommand(CommandCode.STATUS, (byte) 0, (byte) 0, null);
						link.send(lastCommand);
					}
				}
			}
		}).start();
	}

	/**
	 * The delegate is cancelled on the caller's thread, while SessionControl.reset(true) runs on a
	 * new thread, so abort returns before the reset is done. It needs no link and makes no
	 * readiness check.
	 */
	protected final void abort() {
		if (PaymentHandler.delegate != null) {
			PaymentHandler.delegate.cancel();
		}
		new Thread(new Runnable() {
			@Override
			public final void run() {
				SessionControl.reset(true);
			}
		}).start();
	}

	/**
	 * Sends the number under DF24, using the hex text that HexUtil.toHex gives for an Integer.
	 */
	protected final void sendInteger(final int i) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getSessionType() == PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
						link.prepareAudio();
						if (!link.ready && PaymentHandler.delegate == null) {
							return;
						}
					}
					if (PaymentHandler.delegate != null) {
						PaymentHandler.delegate.sendInteger(i);
					} else {
						String s = HexUtil.toHex(Integer.valueOf(i), Integer.class);
						String data = "" + "DF24" + HexUtil.toHex(s.length() / 2) + s;
						CommandSender.retryCount = 0;
						lastCommand = new ApduCommand(CommandCode.INTEGER_VALUE, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
						link.send(lastCommand);
					}
				}
			}
		}).start();
	}

	/**
	 * The delegate path needs apduLength as a value whose text is a decimal integer, so "12" and
	 * Integer 12 both work. A missing length gives the text "null", which fails to parse and
	 * reports INPUT_INVALID.
	 */
	protected final void sendApdu(final Hashtable<String, Object> hashtable) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getSessionType() == PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
						link.prepareAudio();
						if (!link.ready && PaymentHandler.delegate == null) {
							return;
						}
					}
					if (PaymentHandler.delegate != null) {
						try {
							String apdu = (String) hashtable.get("apdu");
							int length = Integer.parseInt("" + String.valueOf(hashtable.get("apduLength")));
							PaymentHandler.delegate.sendApdu(apdu, length);
						} catch (Exception ex) {
							callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
						}
					} else {
						String data;
						try {
							// The direct path needs apdu; apduLength is optional and goes under
							// DF43.
							Object apdu = hashtable.get("apdu");
							if (apdu == null) {
								callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
								return;
							}
							String apduTag = HexUtil.encodeTag(apdu, "DF14");
							if (apduTag == null) {
								callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
								return;
							}
							data = apduTag;
							Object apduLength = hashtable.get("apduLength");
							if (apduLength != null) {
								String lengthTag = HexUtil.encodeTag(apduLength, "DF43");
								if (lengthTag == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								}
								data += lengthTag;
							}
						} catch (Exception ex) {
							callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
							return;
						}
						CommandSender.retryCount = 0;
						lastCommand = new ApduCommand(CommandCode.APDU, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
						link.send(lastCommand);
					}
				}
			}
		}).start();
	}

	/**
	 * Sends enabled as DE 00 and disabled as DE 01, in line with the DE replies above, where 00 is
	 * the positive value.
	 */
	protected final void setEnabled(final boolean enabled) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getSessionType() == PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
						link.prepareAudio();
						if (!link.ready && PaymentHandler.delegate == null) {
							return;
						}
					}
					if (PaymentHandler.delegate != null) {
						PaymentHandler.delegate.setEnabled(enabled);
					} else {
						String s;
						if (enabled) {
							s = "00";
						} else {
							s = "01";
						}
						String data = "" + "DE" + HexUtil.toHex(s.length() / 2) + s;
						CommandSender.retryCount = 0;
						lastCommand = new ApduCommand(CommandCode.ENABLE, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
						link.send(lastCommand);
					}
				}
			}
		}).start();
	}

	/**
	 * A null or empty string sends DF3B with length zero; any other text must be hex.
	 */
	protected final void sendHexData(final String string) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getSessionType() == PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
						link.prepareAudio();
						if (!link.ready && PaymentHandler.delegate == null) {
							return;
						}
					}
					if (PaymentHandler.delegate != null) {
						PaymentHandler.delegate.sendHexData(string);
					} else {
						String hex = string == null ? "" : string;
						if (!hex.equals("") && !HexUtil.isHex(hex)) {
							callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
						} else {
							String data = "" + "DF3B" + HexUtil.toHex(hex.length() / 2) + hex;
							CommandSender.retryCount = 0;
							lastCommand = new ApduCommand(CommandCode.HEX_DATA, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
							link.send(lastCommand);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Puts the fixed prefix "DD0400000000" in front of the caller's hex. The caller's hex follows
	 * unchanged, with no tag or length added here.
	 */
	protected final void sendCustomCommand(final String string) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getSessionType() == PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
						link.prepareAudio();
						if (!link.ready && PaymentHandler.delegate == null) {
							return;
						}
					}
					if (PaymentHandler.delegate != null) {
						callback.onError(PaymentHandler.ErrorCode.CMD_NOT_SUPPORT, "");
					} else {
						String hex = string == null ? "" : string;
						if (!hex.equals("") && !HexUtil.isHex(hex)) {
							callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
						} else {
							String data = "DD0400000000" + hex;
							CommandSender.retryCount = 0;
							lastCommand = new ApduCommand(CommandCode.CUSTOM, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
							link.send(lastCommand);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Accepts only 4 to 12 digits. Anything else reports INPUT_INVALID and then sends a cancel
	 * request through requestCancel.
	 */
	protected final void sendPin(final String string) {
		final CommandSender controller = this;
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getSessionType() == PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
						link.prepareAudio();
						if (!link.ready && PaymentHandler.delegate == null) {
							return;
						}
					}
					if (PaymentHandler.delegate != null) {
						PaymentHandler.delegate.sendPin(string);
					} else {
						if (!Pattern.matches("\\d{4,12}", string)) {
							callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
							controller.requestCancel();
						} else {
							// One byte per digit
							ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
							for (int i = 0; i < string.length(); ++i) {
								byteArrayOutputStream.write(Integer.parseInt(string.substring(i, i + 1)));
							}
							// For example, "1234" becomes bytes 01 02 03 04, so the DF28 length is
							// 4.
							String digits = HexUtil.toHex(byteArrayOutputStream.toByteArray());
							String data = "" + "DF28" + HexUtil.toHex(digits.length() / 2) + digits;
							CommandSender.retryCount = 0;
							lastCommand = new ApduCommand(CommandCode.PIN, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
							link.send(lastCommand);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Stores the image and sends block 0; later blocks go out when UPDATE_PROGRESS replies name
	 * them. With a delegate, it reports CMD_NOT_SUPPORT.
	 */
	protected final void sendRaw(final byte[] bytes) {
		final CommandSender controller = this;
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getSessionType() == PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
						link.prepareAudio();
						if (!link.ready && PaymentHandler.delegate == null) {
							return;
						}
					}
					if (PaymentHandler.delegate != null) {
						callback.onError(PaymentHandler.ErrorCode.CMD_NOT_SUPPORT, "");
					} else {
						firmwareData = bytes;
						controller.sendFirmwareBlock(0);
					}
				}
			}
		}).start();
	}

	/**
	 * Takes 12 decimal digits and packs each pair into one byte by its decimal value. For example,
	 * "123456789012" gives 0C 22 38 4E 5A 0C.
	 */
	protected final void sendSerialNumber(final String string) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getSessionType() == PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
						link.prepareAudio();
						if (!link.ready && PaymentHandler.delegate == null) {
							return;
						}
					}
					if (PaymentHandler.delegate != null) {
						PaymentHandler.delegate.sendSerialNumber(string);
					} else if (string.length() != 12) {
						callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
					} else {
						byte[] bytes;
						try {
							bytes = new byte[string.length() / 2];
							for (int i = 0; i < string.length() - 1; i += 2) {
								// Pairs are parsed as decimal, not hex, so a pair such as "AB"
								// fails and reports INPUT_INVALID.
								bytes[i / 2] = (byte) Integer.parseInt(string.substring(i, i + 2));
							}
						} catch (Exception ex) {
							callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
							return;
						}
						String serial = HexUtil.toHex(bytes);
						String data = "DF04" + HexUtil.toHex(serial.length() / 2) + serial;
						CommandSender.retryCount = 0;
						lastCommand = new ApduCommand(CommandCode.SERIAL_NUMBER, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
						link.send(lastCommand);
					}
				}
			}
		}).start();
	}

	/**
	 * Sends OPTION, using the same 00 or 01 DE encoding as setEnabled.
	 */
	protected final void setOption(final boolean enabled) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getSessionType() == PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
						link.prepareAudio();
						if (!link.ready && PaymentHandler.delegate == null) {
							return;
						}
					}
					if (PaymentHandler.delegate != null) {
						PaymentHandler.delegate.setOption(enabled);
					} else {
						String s;
						if (enabled) {
							s = "00";
						} else {
							s = "01";
						}
						String data = "" + "DE" + HexUtil.toHex(s.length() / 2) + s;
						CommandSender.retryCount = 0;
						lastCommand = new ApduCommand(CommandCode.OPTION, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
						link.send(lastCommand);
					}
				}
			}
		}).start();
	}

	/**
	 * Unlike the other senders, this method checks the link, readiness and input on the caller's
	 * thread and returns false on failure. A return of true means the data was queued or a send
	 * thread was started, not that it reached the device.
	 */
	protected final boolean startTransaction(Hashtable<String, Object> hashtable) {
		if (link == null) {
			callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return false;
		}
		if (!callback.isReady()) {
			callback.onNotReady();
			return false;
		}
		String data;
		try {
			Object amount = hashtable.get("amount");
			Object cashbackAmount = hashtable.get("cashbackAmount");
			// At least one of amount and cashbackAmount is needed.
			if (amount == null && cashbackAmount == null) {
				callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
				return false;
			}
			String amountData = HexUtil.encodeAmount(amount, cashbackAmount, hashtable.get("currencyCode"), hashtable.get("transactionType"));
			if (amountData == null) {
				callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
				return false;
			}
			data = amountData;
			Object currencyCharacters = hashtable.get("currencyCharacters");
			if (currencyCharacters != null) {
				String currencyTag = HexUtil.encodeTag(currencyCharacters, "DF32");
				if (currencyTag == null) {
					callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
					return false;
				}
				data += currencyTag;
			}
		} catch (Exception ex) {
			callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
			return false;
		}
		// On the audio path the data is kept until it can be sent
		if (!deferralEnabled && link.getSessionType() == PaymentHandler.AudioPath.AUDIO) {
			// The queued data goes out when DEFERRAL_NOTIFY arrives, or it is merged into the next
			// startEmvTransaction that has no amount. A later call overwrites it.
			deferredData = data;
			return true;
		}
		final String pendingData = data;
		new Thread(new Runnable() {
			@Override
			public final void run() {
				// The link and readiness are checked again on the new thread, since they may
				// change between the call and the thread's start.
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if (!callback.isReady()) {
					callback.onNotReady();
					return;
				}
				CommandSender.retryCount = 0;
				lastCommand = new ApduCommand(CommandCode.START_TRANSACTION, (byte) 0, (byte) 0, HexUtil.hexToBytes(pendingData));
				// Sending uses up the deferral, so the next audio call queues its data again until
				// another notice arrives.
				CommandSender.deferralEnabled = false;
				link.send(lastCommand);
			}
		}).start();
		return true;
	}

	/**
	 * Shows the text through the delegate, when set, and always through SessionControl. Neither
	 * the link nor readiness is checked.
	 */
	protected static void displayMessage(String string) {
		if (PaymentHandler.delegate != null) {
			PaymentHandler.delegate.displayMessage(string);
		}
		SessionControl.showMessage(string);
	}

	/**
	 * Starts a transaction on a new thread, so this returns before any check runs. Every outcome,
	 * including bad input, reaches the caller only through callback. With a delegate, the
	 * caller's params table is rewritten in place before it is handed on.
	 */
	protected final void startEmvTransaction(final Hashtable<String, Object> params) {
		Thread thread=new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link==null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					// On the audio path the link is resumed once if it is not ready. If it is
					// still not ready, the request is dropped and nothing is reported.
					if (link.getSessionType()==PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate==null) {
						link.prepareAudio();
						if (!link.ready && PaymentHandler.delegate==null) {
							return;
						}
					}
					
					if (PaymentHandler.delegate!=null) {
						try {
							PaymentHandler.SdkEmvOption emvOption = (PaymentHandler.SdkEmvOption) params.get("emvOption");
							if (emvOption!=null) {
								EmvController.EmvOption deviceEmvOption;
								switch (emvOption) {
									case START:
										deviceEmvOption = EmvController.EmvOption.START;
										break;
									case START_WITH_FORCE_ONLINE:
										deviceEmvOption = EmvController.EmvOption.START_WITH_FORCE_ONLINE;
										break;
									default:
										deviceEmvOption = null;
										break;
								}
								// An option other than the two listed is stored as null, so the
								// delegate sees null rather than the app's value.
								params.put("emvOption", deviceEmvOption);
							}
							
							// A value that is not a CardEntryMode fails the cast, and the catch
							// reports INPUT_INVALID.
							PaymentHandler.CardEntryMode checkCardMode = (PaymentHandler.CardEntryMode) params.get("checkCardMode");
							if (checkCardMode!=null) {
								params.put("checkCardMode", ParamConverter.toCheckCardMode(checkCardMode));
							}
							
							PaymentHandler.SdkTransactionType transactionType = (PaymentHandler.SdkTransactionType) params.get("transactionType");
							if (transactionType!=null) {
								EmvController.TransactionType deviceTransactionType = null;
								switch (transactionType) {
									case GOODS:
										deviceTransactionType = EmvController.TransactionType.GOODS;
										break;
									case SERVICES:
										deviceTransactionType = EmvController.TransactionType.SERVICES;
										break;
									case CASHBACK:
										deviceTransactionType = EmvController.TransactionType.CASHBACK;
										break;
									case INQUIRY:
										deviceTransactionType = EmvController.TransactionType.INQUIRY;
										break;
									case TRANSFER:
										deviceTransactionType = EmvController.TransactionType.TRANSFER;
										break;
									case PAYMENT:
										deviceTransactionType = EmvController.TransactionType.PAYMENT;
										break;
									case REFUND:
										deviceTransactionType = EmvController.TransactionType.REFUND;
										break;
									default:
										break;
								}
								// A type not listed in the switch is stored as null.
								params.put("transactionType", deviceTransactionType);
							}
							PaymentHandler.delegate.startTransaction(params);
						} catch (Exception e) {
							callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
						}
					} else {
						String s1="";
						// The path field always comes first; the optional fields follow in a fixed
						// order, and any one that encodeTag rejects stops the request.
						s1 += HexUtil.encodeTag(CommandChannel.pathTags.get(link.getSessionType()), "DF39");
						
						try {
							Object data = params.get("emvOption");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF20");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("orderID");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF21");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("randomNumber");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "CA");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("checkCardMode");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF0E");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("checkCardTimeout");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF60");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("pinEntryTimeout");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF61");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("selectApplicationTimeout");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF64");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("setAmountTimeout");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF65");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("onlineProcessTimeout");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF67");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("finalConfirmTimeout");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF68");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							String s2=null;
							Object amount = params.get("amount");
							Object cashbackAmount = params.get("cashbackAmount");
							// With no amount, data queued by startTransaction supplies the amount
							// fields. With an amount, the queued data is dropped. Either way the
							// queue ends empty.
							if (amount==null && cashbackAmount==null) {
								if (deferredData!=null && !deferredData.equals("")) {
									s1 += deferredData;
									deferredData="";
								}
							} else {
								s2 = HexUtil.encodeAmount(amount,
										cashbackAmount,
										params.get("currencyCode"),
										params.get("transactionType"));
								if (s2 == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += s2;
									deferredData="";
								}
							}
							
							data = params.get("terminalTime");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF04");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("currencyCharacters");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF32");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("enableDisplayText");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF22");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("encOnlineMessageTags");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DFDF02");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("encBatchDataTags");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DFDF45");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("encReversalDataTags");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DFDF46");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("encPinKey");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF8254");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("encDataKey");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF8255");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("encMacKey");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF8256");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
						} catch (Exception e) {
							callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
							return;
						}
						
						// The reset runs only after every field has encoded, so a rejected request
						// does not reach it.
						CommandChannel.reset();
						retryCount = 0;
						lastCommand=new ApduCommand(CommandCode.START_TRANSACTION, (byte)0x0, (byte)0x0, HexUtil.hexToBytes(s1));
						link.send(lastCommand);
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Sends CANCEL with no payload; the delegate path reports CMD_NOT_SUPPORT.
	 */
	protected final void cancelEmvTransaction() {
		Thread thread=new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link==null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getSessionType()==PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate==null) {
						link.prepareAudio();
						if (!link.ready && PaymentHandler.delegate==null) {
							return;
						}
					}
					
					if (PaymentHandler.delegate!=null) {
						callback.onError(PaymentHandler.ErrorCode.CMD_NOT_SUPPORT, "");
					} else {
						retryCount = 0;
						lastCommand=new ApduCommand(CommandCode.CANCEL, (byte)0x0, (byte)0x0, null);
						link.send(lastCommand);
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Sends PIN_ENTRY with the optional DF61 and CA fields. params must not be null, and an empty
	 * table sends no payload.
	 */
	protected final void sendPinEntry(final Hashtable<String, Object> params) {
		Thread thread=new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link==null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getSessionType()==PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate==null) {
						link.prepareAudio();
						if (!link.ready && PaymentHandler.delegate==null) {
							return;
						}
					}
					
					if (PaymentHandler.delegate!=null) {
						callback.onError(PaymentHandler.ErrorCode.CMD_NOT_SUPPORT, "");
					} else {
						String s1="";
						try {
							Object data = params.get("pinEntryTimeout");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF61");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}

							data = params.get("randomNumber");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "CA");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
						} catch (Exception e) {
							callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
							return;
						}
						
						retryCount = 0;
						lastCommand=new ApduCommand(CommandCode.PIN_ENTRY, (byte)0x0, (byte)0x0, HexUtil.hexToBytes(s1));
						link.send(lastCommand);
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Sends REPRINT with the optional DF19 receipt count and DF62 timeout. An empty table sends no
	 * payload.
	 */
	protected final void reprintReceipt(final Hashtable<String, Object> params) {
		Thread thread=new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link==null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getSessionType()==PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate==null) {
						link.prepareAudio();
						if (!link.ready && PaymentHandler.delegate==null) {
							return;
						}
					}
					
					if (PaymentHandler.delegate!=null) {
						callback.onError(PaymentHandler.ErrorCode.CMD_NOT_SUPPORT, "");
					} else {
						String s1="";
						try {
							Object data = params.get("numOfReceipt");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF19");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("reprintTimeout");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF62");
								if (tmp == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
						} catch (Exception e) {
							callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
							return;
						}
						
						retryCount = 0;
						lastCommand=new ApduCommand(CommandCode.REPRINT, (byte)0x0, (byte)0x0, HexUtil.hexToBytes(s1));
						link.send(lastCommand);
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Checks every entry, then fills the key exchange arrays in sorted key order and sends the
	 * first entry. The later entries go out one at a time as each answer arrives through
	 * KEY_EXCHANGE_RESPONSE.
	 */
	protected final void loadTagTable(final Hashtable<Integer, String[]> tagTable) {
		final CommandSender sender = this;
		Thread thread = new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link==null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getSessionType()==PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate==null) {
						link.prepareAudio();
						if (!link.ready && PaymentHandler.delegate==null) {
							return;
						}
					}
					
					if (PaymentHandler.delegate!=null) {
						PaymentHandler.delegate.loadTagTable(tagTable);
					} else {
						if (tagTable==null || tagTable.size()==0) {
							callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
							return;
						}
						
						List<String> errorCodes = new ArrayList<String>();
						dataParts = null;	// a table without a type "15" entry has no extra parts
						List<String> keyParts = new ArrayList<String>();
						List<String> commandNames = new ArrayList<String>();
						
						// Sorting makes index i refer to the same key in codeTable, entryTypes,
						// entryKeys and entryCommands.
						Object[] keys = tagTable.keySet().toArray();
						Arrays.sort(keys);
						for (int i = 0; i < keys.length; i++) {
							String[] data = tagTable.get(keys[i]);
							// Each entry needs at least a type, a key and a command; only type
							// "15" may have more fields.
							if (data==null || data.length<3) {
								callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
								return;
							} else if (!"15".equalsIgnoreCase(data[0]) && data.length!=3) {
								callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
								return;
							} else {
								for (int j = 0; j < data.length; j++) {
									if (data[j]==null || data[j].length()==0) {
										callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
										return;
									}
								}
								
								// The type must be 2 characters, the key 14 characters, and the
								// command must be hex.
								if (data[0].length()!=2) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else if (data[1].length()!=14) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else if (!HexUtil.isHex(data[2])) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								}
								
								errorCodes.add(data[0]);
								keyParts.add(data[1]);
								commandNames.add(data[2]);
								
								// entries of type "15" carry extra hex parts after the first three fields
								if (data[0].equalsIgnoreCase("15")) {
									// If several entries have type "15", the last in sorted order
									// wins, and only its parts are kept.
									dataPartsKey = (Integer)keys[i];
									// A type "15" entry with exactly three fields gives an empty
									// parts array, so sendNextDataPart reports the result at once.
									dataParts = new String[data.length-3];
									
									for (int j = 0; j < dataParts.length; j++) {
										if (HexUtil.isHex(data[j+3])) {
											dataParts[j] = data[j+3];
										} else {
											callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
											return;
										}
									}
								}
							}
						}
						
						// Both indexes restart, so every load begins a fresh exchange from the
						// first entry.
						keyIndex = 0;
						dataIndex = 0;
						
						// codeTable holds the sorted keys, so codeTable[i] is the key whose fields
						// sit at index i of the three string arrays. For example, keys 3, 1 and 2
						// give codeTable 1, 2, 3.
						codeTable = new int[commandNames.size()];
						for (int i = 0; i < keys.length; i++) {
							codeTable[i] = (Integer)keys[i];
						}
						
						entryTypes = new String[errorCodes.size()];
						for (int i = 0; i < errorCodes.size(); i++) {
							entryTypes[i] = errorCodes.get(i);
						}
						
						entryKeys = new String[keyParts.size()];
						for (int i = 0; i < keyParts.size(); i++) {
							entryKeys[i] = keyParts.get(i);
						}
						
						entryCommands = new String[commandNames.size()];
						for (int i = 0; i < commandNames.size(); i++) {
							entryCommands[i] = commandNames.get(i);
						}
						
						// Each load gets a new table, so answers from an earlier exchange are not
						// mixed in.
						messageTable = new Hashtable<Integer, String>();
						
						// Set before the key parts are sent, since their answer may arrive before the
						// send returns. sendOnlineData clears it again.
						active = true;
						CommandSender.sendKeyParts();
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Sends the caller's hex under DF2B as ONLINE_DATA. It also ends key exchange mode and drops
	 * any pending data parts, so later KEY_EXCHANGE_RESPONSE answers go straight to the app.
	 */
	protected final void sendOnlineData(final String data) {
		Thread thread=new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link==null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getSessionType()==PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate==null) {
						link.prepareAudio();
						if (!link.ready && PaymentHandler.delegate==null) {
							return;
						}
					}
					
					if (PaymentHandler.delegate!=null) {
						PaymentHandler.delegate.sendOnlineData(data);
					} else {
						if (!HexUtil.isHex(data)) {
							callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
						} else {
							dataParts=null;

							String s=data;
							String tmp = "";
							// The length counts bytes, not hex characters. For example, "8A023030"
							// is 8 characters, so 4 is passed to toHex.
							tmp += "DF2B"+HexUtil.toHex(s.length()/2)+s;
							retryCount = 0;
							lastCommand=new ApduCommand(CommandCode.ONLINE_DATA, (byte)0x0, (byte)0x0, HexUtil.hexToBytes(tmp));
							// active is cleared before the send, so an answer that arrives during
							// send() already finds key exchange mode off.
							active=false;
							link.send(lastCommand);
						}
					}
				}
			}
		});
		thread.start();
	}
}
