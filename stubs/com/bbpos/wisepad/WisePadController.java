/*
 * Stand-in for the WisePad reader SDK (outside code, not served by any registry): only its
 * listener interface and the enums that com.bbpos.bridge.WisePadEventBridge reads. No reader is
 * driven through it; the bridge's own CommandChannel talks to the reader.
 */
package com.bbpos.wisepad;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class WisePadController {
	public enum CheckCardMode { SWIPE_OR_INSERT, SWIPE, INSERT, TAP }
	public enum CheckCardResult { NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, TAP_CARD_DETECTED, USE_ICC_CARD }
	public enum StartEmvResult { SUCCESS, FAIL }
	public enum TerminalSettingStatus { SUCCESS, LENGTH_INCORRECT, TLV_INCORRECT, TAG_NOT_FOUND, BOOTLOADER_NOT_SUPPORT, TAG_NOT_ALLOWED_TO_ACCESS }
	public enum TransactionResult { APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL, DEVICE_ERROR, APPLICATION_BLOCKED, ICC_CARD_REMOVED, CARD_BLOCKED, CARD_NOT_SUPPORTED, CONDITION_NOT_SATISFIED, INVALID_ICC_DATA, MISSING_MANDATORY_DATA, NO_EMV_APPS }
	public enum PinEntryResult { ENTERED, BYPASS, CANCEL, TIMEOUT, KEY_ERROR, PHONE_ENTER_BYPASS, WRONG_PIN_LENGTH, INCORRECT_PIN }
	public enum PrintResult { SUCCESS, NO_PAPER, WRONG_CMD, OVERHEAT, PRINTER_ERROR }
	public enum PhoneEntryResult { ENTERED, TIMEOUT, WRONG_LENGTH, CANCEL, BYPASS }
	public enum PinEntrySource { PHONE, KEYPAD }
	public enum DisplayText { AMOUNT_OK_OR_NOT, APPROVED, CALL_YOUR_BANK, CANCEL_OR_ENTER, CARD_ERROR, DECLINED, ENTER_PIN, INCORRECT_PIN, INSERT_CARD, NOT_ACCEPTED, PIN_OK, PLEASE_WAIT, PROCESSING_ERROR, REMOVE_CARD, USE_CHIP_READER, USE_MAG_STRIPE, TRY_AGAIN, REFER_TO_YOUR_PAYMENT_DEVICE, TRANSACTION_TERMINATED, TRY_ANOTHER_INTERFACE, ONLINE_REQUIRED, PROCESSING, WELCOME, PRESENT_ONLY_ONE_CARD, CAPK_LOADING_FAILED, LAST_PIN_TRY, SELECT_ACCOUNT, ENTER_AMOUNT, INSERT_OR_TAP_CARD, APPROVED_PLEASE_SIGN, TAP_CARD_AGAIN, AUTHORISING, INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD, INSERT_OR_SWIPE_CARD, MULTIPLE_CARDS_DETECTED }
	public enum BatteryStatus { LOW, CRITICALLY_LOW }
	public enum Error { UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_BUSY, INPUT_INVALID, INPUT_INVALID_FORMAT, INPUT_OUT_OF_RANGE, INPUT_ZERO_VALUES, INPUT_INVALID_LENGTH, CRC_ERROR, COMM_ERROR, FAIL_TO_START_BTV2, FAIL_TO_START_BTV4, FAIL_TO_START_AUDIO, INVALID_FUNCTION_IN_CURRENT_MODE, COMM_LINK_UNINITIALIZED, FUNCTION_BLOCKED_IN_SYSTEM_MODE, ILLEGAL_STATE, BTV4_NOT_SUPPORTED, FAIL_TO_START_SERIAL }

	public interface WisePadControllerListener {
		void onWaitingForCard(CheckCardMode checkCardMode);
		void onWaitingReprintOrPrintNext();
		void onBTv2Detected();
		void onBTv2DeviceListRefresh(List<BluetoothDevice> btv2DevicesScanned);
		void onBTv2Connected(BluetoothDevice btv2Device);
		void onBTv2Disconnected();
		void onBTv4Connected();
		void onBTv2ScanStopped();
		void onBTv2DeviceNotFound();
		void onBTv2ScanTimeout();
		void onBTv4DeviceListRefresh(List<BluetoothDevice> btv4DevicesScanned);
		void onBTv4Disconnected();
		void onBTv4ScanStopped();
		void onBTv4ScanTimeout();
		void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
		void onReturnCancelCheckCardResult(boolean b);
		void onReturnStartEmvResult(StartEmvResult startEmvResult, String ksn);
		void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData);
		void onReturnEmvTransactionLog(String[] transactionData);
		void onReturnEmvLoadLog(String[] ics);
		void onReturnTransactionResult(TransactionResult transactionResult);
		void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> decodeData);
		void onReturnBatchData(String tlv);
		void onReturnTransactionLog(String tlv);
		void onReturnReversalData(String tlv);
		void onReturnAmountConfirmResult(boolean isSuccess);
		void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> decodeData);
		void onReturnPrintResult(PrintResult printerResult);
		void onReturnAmount(Hashtable<String, String> amountData);
		void onReturnUpdateTerminalSettingResult(TerminalSettingStatus terminalSettingStatus);
		void onReturnReadTerminalSettingResult(TerminalSettingStatus terminalSettingStatus, String value);
		void onReturnEnableInputAmountResult(boolean isSuccess);
		void onReturnDisableInputAmountResult(boolean isSuccess);
		void onReturnPhoneNumber(PhoneEntryResult phoneEntryResult, String phoneNumber);
		void onReturnEmvCardBalance(boolean success, String tlv);
		void onReturnEmvCardDataResult(boolean success, String tlv);
		void onReturnEmvCardNumber(String pan);
		void onReturnMagStripeCardNumber(CheckCardResult checkCardResult, String pan);
		void onReturnEncryptDataResult(boolean success, Hashtable<String, String> encryptedData);
		void onReturnInjectSessionKeyResult(boolean success);
		void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> responseList);
		void onReturnViposExchangeApduResult(String response);
		void onReturnPowerOnIccResult(boolean success, String ksn, String atr, int atrLength);
		void onReturnPowerOffIccResult(boolean success);
		void onReturnApduResult(boolean success, String apduResponse, int apduResponseLength);
		void onReturnApduResultWithPkcs7Padding(boolean success, String apduResponse);
		void onRequestSelectApplication(ArrayList<String> appNameList);
		void onRequestSetAmount();
		void onRequestPinEntry(PinEntrySource pinEntrySource);
		void onRequestCheckServerConnectivity();
		void onRequestOnlineProcess(String tlv);
		void onRequestTerminalTime();
		void onRequestDisplayText(DisplayText displayText);
		void onRequestClearDisplay();
		void onRequestReferProcess(String tlv);
		void onRequestAdviceProcess(String tlv);
		void onRequestFinalConfirm();
		void onRequestVerifyID(String reserved);
		void onRequestInsertCard();
		void onRequestPrintData(int i, boolean isReprint);
		void onPrintDataCancelled();
		void onPrintDataEnd();
		void onBatteryLow(BatteryStatus batteryStatus);
		void onAudioDeviceNotFound();
		void onDevicePlugged();
		void onDeviceUnplugged();
		void onError(Error error, String errorMessage);
	}
}
