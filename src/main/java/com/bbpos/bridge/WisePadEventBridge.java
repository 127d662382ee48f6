/*
 * Adapts the WisePad controller's listener callbacks to a PaymentHandler. Each callback the bridge
 * uses either forwards its arguments to the handler unchanged or first turns the controller's enum
 * into the handler's matching enum. The callbacks with empty bodies do nothing. The bridge keeps
 * no state beyond the handler it was built with, so the order of calls is whatever order the
 * controller delivers them in. Most enum kinds are translated with inline switch statements, while
 * card-check results and terminal-setting statuses go through EnumMapper. A null controller enum,
 * or a constant with no case, reaches the handler as null.
 */
package com.bbpos.bridge;

import android.bluetooth.BluetoothDevice;

import com.bbpos.wisepad.WisePadController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements the controller's listener interface and is final and package-private, so only this
 * package can create one. Methods with empty bodies drop their event entirely: the handler hears
 * nothing of it.
 */
final class WisePadEventBridge implements WisePadController.WisePadControllerListener {

    /**
     * Target of every forwarded event; set once in the constructor and never replaced. There is no
     * null check, so a bridge built with null throws NullPointerException at the first callback
     * that forwards.
     */
    private PaymentHandler handler;

    /**
     * Stores the handler as given, with no copy or validation, for use by every forwarding
     * callback below.
     */
    protected WisePadEventBridge(PaymentHandler handler) {

        this.handler = handler;
    }

    /**
     * Turns the reader's check-card mode into the same-named handler entry mode, one to one. A
     * null mode, or a mode with no case here, leaves cardEntryMode null, and the handler is still
     * called with that null, so setCardEntryMode must accept it.
     */
    @Override
    public final void onWaitingForCard(WisePadController.CheckCardMode checkCardMode) {

        PaymentHandler.CardEntryMode cardEntryMode = null;

        // This guard is needed because a switch on a null enum reference throws
        // NullPointerException; the same guard protects every switch in this class.
        if (checkCardMode != null) {

            switch (checkCardMode) {
                case SWIPE_OR_INSERT:
                    cardEntryMode = PaymentHandler.CardEntryMode.SWIPE_OR_INSERT;
                    break;
                case SWIPE:
                    cardEntryMode = PaymentHandler.CardEntryMode.SWIPE;
                    break;
                case INSERT:
                    cardEntryMode = PaymentHandler.CardEntryMode.INSERT;
                    break;
                case TAP:
                    cardEntryMode = PaymentHandler.CardEntryMode.TAP;
                    break;
            }
        }

        handler.setCardEntryMode(cardEntryMode);
    }

    /**
     * Reprint-or-next prompts are ignored, so the handler is never asked about them by this
     * bridge.
     */
    @Override
    public final void onWaitingReprintOrPrintNext() {
    }

    /**
     * Deprecated BTv2 detection event; ignored.
     */
    @Override
    @Deprecated
    public final void onBTv2Detected() {
    }

    /**
     * Scanned BTv2 devices are not passed on, so the handler gets no device list from this bridge.
     */
    @Override
    public final void onBTv2DeviceListRefresh(List<BluetoothDevice> btv2DevicesScanned) {
    }

    /**
     * Forwards that a BTv2 link came up but drops the BluetoothDevice argument, so the handler
     * cannot learn which device connected from this call.
     */
    @Override
    public final void onBTv2Connected(BluetoothDevice btv2Device) {

        handler.onBtV2Connected();
    }

    /**
     * BTv2 disconnects are ignored, so the handler gets no matching disconnect after
     * onBtV2Connected.
     */
    @Override
    public final void onBTv2Disconnected() {
    }

    /**
     * BTv4 counterpart of the connect event above; this callback has no device argument to pass
     * on.
     */
    @Override
    public final void onBTv4Connected() {

        handler.onBtV4Connected();
    }

    /**
     * BTv2 scan stop is ignored.
     */
    @Override
    public final void onBTv2ScanStopped() {
    }

    /**
     * Deprecated not-found event; ignored.
     */
    @Override
    @Deprecated
    public final void onBTv2DeviceNotFound() {
    }

    /**
     * BTv2 scan timeout is ignored, so a scan that finds nothing produces no handler call.
     */
    @Override
    public final void onBTv2ScanTimeout() {
    }

    /**
     * Scanned BTv4 devices are not passed on.
     */
    @Override
    public final void onBTv4DeviceListRefresh(List<BluetoothDevice> btv4DevicesScanned) {
    }

    /**
     * BTv4 disconnects are ignored, so as with BTv2 only the connect side reaches the handler.
     */
    @Override
    public final void onBTv4Disconnected() {
    }

    /**
     * BTv4 scan stop is ignored.
     */
    @Override
    public final void onBTv4ScanStopped() {
    }

    /**
     * BTv4 scan timeout is ignored.
     */
    @Override
    public final void onBTv4ScanTimeout() {
    }

    /**
     * Card-check results are translated by EnumMapper.mapCheckCardResult instead of an inline
     * switch, and the decoded-fields table is passed through as the same reference, untouched.
     */
    @Override
    public final void onReturnCheckCardResult(WisePadController.CheckCardResult checkCardResult,
                                              Hashtable<String, String> decodeData) {

        handler.handleCardResult(EnumMapper.mapCheckCardResult(checkCardResult), decodeData);
    }

    /**
     * Passes the reader's cancel outcome straight through; true means the reader reported that the
     * cancel succeeded.
     */
    @Override
    public final void onReturnCancelCheckCardResult(boolean isSuccess) {

        handler.onCancelCheckCard(isSuccess);
    }

    /**
     * The start-EMV result and its ksn are dropped; nothing is forwarded.
     */
    @Override
    public final void onReturnStartEmvResult(WisePadController.StartEmvResult startEmvResult, String ksn) {
    }

    /**
     * The device info table is forwarded as is, with no key filtering.
     */
    @Override
    public final void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData) {

        handler.onDeviceInfo(deviceInfoData);
    }

    /**
     * EMV transaction log lines are ignored.
     */
    @Override
    public final void onReturnEmvTransactionLog(String[] transactionData) {
    }

    /**
     * EMV load log lines are ignored.
     */
    @Override
    public final void onReturnEmvLoadLog(String[] ics) {
    }

    /**
     * The deprecated one-argument form is ignored; only the two-argument form below reaches the
     * handler.
     */
    @Override
    @Deprecated
    public final void onReturnTransactionResult(WisePadController.TransactionResult transactionResult) {
    }

    /**
     * Maps each transaction result to the same-named outcome, one to one. Unlike the check-card
     * and PIN callbacks, decodeData is not forwarded: only the outcome reaches
     * setTransactionOutcome. A null result, or one not listed, arrives as null.
     */
    @Override
    public final void onReturnTransactionResult(WisePadController.TransactionResult transactionResult, Hashtable<String, String> decodeData) {

        PaymentHandler.TransactionOutcome transactionOutcome = null;

        if (transactionResult != null) {

            // There is no default branch, so any controller constant missing from this list leaves
            // transactionOutcome null rather than failing.
            switch (transactionResult) {
                case APPROVED:
                    transactionOutcome = PaymentHandler.TransactionOutcome.APPROVED;
                    break;
                case TERMINATED:
                    transactionOutcome = PaymentHandler.TransactionOutcome.TERMINATED;
                    break;
                case DECLINED:
                    transactionOutcome = PaymentHandler.TransactionOutcome.DECLINED;
                    break;
                case CANCEL:
                    transactionOutcome = PaymentHandler.TransactionOutcome.CANCEL;
                    break;
                case CAPK_FAIL:
                    transactionOutcome = PaymentHandler.TransactionOutcome.CAPK_FAIL;
                    break;
                case NOT_ICC:
                    transactionOutcome = PaymentHandler.TransactionOutcome.NOT_ICC;
                    break;
                case SELECT_APP_FAIL:
                    transactionOutcome = PaymentHandler.TransactionOutcome.SELECT_APP_FAIL;
                    break;
                case DEVICE_ERROR:
                    transactionOutcome = PaymentHandler.TransactionOutcome.DEVICE_ERROR;
                    break;
                case APPLICATION_BLOCKED:
                    transactionOutcome = PaymentHandler.TransactionOutcome.APPLICATION_BLOCKED;
                    break;
                case ICC_CARD_REMOVED:
                    transactionOutcome = PaymentHandler.TransactionOutcome.ICC_CARD_REMOVED;
                    break;
                case CARD_BLOCKED:
                    transactionOutcome = PaymentHandler.TransactionOutcome.CARD_BLOCKED;
                    break;
                case CARD_NOT_SUPPORTED:
                    transactionOutcome = PaymentHandler.TransactionOutcome.CARD_NOT_SUPPORTED;
                    break;
                case CONDITION_NOT_SATISFIED:
                    transactionOutcome =
                            PaymentHandler.TransactionOutcome.CONDITION_NOT_SATISFIED;
                    break;
                case INVALID_ICC_DATA:
                    transactionOutcome = PaymentHandler.TransactionOutcome.INVALID_ICC_DATA;
                    break;
                case MISSING_MANDATORY_DATA:
                    transactionOutcome =
                            PaymentHandler.TransactionOutcome.MISSING_MANDATORY_DATA;
                    break;
                case NO_EMV_APPS:
                    transactionOutcome = PaymentHandler.TransactionOutcome.NO_EMV_APPS;
                    break;
            }
        }

        handler.setTransactionOutcome(transactionOutcome);
    }

    /**
     * The batch data TLV string is forwarded unchanged; no parsing happens here.
     */
    @Override
    public final void onReturnBatchData(String tlv) {

        handler.onBatchData(tlv);
    }

    /**
     * Deprecated transaction log event; ignored.
     */
    @Override
    @Deprecated
    public final void onReturnTransactionLog(String tlv) {
    }

    /**
     * The reversal data TLV string is forwarded unchanged.
     */
    @Override
    public final void onReturnReversalData(String tlv) {

        handler.onReversalData(tlv);
    }

    /**
     * The reader's amount-confirm result goes straight to the handler.
     */
    @Override
    public final void onReturnAmountConfirmResult(boolean isSuccess) {

        handler.onAmountConfirm(isSuccess);
    }

    /**
     * Translates the PIN entry result and passes the decode table alongside it. Two reader results
     * fold into one, so the handler cannot tell a phone-side bypass from an ordinary bypass.
     */
    @Override
    public final void onReturnPinEntryResult(WisePadController.PinEntryResult pinEntryResult,
                                             Hashtable<String, String> decodeData) {

        PaymentHandler.PinResult pinResult = null;

        if (pinEntryResult != null) {

            switch (pinEntryResult) {
                case ENTERED:
                    pinResult = PaymentHandler.PinResult.ENTERED;
                    break;
                case BYPASS:
                    pinResult = PaymentHandler.PinResult.BYPASS;
                    break;
                case CANCEL:
                    pinResult = PaymentHandler.PinResult.CANCEL;
                    break;
                case TIMEOUT:
                    pinResult = PaymentHandler.PinResult.TIMEOUT;
                    break;
                case KEY_ERROR:
                    pinResult = PaymentHandler.PinResult.KEY_ERROR;
                    break;
                // For example, a bypass made on the phone arrives as PHONE_ENTER_BYPASS and leaves
                // as BYPASS, the same value that the BYPASS case above yields.
                case PHONE_ENTER_BYPASS:
                    pinResult = PaymentHandler.PinResult.BYPASS;
                    break;
                case WRONG_PIN_LENGTH:
                    pinResult = PaymentHandler.PinResult.WRONG_PIN_LENGTH;
                    break;
                case INCORRECT_PIN:
                    pinResult = PaymentHandler.PinResult.INCORRECT_PIN;
                    break;
            }
        }

        handler.setPinResult(pinResult, decodeData);
    }

    /**
     * Maps the printer result name for name across five cases; a null or unlisted result gives a
     * null PrintStatus.
     */
    @Override
    public final void onReturnPrintResult(WisePadController.PrintResult printerResult) {

        PaymentHandler.PrintStatus printStatus = null;

        if (printerResult != null) {

            switch (printerResult) {
                case SUCCESS:
                    printStatus = PaymentHandler.PrintStatus.SUCCESS;
                    break;
                case NO_PAPER:
                    printStatus = PaymentHandler.PrintStatus.NO_PAPER;
                    break;
                case WRONG_CMD:
                    printStatus = PaymentHandler.PrintStatus.WRONG_CMD;
                    break;
                case OVERHEAT:
                    printStatus = PaymentHandler.PrintStatus.OVERHEAT;
                    break;
                case PRINTER_ERROR:
                    printStatus = PaymentHandler.PrintStatus.PRINTER_ERROR;
                    break;
            }
        }

        handler.setPrintStatus(printStatus);
    }

    /**
     * The amount table is forwarded as received.
     */
    @Override
    public final void onReturnAmount(Hashtable<String, String> amountData) {

        handler.onAmount(amountData);
    }

    /**
     * Both terminal-setting callbacks share EnumMapper.mapTerminalSettingStatus, so an update and
     * a read report status the same way.
     */
    @Override
    public final void onReturnUpdateTerminalSettingResult(WisePadController.TerminalSettingStatus terminalSettingStatus) {

        handler.onTerminalSettingUpdated(EnumMapper.mapTerminalSettingStatus(terminalSettingStatus));
    }

    /**
     * Also carries the raw setting value string, forwarded even when the mapped status is not a
     * success.
     */
    @Override
    public final void onReturnReadTerminalSettingResult(WisePadController.TerminalSettingStatus terminalSettingStatus, String value) {

        handler.onTerminalSettingRead(EnumMapper.mapTerminalSettingStatus(terminalSettingStatus), value);
    }

    /**
     * The enable-input-amount result passes straight through.
     */
    @Override
    public final void onReturnEnableInputAmountResult(boolean isSuccess) {

        handler.onEnableInputAmount(isSuccess);
    }

    /**
     * The disable-input-amount result passes straight through.
     */
    @Override
    public final void onReturnDisableInputAmountResult(boolean isSuccess) {

        handler.onDisableInputAmount(isSuccess);
    }

    /**
     * Maps the phone entry result name for name. The phone number is forwarded whatever the
     * status, so on TIMEOUT or CANCEL the handler still receives whatever string the reader sent.
     */
    @Override
    public final void onReturnPhoneNumber(WisePadController.PhoneEntryResult phoneEntryResult, String phoneNumber) {

        PaymentHandler.PhoneEntryStatus phoneEntryStatus = null;

        if (phoneEntryResult != null) {

            switch (phoneEntryResult) {
                case ENTERED:
                    phoneEntryStatus = PaymentHandler.PhoneEntryStatus.ENTERED;
                    break;
                case TIMEOUT:
                    phoneEntryStatus = PaymentHandler.PhoneEntryStatus.TIMEOUT;
                    break;
                case CANCEL:
                    phoneEntryStatus = PaymentHandler.PhoneEntryStatus.CANCEL;
                    break;
                case WRONG_LENGTH:
                    phoneEntryStatus = PaymentHandler.PhoneEntryStatus.WRONG_LENGTH;
                    break;
                case BYPASS:
                    phoneEntryStatus = PaymentHandler.PhoneEntryStatus.BYPASS;
                    break;
            }
        }

        handler.setPhoneNumber(phoneEntryStatus, phoneNumber);
    }

    /**
     * The balance success flag and TLV are forwarded together.
     */
    @Override
    public final void onReturnEmvCardBalance(boolean success, String tlv) {

        handler.onCardBalance(success, tlv);
    }

    /**
     * The EMV card data flag and TLV are forwarded together.
     */
    @Override
    public final void onReturnEmvCardDataResult(boolean success, String tlv) {

        handler.onEmvCardData(success, tlv);
    }

    /**
     * The card number string is forwarded unchanged.
     */
    @Override
    public final void onReturnEmvCardNumber(String pan) {

        handler.onEmvCardNumber(pan);
    }

    /**
     * Uses the same EnumMapper translation as onReturnCheckCardResult, so both callbacks give the
     * handler the same kind of result.
     */
    @Override
    public final void onReturnMagStripeCardNumber(WisePadController.CheckCardResult checkCardResult, String pan) {

        handler.onMagStripeCardNumber(EnumMapper.mapCheckCardResult(checkCardResult), pan);
    }

    /**
     * The encryption success flag and result table are forwarded together.
     */
    @Override
    public final void onReturnEncryptDataResult(boolean success, Hashtable<String, String> encryptedData) {

        handler.onEncryptData(success, encryptedData);
    }

    /**
     * Session key injection results are ignored.
     */
    @Override
    public final void onReturnInjectSessionKeyResult(boolean success) {
    }

    /**
     * VIPOS batch APDU responses are ignored.
     */
    @Override
    public final void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> responseList) {
    }

    /**
     * VIPOS single APDU responses are ignored.
     */
    @Override
    public final void onReturnViposExchangeApduResult(String response) {
    }

    /**
     * ICC power-on results, including ksn and ATR, are ignored.
     */
    @Override
    public final void onReturnPowerOnIccResult(boolean success, String ksn, String atr, int atrLength) {
    }

    /**
     * ICC power-off results are ignored.
     */
    @Override
    public final void onReturnPowerOffIccResult(boolean success) {
    }

    /**
     * APDU responses are ignored, so raw chip exchanges get no answer through this bridge.
     */
    @Override
    public final void onReturnApduResult(boolean success, String apduResponse, int apduResponseLength) {
    }

    /**
     * Padded APDU responses are ignored as well.
     */
    @Override
    public final void onReturnApduResultWithPkcs7Padding(boolean success, String apduResponse) {
    }

    /**
     * Always passes false as the second argument; the application name list reference goes through
     * unchanged.
     */
    @Override
    public final void onRequestSelectApplication(ArrayList<String> appNameList) {

        handler.onSelectApplication(appNameList, false);
    }

    /**
     * The amount request is forwarded with no data.
     */
    @Override
    public final void onRequestSetAmount() {

        handler.onSetAmount();
    }

    /**
     * Maps the PIN entry source, PHONE or KEYPAD; any other or null source reaches
     * setPinEntrySource as null.
     */
    @Override
    public final void onRequestPinEntry(WisePadController.PinEntrySource pinEntrySource) {

        PaymentHandler.PinEntrySource source = null;

        if (pinEntrySource != null) {

            switch (pinEntrySource) {
                case PHONE:
                    source = PaymentHandler.PinEntrySource.PHONE;
                    break;
                case KEYPAD:
                    source = PaymentHandler.PinEntrySource.KEYPAD;
                    break;
            }
        }

        handler.setPinEntrySource(source);
    }

    /**
     * Answered at once without using the handler instance: the static
     * PaymentHandler.connectivityChecker is always sent true on each request.
     */
    @Override
    public final void onRequestCheckServerConnectivity() {

        PaymentHandler.connectivityChecker.sendServerConnectivity(true);
    }

    /**
     * The online-process TLV is forwarded unchanged to the handler.
     */
    @Override
    public final void onRequestOnlineProcess(String tlv) {

        handler.onOnlineProcess(tlv);
    }

    /**
     * The terminal time request is forwarded with no data.
     */
    @Override
    public final void onRequestTerminalTime() {

        handler.onTerminalTime();
    }

    /**
     * Maps the reader's display prompt name for name into DisplayMessage, with no merging of
     * cases. Any prompt not listed, or null, reaches setDisplayMessage as null.
     */
    @Override
    public final void onRequestDisplayText(WisePadController.DisplayText displayText) {

        PaymentHandler.DisplayMessage displayMessage = null;

        if (displayText != null) {

            switch (displayText) {
                case AMOUNT_OK_OR_NOT:
                    displayMessage = PaymentHandler.DisplayMessage.AMOUNT_OK_OR_NOT;
                    break;
                case APPROVED:
                    displayMessage = PaymentHandler.DisplayMessage.APPROVED;
                    break;
                case CALL_YOUR_BANK:
                    displayMessage = PaymentHandler.DisplayMessage.CALL_YOUR_BANK;
                    break;
                case CANCEL_OR_ENTER:
                    displayMessage = PaymentHandler.DisplayMessage.CANCEL_OR_ENTER;
                    break;
                case CARD_ERROR:
                    displayMessage = PaymentHandler.DisplayMessage.CARD_ERROR;
                    break;
                case DECLINED:
                    displayMessage = PaymentHandler.DisplayMessage.DECLINED;
                    break;
                case ENTER_PIN:
                    displayMessage = PaymentHandler.DisplayMessage.ENTER_PIN;
                    break;
                case INCORRECT_PIN:
                    displayMessage = PaymentHandler.DisplayMessage.INCORRECT_PIN;
                    break;
                case INSERT_CARD:
                    displayMessage = PaymentHandler.DisplayMessage.INSERT_CARD;
                    break;
                case NOT_ACCEPTED:
                    displayMessage = PaymentHandler.DisplayMessage.NOT_ACCEPTED;
                    break;
                case PIN_OK:
                    displayMessage = PaymentHandler.DisplayMessage.PIN_OK;
                    break;
                case PLEASE_WAIT:
                    displayMessage = PaymentHandler.DisplayMessage.PLEASE_WAIT;
                    break;
                case PROCESSING_ERROR:
                    displayMessage = PaymentHandler.DisplayMessage.PROCESSING_ERROR;
                    break;
                case REMOVE_CARD:
                    displayMessage = PaymentHandler.DisplayMessage.REMOVE_CARD;
                    break;
                case USE_CHIP_READER:
                    displayMessage = PaymentHandler.DisplayMessage.USE_CHIP_READER;
                    break;
                case USE_MAG_STRIPE:
                    displayMessage = PaymentHandler.DisplayMessage.USE_MAG_STRIPE;
                    break;
                case TRY_AGAIN:
                    displayMessage = PaymentHandler.DisplayMessage.TRY_AGAIN;
                    break;
                case REFER_TO_YOUR_PAYMENT_DEVICE:
                    displayMessage = PaymentHandler.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
                    break;
                case TRANSACTION_TERMINATED:
                    displayMessage = PaymentHandler.DisplayMessage.TRANSACTION_TERMINATED;
                    break;
                case TRY_ANOTHER_INTERFACE:
                    displayMessage = PaymentHandler.DisplayMessage.TRY_ANOTHER_INTERFACE;
                    break;
                case ONLINE_REQUIRED:
                    displayMessage = PaymentHandler.DisplayMessage.ONLINE_REQUIRED;
                    break;
                case PROCESSING:
                    displayMessage = PaymentHandler.DisplayMessage.PROCESSING;
                    break;
                case WELCOME:
                    displayMessage = PaymentHandler.DisplayMessage.WELCOME;
                    break;
                case PRESENT_ONLY_ONE_CARD:
                    displayMessage = PaymentHandler.DisplayMessage.PRESENT_ONLY_ONE_CARD;
                    break;
                case CAPK_LOADING_FAILED:
                    displayMessage = PaymentHandler.DisplayMessage.CAPK_LOADING_FAILED;
                    break;
                case LAST_PIN_TRY:
                    displayMessage = PaymentHandler.DisplayMessage.LAST_PIN_TRY;
                    break;
                case SELECT_ACCOUNT:
                    displayMessage = PaymentHandler.DisplayMessage.SELECT_ACCOUNT;
                    break;
                case ENTER_AMOUNT:
                    displayMessage = PaymentHandler.DisplayMessage.ENTER_AMOUNT;
                    break;
                case INSERT_OR_TAP_CARD:
                    displayMessage = PaymentHandler.DisplayMessage.INSERT_OR_TAP_CARD;
                    break;
                case APPROVED_PLEASE_SIGN:
                    displayMessage = PaymentHandler.DisplayMessage.APPROVED_PLEASE_SIGN;
                    break;
                case TAP_CARD_AGAIN:
                    displayMessage = PaymentHandler.DisplayMessage.TAP_CARD_AGAIN;
                    break;
                case AUTHORISING:
                    displayMessage = PaymentHandler.DisplayMessage.AUTHORISING;
                    break;
                case INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD:
                    displayMessage = PaymentHandler.DisplayMessage.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD;
                    break;
                case INSERT_OR_SWIPE_CARD:
                    displayMessage = PaymentHandler.DisplayMessage.INSERT_OR_SWIPE_CARD;
                    break;
                case MULTIPLE_CARDS_DETECTED:
                    displayMessage = PaymentHandler.DisplayMessage.MULTIPLE_CARDS_DETECTED;
                    break;
            }
        }

        handler.setDisplayMessage(displayMessage);
    }

    /**
     * The clear-display request is forwarded with no data.
     */
    @Override
    public final void onRequestClearDisplay() {

        handler.onClearDisplay();
    }

    /**
     * Deprecated refer-process request; ignored.
     */
    @Override
    @Deprecated
    public final void onRequestReferProcess(String tlv) {
    }

    /**
     * Deprecated advice-process request; ignored.
     */
    @Override
    @Deprecated
    public final void onRequestAdviceProcess(String tlv) {
    }

    /**
     * The final confirmation request is forwarded with no data.
     */
    @Override
    public final void onRequestFinalConfirm() {

        handler.onFinalConfirm();
    }

    /**
     * The reserved string is forwarded unchanged.
     */
    @Override
    public final void onRequestVerifyID(String reserved) {

        handler.onVerifyId(reserved);
    }

    /**
     * The deprecated insert-card request becomes a card-entry-mode change, so the handler sees the
     * same thing as onWaitingForCard with INSERT.
     */
    @Override
    @Deprecated
    public final void onRequestInsertCard() {

        handler.setCardEntryMode(PaymentHandler.CardEntryMode.INSERT);
    }

    /**
     * The print index and reprint flag are passed as received.
     */
    @Override
    public final void onRequestPrintData(int index, boolean isReprint) {

        handler.onPrintData(index, isReprint);
    }

    /**
     * The print cancellation is forwarded with no data.
     */
    @Override
    public final void onPrintDataCancelled() {

        handler.onPrintDataCancelled();
    }

    /**
     * The end of print data is forwarded with no data.
     */
    @Override
    public final void onPrintDataEnd() {

        handler.onPrintDataEnd();
    }

    /**
     * Only the two low states have cases here, LOW and CRITICALLY_LOW, so any other status or null
     * reaches setBatteryLevel as null.
     */
    @Override
    public final void onBatteryLow(WisePadController.BatteryStatus batteryStatus) {

        PaymentHandler.BatteryLevel batteryLevel = null;

        if (batteryStatus != null) {

            switch (batteryStatus) {
                case LOW:
                    batteryLevel = batteryLevel.LOW;
                    break;
                case CRITICALLY_LOW:
                    batteryLevel = batteryLevel.CRITICALLY_LOW;
                    break;
            }
        }

        handler.setBatteryLevel(batteryLevel);
    }

    /**
     * Forwarded with no data.
     */
    @Override
    public final void onAudioDeviceNotFound() {

        handler.onAudioDeviceNotFound();
    }

    /**
     * Plug events are ignored.
     */
    @Override
    public final void onDevicePlugged() {
    }

    /**
     * Unplug events are ignored.
     */
    @Override
    public final void onDeviceUnplugged() {
    }

    /**
     * Maps the reader error to the handler's code, mostly name for name but many-to-one in places.
     * errorMessage is passed through even when errorCode ends up null.
     */
    @Override
    public final void onError(WisePadController.Error error, String errorMessage) {

        PaymentHandler.ErrorCode errorCode = null;

        if (error != null) {

            switch (error) {
                case UNKNOWN:
                    errorCode = PaymentHandler.ErrorCode.UNKNOWN;
                    break;
                case CMD_NOT_AVAILABLE:
                    errorCode = PaymentHandler.ErrorCode.CMD_NOT_AVAILABLE;
                    break;
                case TIMEOUT:
                    errorCode = PaymentHandler.ErrorCode.TIMEOUT;
                    break;
                case DEVICE_BUSY:
                    errorCode = PaymentHandler.ErrorCode.DEVICE_BUSY;
                    break;
                case INPUT_INVALID:
                    errorCode = PaymentHandler.ErrorCode.INPUT_INVALID;
                    break;
                // INPUT_INVALID and its four variants all become INPUT_INVALID; for example,
                // INPUT_OUT_OF_RANGE and INPUT_ZERO_VALUES both land there, so the handler can
                // only tell them apart by errorMessage.
                case INPUT_INVALID_FORMAT:
                    errorCode = PaymentHandler.ErrorCode.INPUT_INVALID;
                    break;
                case INPUT_OUT_OF_RANGE:
                    errorCode = PaymentHandler.ErrorCode.INPUT_INVALID;
                    break;
                case INPUT_ZERO_VALUES:
                    errorCode = PaymentHandler.ErrorCode.INPUT_INVALID;
                    break;
                case INPUT_INVALID_LENGTH:
                    errorCode = PaymentHandler.ErrorCode.INPUT_INVALID;
                    break;
                case CRC_ERROR:
                    errorCode = PaymentHandler.ErrorCode.CRC_ERROR;
                    break;
                case COMM_ERROR:
                    errorCode = PaymentHandler.ErrorCode.COMM_ERROR;
                    break;
                case FAIL_TO_START_BTV2:
                    errorCode = PaymentHandler.ErrorCode.FAIL_TO_START_BTV2;
                    break;
                case FAIL_TO_START_BTV4:
                    errorCode = PaymentHandler.ErrorCode.FAIL_TO_START_BTV4;
                    break;
                case FAIL_TO_START_AUDIO:
                    errorCode = PaymentHandler.ErrorCode.FAIL_TO_START_AUDIO;
                    break;
                case INVALID_FUNCTION_IN_CURRENT_MODE:
                    errorCode = PaymentHandler.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE;
                    break;
                case COMM_LINK_UNINITIALIZED:
                    errorCode = PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED;
                    break;
                // FUNCTION_BLOCKED_IN_SYSTEM_MODE is folded into ILLEGAL_STATE, the same code that
                // the next case gives.
                case FUNCTION_BLOCKED_IN_SYSTEM_MODE:
                    errorCode = PaymentHandler.ErrorCode.ILLEGAL_STATE;
                    break;
                case ILLEGAL_STATE:
                    errorCode = PaymentHandler.ErrorCode.ILLEGAL_STATE;
                    break;
                case BTV4_NOT_SUPPORTED:
                    errorCode = PaymentHandler.ErrorCode.BTV4_NOT_SUPPORTED;
                    break;
                case FAIL_TO_START_SERIAL:
                    errorCode = PaymentHandler.ErrorCode.FAIL_TO_START_SERIAL;
                    break;
            }
        }

        handler.setError(errorCode, errorMessage);
    }
}
