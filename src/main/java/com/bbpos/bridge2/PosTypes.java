/*
 * Declares the enums a DeviceController caller works with and the listener interface its jobs
 * report back through. EventConverter turns CheckCardMode, EmvOption and TransactionType into
 * PaymentHandler's types by constant name, and four settings types by ordinal, so renaming or
 * reordering those constants changes what the handler receives. CommandTracker indexes CardData
 * directly by the reader's outcome number: 0 gives APPROVED, 13 gives APPLICATION_BLOCKED, 0x14
 * (20) gives ICC_CARD_REMOVED, and numbers 14 to 19 or above 20 are ignored.
 */
package com.bbpos.bridge2;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** The types DeviceController's callers see: its enums and the listener its jobs report to. */
final class PosTypes {
	enum ApprovalResult { APPROVED, DECLINED }
	enum BatteryLevel { LOW, CRITICALLY_LOW }
	// the transaction outcomes a listener is told of
	enum CardData { APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, CARD_BLOCKED, DEVICE_ERROR, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA, CONDITION_NOT_SATISFIED, APPLICATION_BLOCKED, ICC_CARD_REMOVED }
	/**
	 * Converted with CardEntryMode.valueOf on the same name, which throws IllegalArgumentException
	 * for any name the handler's enum lacks.
	 */
	enum CheckCardMode { SWIPE, INSERT, TAP, SWIPE_OR_INSERT }
	/**
	 * Converted by name into the handler's SdkEmvOption, in the same way as CheckCardMode.
	 */
	enum EmvOption { START, START_WITH_FORCE_ONLINE }
	/**
	 * AudioLink reports FAIL_TO_START_AUDIO when restarting a running link for new settings
	 * throws, for example because no reader is in the jack.
	 */
	enum ErrorCode { CMD_NOT_AVAILABLE, COMM_ERROR, CRC_ERROR, DEVICE_BUSY, INPUT_INVALID, TIMEOUT, UNKNOWN, VOLUME_WARNING_NOT_ACCEPTED, FAIL_TO_START_AUDIO, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT, CASHBACK_NOT_SUPPORTED }
	/**
	 * CommandTracker reports MCR for reader card kind 02, ICC for 01 and TAP_CARD_DETECTED for any
	 * other kind; EventConverter gives NONE for an entry mode that is not swipe, insert or tap.
	 */
	enum EventCode { NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, TAP_CARD_DETECTED }
	enum PromptType { AMOUNT, AMOUNT_OK_OR_NOT, APPROVED, APPROVED_PLEASE_SIGN, AUTHORISING, CALL_YOUR_BANK, CANCEL_OR_ENTER, CAPK_LOADING_FAILED, CARD_ERROR, DECLINED, ENTER_AMOUNT, ENTER_PIN, INCORRECT_PIN, INSERT_CARD, INSERT_OR_SWIPE_CARD, INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD, INSERT_OR_TAP_CARD, LAST_PIN_TRY, MULTIPLE_CARDS_DETECTED, NOT_ACCEPTED, ONLINE_REQUIRED, PIN_OK, PLEASE_WAIT, PRESENT_ONLY_ONE_CARD, PROCESSING, PROCESSING_ERROR, REFER_TO_YOUR_PAYMENT_DEVICE, REMOVE_CARD, TAP_CARD_AGAIN, TRANSACTION_TERMINATED, TRY_AGAIN, TRY_ANOTHER_INTERFACE, USE_CHIP_READER, USE_MAG_STRIPE, WELCOME, SELECT_ACCOUNT }
	/**
	 * Converted by name into SdkTransactionType, so every constant here needs a same-named
	 * constant there.
	 */
	enum TransactionType { GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND }
	// types the calls name whose values no caller picks
	enum DisplayMessage {}
	/**
	 * EventConverter passes EncryptionMethod, KeySource, PaddingMethod and KeyUsage to the handler
	 * as their ordinal() numbers.
	 */
	enum EncryptionMethod {}
	enum KeySource {}
	enum KeyUsage {}
	enum PaddingMethod {}
	enum StatusCode {}
	enum OnlineOutcome {}

	interface PosListener {
		void onCardMode(CheckCardMode mode);
		void onEvent(EventCode code, Hashtable<String, String> tags);
		void onTags(Hashtable<String, String> tags);
		void onFlagTags(boolean flag, Hashtable<String, String> tags);
		void onBooleanResult(boolean result);
		void onResult(Hashtable<String, String> tags);
		void onCardAppList(List<DataParser> cardApps);
		void onCardApp(DataParser cardApp);
		void onMessage(String message);
		void onToggle(boolean flag);
		void onTagData(Hashtable<String, String> tags);
		void onText(String text);
		void onCardData(CardData cardData);
		void onReturnBatchData(String batchData);
		void onReturnReversalData(String reversalData);
		void onPromptDetail(boolean flag, String detail1, String detail2, int detail3);
		void onFlag(boolean flag);
		void onStatus(boolean flag, String detail, int status);
		void onOnlineResult(String result);
		void onResponses(Hashtable<Integer, String> responses);
		void onMessageFlag(boolean flag, String detail);
		void onCardResult(boolean hasPan, String tlv);
		void onMaskedPan(String maskedPan);
		void onDataTags(Hashtable<String, String> tags);
		void onOutcome(OnlineOutcome outcome);
		void onOutcomeText(OnlineOutcome outcome, String text);
		void onLabels(ArrayList<String> labels);
		void onNoTransactionData();
		void onAwaitCard();
		void onDataString(String data);
		void onRequestCompleted();
		void onRequestOnlineProcess(String tlv);
		void onRequestCancelled();
		void onPrompt(PromptType prompt);
		void onRequestTimeout();
		void onRequestHandled();
		void onRequestFailed();
		void onBatteryLevel(BatteryLevel level);
		void onDeviceNotConnected();
		void onDevicePlugged();
		void onError(ErrorCode code, String message);
	}
}
