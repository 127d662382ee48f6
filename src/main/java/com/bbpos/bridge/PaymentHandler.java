/*
 * The constructor builds this handler's own CommandSender, and most public calls pass to it one to
 * one. Stopping and ending a session and asking for its path go through static CommandSender
 * methods that are not tied to this instance. Reports come back through the package-private
 * methods, which mostly hand them straight to the Callback; a few drop null values, decode hex
 * text or split a TLV string first. The plug flag gates startAudioPath and isReady, and the
 * settings table is handed to the session when the audio link starts.
 */
package com.bbpos.bridge;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The reader controller. Its public calls start the link and the jobs, which CommandSender sends
 * over a CommandChannel; the reader's reports, decoded by CommandSender (or raised by
 * WisePadEventBridge for the outside SDK), come back here and go on to the Callback.
 */
public class PaymentHandler {
	/**
	 * Each path's ordinal is the code CommandChannel sends under DF39, so NONE is 0 and SERIAL is
	 * 4; reordering or inserting values changes the codes the reader receives.
	 */
	public enum AudioPath { NONE, AUDIO, BLUETOOTH, BLE, SERIAL }
	public enum BatteryLevel { LOW, CRITICALLY_LOW }
	// in the order of their DF0E codes 01 to 04
	public enum CardEntryMode { SWIPE, INSERT, SWIPE_OR_INSERT, TAP }
	/**
	 * EnumMapper produces every value here except KEY_ERROR, and it turns any result it does not
	 * list into NO_CARD.
	 */
	public enum CardType { NO_CARD, ICC, MCR, TAP_CARD_DETECTED, KEY_ERROR, MAG_HEAD_FAIL, BAD_SWIPE, NOT_ICC }
	public enum PhoneEntryStatus { ENTERED, TIMEOUT, WRONG_LENGTH, CANCEL, BYPASS }
	public enum PinEntrySource { KEYPAD, PHONE }
	public enum PinResult { ENTERED, CANCEL, TIMEOUT, KEY_ERROR, BYPASS, WRONG_PIN_LENGTH, INCORRECT_PIN }
	public enum PrintStatus { SUCCESS, NO_PAPER, WRONG_CMD, OVERHEAT, PRINTER_ERROR }
	public enum TagStatus { SUCCESS, TAG_NOT_FOUND, TAG_INCORRECT, BOOTLOADER_NOT_SUPPORT, LENGTH_INCORRECT, TLV_INCORRECT }
	public enum TestItem { TEST_UID, TEST_BUZZER, TEST_KEYPAD, TEST_LCD, TEST_ICC, TEST_MAGHEAD, TEST_LED, TEST_EXTFLASH, TEST_NFC, TEST_BLUETOOTH, TEST_TAMPER, TEST_SAMCARD, TEST_GPIO, TEST_NFC_CARRIER }
	public enum TestResult { SUCCESS, FAIL, CANCEL, TIMEOUT, NOT_DEFINE, INVESTIGATE }
	// in the order of their DF20 codes 00 and 01
	public enum SdkEmvOption { START, START_WITH_FORCE_ONLINE }
	/**
	 * HexUtil encodes a type under 9C by looking up its ordinal in a seven-entry table. That gives
	 * 00 for GOODS and SERVICES alike, 09 for CASHBACK and 20 for REFUND, so this enum's order and
	 * that table must stay in step.
	 */
	public enum SdkTransactionType { GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND }
	public enum DisplayMessage { AMOUNT, AMOUNT_OK_OR_NOT, APPROVED, APPROVED_PLEASE_SIGN, AUTHORISING, CALL_YOUR_BANK, CANCEL_OR_ENTER, CAPK_LOADING_FAILED, CARD_ERROR, DECLINED, ENTER_AMOUNT, ENTER_PIN, INCORRECT_PIN, INSERT_CARD, INSERT_OR_SWIPE_CARD, INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD, INSERT_OR_TAP_CARD, LAST_PIN_TRY, MULTIPLE_CARDS_DETECTED, NOT_ACCEPTED, ONLINE_REQUIRED, PIN_OK, PLEASE_WAIT, PRESENT_ONLY_ONE_CARD, PROCESSING, PROCESSING_ERROR, REFER_TO_YOUR_PAYMENT_DEVICE, REMOVE_CARD, SELECT_ACCOUNT, TAP_CARD_AGAIN, TRANSACTION_TERMINATED, TRY_AGAIN, TRY_ANOTHER_INTERFACE, USE_CHIP_READER, USE_MAG_STRIPE, WELCOME }
	/**
	 * CommandChannel raises FAIL_TO_START_BTV2 when its Bluetooth connect fails and COMM_ERROR
	 * when a send throws; error reports from the reader arrive through onReportError as UNKNOWN.
	 */
	public enum ErrorCode { UNKNOWN, CMD_NOT_AVAILABLE, CMD_NOT_SUPPORT, TIMEOUT, DEVICE_BUSY, INPUT_INVALID, CRC_ERROR, COMM_ERROR, COMM_LINK_UNINITIALIZED, INVALID_FUNCTION_IN_CURRENT_MODE, FAIL_TO_START_BTV2, FAIL_TO_START_BTV4, FAIL_TO_START_AUDIO, FAIL_TO_START_SERIAL, ILLEGAL_STATE, BTV4_NOT_SUPPORTED, VOLUME_WARNING_NOT_ACCEPTED, WAITING_FOR_DEVICE }
	public enum TransactionOutcome { APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, CARD_BLOCKED, DEVICE_ERROR, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA, CONDITION_NOT_SATISFIED, APPLICATION_BLOCKED, NOT_ACCEPTED, ICC_CARD_REMOVED, SELECT_APP_FAIL }

	/** What the handler reports. */
	public interface Callback {
		void onSwitchOn(); void onSwitchOff(); void onTransferFinished(); void onRequestTerminalTime();
		void onCardNotify(); void onRequestClearDisplay(); void onSessionEnded(); void onSessionStarted();
		void onSessionStopped(); void onEventNotify(); void onCancelRefused(); void onRequestSetAmount();
		void onCancelled(); void onPingReceived(); void onPrintEnd(); void onNoDeviceDetected();
		void onDevicePlugged(); void onDeviceUnplugged();
		void onWaitingForCard(CardEntryMode mode);
		void onReturnValue(int state);
		void onRequestDisplayText(DisplayMessage message);
		void onRequestOnlineProcess(String onlineRequest);
		void onRequestPinEntry(PinEntrySource source);
		void onProgress(int progress, boolean verified);
		void onRequestSelectApplication(List<String> labels);
		void onReturnRawData(String data);
		void onReturnReversalTable(Hashtable<String, String> data);
		/**
		 * Only onFinalConfirm calls this, and always with true.
		 */
		void onRequestFinalConfirm(boolean flag);
		void onReturnApduResult(boolean success, Hashtable<String, String> apdu);
		void onReturnBatchData(String batchData);
		void onBooleanResult(boolean result);
		void onReturnApplication(DeviceEvent entry);
		void onReturnEntryList(List<DeviceEvent> entries);
		void onReturnStatus(String status);
		void onReturnCheckCardResult(CardType cardType, Hashtable<String, String> decodeData);
		void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);
		void onPowerResult(boolean flag);
		void onResultData(boolean flag, String data);
		void onReturnCardData(boolean hasPan, String tlv);
		void onReturnPan(String pan);
		void onReturnOtherList(String[] list);
		void onReturnVersion(String text);
		void onReturnKsn(Hashtable<String, String> ksn);
		void onReturnNameList(String[] names);
		void onReturnCardPan(CardType cardType, String pan);
		void onStateResult(boolean flag);
		void onReturnEncryptResult(boolean success, Hashtable<String, String> encryptResult);
		void onReturnTags(Hashtable<String, String> tags);
		void onReturnAmount(Hashtable<String, String> amount);
		void onReturnPhoneNumber(PhoneEntryStatus status, String phone);
		void onReturnPinResult(PinResult result, Hashtable<String, String> pinData);
		void onToggleResult(boolean result);
		void onReturnAtr(boolean success, Hashtable<String, String> atr);
		void onPrintResult(PrintStatus status);
		void onReturnReversalData(String reversalData);
		void onTransactionResult(TransactionOutcome outcome);
		void onModeResult(boolean flag);
		void onKeyExchangeResult(Hashtable<Integer, String> responses);
		void onReturnKeyExchangeData(String onlineResult);
		void onBatteryLow(BatteryLevel level);
		void onError(ErrorCode code, String message);
		void onNotice(String text);
	}

	/** The outside reader SDK, when one takes the jobs in place of the link. */
	interface Delegate {
		/**
		 * Its method names match the CommandSender calls made by the public methods below, such as
		 * checkCard, sendPin and loadTagTable; ParamConverter turns a CardEntryMode into the SDK's
		 * check-card mode for it.
		 */
		void cancel(); void cancelOperation(); void checkCard(Hashtable<String, Object> data);
		void displayMessage(String message); void encryptData(String data); void getDeviceInfo();
		void loadTagTable(Hashtable<Integer, String[]> table); void requestAction(); void requestCancel();
		void requestConfirm(); void requestSelect(); void requestStatus(); void sendApdu(String apdu, int length);
		void sendHexData(String data); void sendInteger(int value); void sendOnlineData(String data);
		void sendPin(String pin); void sendSerialNumber(String serial); void setEnabled(boolean enabled);
		void setOption(boolean enabled); void startAudio(); void startSound(); void stopSound();
		void startTransaction(Hashtable<String, Object> data);
	}

	/** Answers the outside SDK's question whether the payment server can be reached. */
	interface ConnectivityChecker {
		void sendServerConnectivity(boolean connected);
	}

	/**
	 * Static and package-private, so every PaymentHandler in the process shares one delegate and
	 * one checker; both stay null until code in this package assigns them.
	 */
	static Delegate delegate;
	static ConnectivityChecker connectivityChecker;

	/** Decimal places by currency code (ISO 4217 numeric, 4 digits); amounts are sent in them. */
	public static final Map<String, Integer> currencyDecimals = new HashMap<String, Integer>();

	static {
		// Keys must be four-digit strings. HexUtil.encodeAmount left-pads the code with zeros
		// before the lookup, so a code of 840 finds "0840" and two decimals, and a code missing
		// from this table also gets two.
		currencyDecimals.put("0036", 2);
		// With three decimals, "12.5" encodes under 9F02 as 000000012500: nine whole digits, then
		// 500, which is the fraction padded with zeros and cut to three places.
		currencyDecimals.put("0048", 3);
		currencyDecimals.put("0156", 2);
		currencyDecimals.put("0344", 2);
		// Zero-decimal currencies take whole amounts only. "1500" becomes 000000001500, while
		// "12.5" fails the digits-only pattern, so encodeAmount returns null for the whole
		// request.
		currencyDecimals.put("0392", 0);
		currencyDecimals.put("0410", 0);
		currencyDecimals.put("0446", 2);
		currencyDecimals.put("0702", 2);
		currencyDecimals.put("0826", 2);
		currencyDecimals.put("0840", 2);
		currencyDecimals.put("0901", 2);
		currencyDecimals.put("0978", 2);
	}

	private final Context context;
	private final Callback callback;
	private final CommandSender sender;
	/**
	 * Assigned only in setHeadsetPlugged and false at first. Until the app reports a plug,
	 * startAudioPath refuses to start, and isReady is false while the session path is AUDIO.
	 */
	private boolean headsetPlugged;
	/**
	 * Never null, because setSettings and resetState put an empty table in place of null.
	 * startAudioPath hands this same table to the session twice, once wrapped in Config and once
	 * as it is.
	 */
	private Hashtable<String, String> settings = new Hashtable<String, String>();
	/**
	 * Also never null: applyUpdate stores an empty string for null, and resetState clears it.
	 */
	private String update = "";

	public PaymentHandler(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
		sender = new CommandSender(this);
	}

	/** The items of a TLV string by tag; empty when it does not decode. */
	public static Hashtable<String, String> parseTlv(String tlv) {
		Hashtable<String, String> tags = new Hashtable<String, String>();
		List<TlvEntry> list = TlvDecoder.decode(tlv);
		// A null list from TlvDecoder.decode counts as no items. When a tag occurs more than once,
		// put replaces the earlier value, so the table keeps only the last one.
		for (TlvEntry entry : list == null ? new ArrayList<TlvEntry>() : list) {
			tags.put(entry.tag, entry.value);
		}
		return tags;
	}

	// ---------------------------------------------------------------- public calls

	public void setHeadsetPlugged(boolean plugged) {
		// The flag is stored before the callback, so code run from onDevicePlugged already sees
		// the reader as plugged; the callback fires on every call, even when the state does not
		// change.
		headsetPlugged = plugged;
		if (plugged) {
			callback.onDevicePlugged();
		} else {
			callback.onDeviceUnplugged();
		}
	}

	public void setSettings(Hashtable<String, String> settings) {
		this.settings = settings == null ? new Hashtable<String, String>() : settings;
	}

	public void applyUpdate(String update) {
		this.update = update == null ? "" : update;
	}

	public void resetState() {
		settings = new Hashtable<String, String>();
		update = "";
	}

	public AudioPath getAudioPath() {
		// Read through a static CommandSender method, so the answer is not tied to this handler's
		// own sender instance.
		return CommandSender.getSessionType();
	}

	/** Opens the link over the audio jack to the reader plugged into it, and starts the session. */
	public void startAudioPath() {
		// Checked before anything is opened; the app learns of a missing reader through
		// onNoDeviceDetected, not onError.
		if (!headsetPlugged) {
			callback.onNoDeviceDetected();
			return;
		}
		CardReader reader = CardReader.inJack();
		// When the jack has no reader, FAIL_TO_START_AUDIO is reported and nothing is started.
		if (reader == null) {
			callback.onError(ErrorCode.FAIL_TO_START_AUDIO, "");
			return;
		}
		// The Bluetooth and BLE arguments are null on this path, the reader's host streams carry
		// the bytes, and enabled is passed as true.
		sender.startSession(AudioPath.AUDIO, null, null, null, new Config(settings), true, null, settings, reader.hostInput(), reader.hostOutput());
		sender.startAudio();
	}

	/** Stops the link: the reader's reports are still acknowledged but no longer raise events. */
	public void prepareAudio() {
		// The stop is static, so it acts on CommandSender's session and not on one tied to this
		// handler; onSessionStopped is raised even when no session was open.
		CommandSender.stopSession();
		callback.onSessionStopped();
	}

	public void release() {
		// The path is read before the session ends and is passed to endSession; onSessionEnded
		// fires afterwards in every case.
		CommandSender.endSession(getAudioPath());
		callback.onSessionEnded();
	}

	public void requestStatus() { sender.sendStatusRequest(); }
	/**
	 * Sends the same request as requestStatus.
	 */
	public void requestStatusInfo() { sender.sendStatusRequest(); }
	public void requestInfo() { sender.getDeviceInfo(); }
	/**
	 * Uses CommandSender's alternate device-info request rather than the one requestInfo sends.
	 */
	public void requestKeyInfo() { sender.getDeviceInfoAlternate(); }
	public void startCheckCard(Hashtable<String, Object> data) { sender.checkCard(data); }
	public void cancelCheckCard() { sender.cancelOperation(); }
	public void startTransaction(Hashtable<String, Object> data) { sender.startEmvTransaction(data); }
	/**
	 * This goes to CommandSender.startTransaction and returns its result. The EMV start is the
	 * startTransaction method above, which calls startEmvTransaction, so the two names cross over
	 * between the classes.
	 */
	public boolean setAmount(Hashtable<String, Object> data) { return sender.startTransaction(data); }
	public void selectItem(int index) { sender.sendInteger(index); }
	public void cancelSelection() { sender.requestCancel(); }
	public void sendPin(String pin) { sender.sendPin(pin); }
	/**
	 * Sends a PIN entry command with an empty data table.
	 */
	public void clearPin() { sender.sendPinEntry(new Hashtable<String, Object>()); }
	/**
	 * Sends the same cancel request as cancelSelection.
	 */
	public void finishPin() { sender.requestCancel(); }
	public void sendScriptData(String data) { sender.sendOnlineData(data); }
	/**
	 * The terminal time travels through CommandSender.sendSerialNumber.
	 */
	public void sendKeyData(String terminalTime) { sender.sendSerialNumber(terminalTime); }
	public void sendCommandTable(Hashtable<Integer, String[]> table) { sender.loadTagTable(table); }
	public void sendData(Hashtable<String, Object> data) { sender.encryptData(data); }
	public void sendApdu(Hashtable<String, Object> data) { sender.sendApdu(data); }
	public void sendWithData(String hex) { sender.sendHexData(hex); }
	public void setOutputMode(boolean flag) { sender.setOption(flag); }
	public void setOptionFlag(boolean flag) { sender.setOption(flag); }
	public void enableMaskPan() { sender.setEnabled(true); }
	public void disableMaskPan() { sender.setEnabled(false); }
	public void reprint(Hashtable<String, Object> data) { sender.reprintReceipt(data); }
	public void updateFirmware(byte[] image) { sender.sendRaw(image); }

	/** Ends the session and cancels whatever the reader is doing. */
	public void abort() {
		// Both calls go to the same sender: abort first, then cancelEmvTransaction.
		sender.abort();
		sender.cancelEmvTransaction();
	}

	// ---------------------------------------------------------------- reports from CommandSender

	boolean isReady() {
		// Only the audio path depends on the plug flag; on any other path, NONE included, the
		// handler counts as ready.
		return getAudioPath() != AudioPath.AUDIO || headsetPlugged;
	}

	void onNotReady() { callback.onNoDeviceDetected(); }
	void onError(ErrorCode code, String message) { callback.onError(code, message); }
	void onKeyExchangeResult(Hashtable<Integer, String> responses) { callback.onKeyExchangeResult(responses); }
	void onBatteryLow(BatteryLevel level) { callback.onBatteryLow(level); }
	void onCardEntryMode(CardEntryMode mode) { callback.onWaitingForCard(mode); }
	void onCardNotify() { callback.onCardNotify(); }
	void onDisconnected() { callback.onSessionStopped(); }
	void onEventNotify() { callback.onEventNotify(); }
	void onModeResult(boolean success) { callback.onModeResult(success); }
	void onPhoneEntryResult(PhoneEntryStatus status, String phone) { callback.onReturnPhoneNumber(status, phone); }
	void onPingReceived() { callback.onPingReceived(); }
	void onPlugResult(boolean plugged, String atr) { callback.onResultData(plugged, atr); }
	void onPowerResult(boolean success) { callback.onPowerResult(success); }
	void onPrintEnd() { callback.onPrintEnd(); }
	void onPrintResult(PrintStatus status) { callback.onPrintResult(status); }
	/**
	 * Tag read and write results reach the app only as notice text. A SUCCESS status with TLV
	 * "9F0201..." arrives as "SUCCESS 9F0201...", and a null status prints as "null".
	 */
	void onReadTagResult(TagStatus status, String tlv) { callback.onNotice(status + " " + tlv); }
	void onWriteTagResult(TagStatus status) { callback.onNotice(String.valueOf(status)); }
	void onReadyForData() { callback.onRequestSetAmount(); }
	/**
	 * The message arrives as hex and is decoded as UTF-8, so "4F4B" shows as "OK". A null message
	 * becomes empty text, and the code is always UNKNOWN.
	 */
	void onReportError(String message) { callback.onError(ErrorCode.UNKNOWN, HexUtil.decodeText(message)); }
	void onReportNotice(String notice) { callback.onNotice(notice); }
	void onReportStatus(String status) { callback.onReturnStatus(status); }
	void onRequestDisplayText(DisplayMessage message) { callback.onRequestDisplayText(message); }
	void onRequestPinEntry(PinEntrySource source) { callback.onRequestPinEntry(source); }
	void onReturnAmount(Hashtable<String, String> amount) { callback.onReturnAmount(amount); }
	void onReturnApdu(boolean success, Hashtable<String, String> apdu) { callback.onReturnApduResult(success, apdu); }
	void onReturnApplication(DeviceEvent entry) { callback.onReturnApplication(entry); }
	void onReturnAtr(boolean success, Hashtable<String, String> atr) { callback.onReturnAtr(success, atr); }
	void onReturnCardPan(CardType cardType, String pan) { callback.onReturnCardPan(cardType, pan); }
	void onReturnCardResult(CardType cardType, Hashtable<String, String> decodeData) { callback.onReturnCheckCardResult(cardType, decodeData); }
	void onReturnEncryptResult(boolean success, Hashtable<String, String> result) { callback.onReturnEncryptResult(success, result); }
	void onReturnEntryList(List<DeviceEvent> entries) { callback.onReturnEntryList(entries); }
	void onReturnKeyExchangeData(String response) { callback.onReturnKeyExchangeData(response); }
	void onReturnKsn(Hashtable<String, String> ksn) { callback.onReturnKsn(ksn); }
	void onReturnOtherList(String[] list) { callback.onReturnOtherList(list); }
	void onReturnMsrData(boolean hasPan, String tlv) { callback.onReturnCardData(hasPan, tlv); }
	/**
	 * The finished flag is not passed on, and names must not be null, since toArray is called on
	 * it directly.
	 */
	void onReturnNameList(List<String> names, boolean finished) { callback.onReturnNameList(names.toArray(new String[0])); }
	void onReturnPan(String pan) { callback.onReturnPan(pan); }
	/**
	 * Shares onReturnTags with onReturnTagTable; only the table's contents differ between the two.
	 */
	void onReturnPinBlock(Hashtable<String, String> pinBlock) { callback.onReturnTags(pinBlock); }
	void onReturnPinResult(PinResult result, Hashtable<String, String> pinData) { callback.onReturnPinResult(result, pinData); }
	void onReturnRawData(String data) { callback.onReturnRawData(data); }
	void onReturnTagTable(Hashtable<String, String> tags) { callback.onReturnTags(tags); }
	void onReturnValue(int value) { callback.onReturnValue(value); }
	void onReturnVersion(String version) { callback.onReturnVersion(version); }
	/**
	 * Self-test data, results and status all reach the app as notice text built from the enum
	 * names.
	 */
	void onSelfTestData(TestItem item, String data) { callback.onNotice(item + " " + data); }
	void onSelfTestResult(TestItem item, TestResult result, String data) { callback.onNotice(item + " " + result + " " + data); }
	void onSelfTestStatus(TestItem item, boolean passed) { callback.onNotice(item + " " + passed); }
	/**
	 * One flag picks between two callbacks: true reports the session as started, false as ended.
	 */
	void onSessionResult(boolean started) { if (started) callback.onSessionStarted(); else callback.onSessionEnded(); }
	void onStateResult(boolean state) { callback.onStateResult(state); }
	void onSwitchOn() { callback.onSwitchOn(); }
	void onSwitchOff() { callback.onSwitchOff(); }
	void onToggleAck(boolean success) { callback.onToggleResult(success); }
	/**
	 * onToggleAck and onToggleResult raise the same callback.
	 */
	void onToggleResult(boolean success) { callback.onToggleResult(success); }
	/**
	 * A null outcome raises nothing.
	 */
	void onTransactionResult(TransactionOutcome outcome) { if (outcome != null) callback.onTransactionResult(outcome); }
	void onTransferFinished() { callback.onTransferFinished(); }
	void onUpdateProgress(int percent, boolean verified) { callback.onProgress(percent, verified); }

	/** A cancelled card check (or PIN entry) is reported as cancelled; a refused cancel as failed. */
	void onCheckCardStatus(boolean cancelled) {
		if (cancelled) {
			callback.onCancelled();
		} else {
			callback.onCancelRefused();
		}
	}

	void onReturnDeviceInfo(Hashtable<String, String> info) { callback.onReturnDeviceInfo(info); }

	/** Application labels come as hex text; the list is passed on decoded. */
	void onReturnList(String[] list) {
		// A null array gives an empty list, so onRequestSelectApplication is still called; each
		// label is decoded from hex as UTF-8, for example "4142" becomes "AB".
		ArrayList<String> labels = new ArrayList<String>();
		for (String label : list == null ? new String[0] : list) {
			labels.add(HexUtil.decodeText(label));
		}
		callback.onRequestSelectApplication(labels);
	}

	/** A TLV string carries the online request (DFDF02), batch data (DFDF45) or reversal data (DFDF46). */
	void onReturnTlvString(String tlv) {
		// Each tag is checked on its own, so one string can raise anywhere from none to three
		// callbacks, in the order online request, batch, reversal. A string that does not decode
		// gives an empty table and raises none.
		Hashtable<String, String> tags = parseTlv(tlv);
		if (tags.containsKey("DFDF02")) {
			callback.onRequestOnlineProcess(tags.get("DFDF02"));
		}
		if (tags.containsKey("DFDF45")) {
			callback.onReturnBatchData(tags.get("DFDF45"));
		}
		if (tags.containsKey("DFDF46")) {
			callback.onReturnReversalData(tags.get("DFDF46"));
		}
	}

	// ---------------------------------------------------------------- reports from WisePadEventBridge

	void setCardEntryMode(CardEntryMode mode) { if (mode != null) onCardEntryMode(mode); }
	void onBtV2Connected() { callback.onSessionStarted(); }
	void onBtV4Connected() { callback.onSessionStarted(); }
	void handleCardResult(CardType cardType, Hashtable<String, String> decodeData) { if (cardType != null) onReturnCardResult(cardType, decodeData); }
	void onCancelCheckCard(boolean cancelled) { onCheckCardStatus(cancelled); }
	void onDeviceInfo(Hashtable<String, String> info) { callback.onReturnDeviceInfo(info); }
	void setTransactionOutcome(TransactionOutcome outcome) { onTransactionResult(outcome); }
	void onBatchData(String tlv) { callback.onReturnBatchData(tlv); }
	void onReversalData(String tlv) { callback.onReturnReversalData(tlv); }
	/**
	 * An amount confirmation reaches the app as onToggleResult, like the input-amount toggles
	 * below.
	 */
	void onAmountConfirm(boolean confirmed) { callback.onToggleResult(confirmed); }
	void setPinResult(PinResult result, Hashtable<String, String> pinData) { callback.onReturnPinResult(result, pinData); }
	void setPrintStatus(PrintStatus status) { if (status != null) onPrintResult(status); }
	void onAmount(Hashtable<String, String> amount) { onReturnAmount(amount); }
	void onTerminalSettingUpdated(TagStatus status) { onWriteTagResult(status); }
	void onTerminalSettingRead(TagStatus status, String value) { onReadTagResult(status, value); }
	void onEnableInputAmount(boolean success) { callback.onToggleResult(success); }
	void onDisableInputAmount(boolean success) { callback.onToggleResult(success); }
	void setPhoneNumber(PhoneEntryStatus status, String phone) { callback.onReturnPhoneNumber(status, phone); }
	void onCardBalance(boolean success, String tlv) { callback.onResultData(success, tlv); }
	void onEmvCardData(boolean success, String tlv) { callback.onReturnCardData(success, tlv); }
	void onEmvCardNumber(String pan) { callback.onReturnPan(pan); }
	void onMagStripeCardNumber(CardType cardType, String pan) { callback.onReturnCardPan(cardType, pan); }
	void onEncryptData(boolean success, Hashtable<String, String> result) { callback.onReturnEncryptResult(success, result); }
	/**
	 * Unlike onReturnList, these labels are passed on without decoding.
	 */
	void onSelectApplication(ArrayList<String> labels, boolean hex) { callback.onRequestSelectApplication(labels); }
	void onSetAmount() { callback.onRequestSetAmount(); }
	void setPinEntrySource(PinEntrySource source) { if (source != null) callback.onRequestPinEntry(source); }
	void onOnlineProcess(String tlv) { callback.onRequestOnlineProcess(tlv); }
	void onTerminalTime() { callback.onRequestTerminalTime(); }
	void setDisplayMessage(DisplayMessage message) { if (message != null) callback.onRequestDisplayText(message); }
	void onClearDisplay() { callback.onRequestClearDisplay(); }
	void onFinalConfirm() { callback.onRequestFinalConfirm(true); }
	void onVerifyId(String data) { callback.onNotice(data); }
	/**
	 * The print index and reprint flag reach the app through onProgress.
	 */
	void onPrintData(int index, boolean reprint) { callback.onProgress(index, reprint); }
	void onPrintDataCancelled() { callback.onPrintEnd(); }
	/**
	 * Cancelled and finished printing both raise onPrintEnd.
	 */
	void onPrintDataEnd() { callback.onPrintEnd(); }
	void setBatteryLevel(BatteryLevel level) { if (level != null) onBatteryLow(level); }
	void onAudioDeviceNotFound() { callback.onNoDeviceDetected(); }
	/**
	 * A null code raises no error.
	 */
	void setError(ErrorCode code, String message) { if (code != null) onError(code, message); }
}
