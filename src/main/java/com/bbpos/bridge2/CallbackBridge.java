/*
 * Adapts the card reader SDK's PaymentHandler.Callback events into calls on a single
 * DeviceController. Most callbacks pass their arguments straight through to a listener method.
 * Display messages, card types, transaction outcomes, battery levels and error codes are instead
 * translated through switch tables into the matching PosTypes enums, and values that are not
 * listed are dropped. Entry modes and DeviceEvent objects are converted by EventConverter. The
 * only state is the listener given at construction, the plug flag, and the static
 * DeviceController.sdkMode that one error path clears.
 */
package com.bbpos.bridge2;

import com.bbpos.bridge.DeviceEvent;
import com.bbpos.bridge.PaymentHandler;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Package-private and final, so it can be built only inside this package. Every non-empty callback
 * below turns into exactly one listener call.
 */
final class CallbackBridge implements PaymentHandler.Callback
{
    /**
     * Set by onDevicePlugged() and onDeviceUnplugged() and never cleared in this class; the
     * callback only ever moves it from false to true.
     */
    protected boolean finished = false;

    /**
     * Assigned once in the constructor and used by every forwarding callback. A null listener
     * would make each of those callbacks throw NullPointerException.
     */
    private DeviceController listener;

    protected CallbackBridge(DeviceController listener)
    {
        this.listener = listener;
    }

    /**
     * Empty bodies, such as this one and the ones below, silently drop the SDK event, so the
     * controller never learns of it.
     */
    @Override public final void onSwitchOn() {
    }

    @Override public final void onSwitchOff() {
    }

    @Override public final void onTransferFinished() {
    }

    @Override public final void onRequestTerminalTime() {
    }

    @Override public final void onCardNotify() {
    }

    /**
     * The SDK's entry mode is turned into an event code by EventConverter rather than by a local
     * switch. The result goes out as a plain event notification with no extra data.
     */
    @Override public final void onWaitingForCard(PaymentHandler.CardEntryMode mode) {
        listener.notifyEventCode(EventConverter.fromEntryMode(mode));
    }

    @Override public final void onRequestClearDisplay() {
    }

    /**
     * The session lifecycle maps one to one: ended becomes notifyFinished, started becomes
     * notifyReady, and stopped becomes notifyStopped.
     */
    @Override public final void onSessionEnded() {
        listener.notifyFinished();
    }

    @Override public final void onSessionStarted() {
        listener.notifyReady();
    }

    @Override public final void onSessionStopped() {
        listener.notifyStopped();
    }

    /**
     * The SDK's generic event notice carries no data, and it is reported to the controller as a
     * request timeout.
     */
    @Override public final void onEventNotify() {
        listener.notifyRequestTimeout();
    }

    @Override public final void onReturnValue(int state) {
    }

    /**
     * Each SDK display message maps to the PosTypes prompt of the same name. For example, WELCOME
     * becomes PromptType.WELCOME, which is then passed to notifyPrompt. The local variable is
     * definitely assigned only because every path that does not assign it returns early.
     */
    @Override public final void onRequestDisplayText(PaymentHandler.DisplayMessage message) {
        PosTypes.PromptType type;

        switch (message) {
        case AMOUNT:                                     type = PosTypes.PromptType.AMOUNT;                ; break;
        case AMOUNT_OK_OR_NOT:                           type = PosTypes.PromptType.AMOUNT_OK_OR_NOT;      ; break;
        case APPROVED:                                   type = PosTypes.PromptType.APPROVED;              ; break;
        case CALL_YOUR_BANK:                             type = PosTypes.PromptType.CALL_YOUR_BANK;        ; break;
        case CANCEL_OR_ENTER:                            type = PosTypes.PromptType.CANCEL_OR_ENTER;       ; break;
        case CARD_ERROR:                                 type = PosTypes.PromptType.CARD_ERROR;            ; break;
        case DECLINED:                                   type = PosTypes.PromptType.DECLINED;              ; break;
        case ENTER_AMOUNT:                               type = PosTypes.PromptType.ENTER_AMOUNT;          ; break;
        case ENTER_PIN:                                  type = PosTypes.PromptType.ENTER_PIN;             ; break;
        case INCORRECT_PIN:                              type = PosTypes.PromptType.INCORRECT_PIN;         ; break;
        case INSERT_CARD:                                type = PosTypes.PromptType.INSERT_CARD;           ; break;
        case NOT_ACCEPTED:                               type = PosTypes.PromptType.NOT_ACCEPTED;          ; break;
        case PIN_OK:                                     type = PosTypes.PromptType.PIN_OK;                ; break;
        case PLEASE_WAIT:                                type = PosTypes.PromptType.PLEASE_WAIT;           ; break;
        case PROCESSING_ERROR:                           type = PosTypes.PromptType.PROCESSING_ERROR;      ; break;
        case REMOVE_CARD:                                type = PosTypes.PromptType.REMOVE_CARD;           ; break;
        case USE_CHIP_READER:                            type = PosTypes.PromptType.USE_CHIP_READER;       ; break;
        case USE_MAG_STRIPE:                             type = PosTypes.PromptType.USE_MAG_STRIPE;        ; break;
        case TRY_AGAIN:                                  type = PosTypes.PromptType.TRY_AGAIN;                   ; break;
        case REFER_TO_YOUR_PAYMENT_DEVICE:               type = PosTypes.PromptType.REFER_TO_YOUR_PAYMENT_DEVICE   ; break;
        case TRANSACTION_TERMINATED:                     type = PosTypes.PromptType.TRANSACTION_TERMINATED         ; break;
        case TRY_ANOTHER_INTERFACE:                      type = PosTypes.PromptType.TRY_ANOTHER_INTERFACE          ; break;
        case ONLINE_REQUIRED:                            type = PosTypes.PromptType.ONLINE_REQUIRED                ; break;
        case PROCESSING:                                 type = PosTypes.PromptType.PROCESSING                     ; break;
        case WELCOME:                                    type = PosTypes.PromptType.WELCOME                        ; break;
        case PRESENT_ONLY_ONE_CARD:                      type = PosTypes.PromptType.PRESENT_ONLY_ONE_CARD          ; break;
        case CAPK_LOADING_FAILED:                        type = PosTypes.PromptType.CAPK_LOADING_FAILED            ; break;
        case LAST_PIN_TRY:                               type = PosTypes.PromptType.LAST_PIN_TRY                   ; break;
        case INSERT_OR_TAP_CARD:                         type = PosTypes.PromptType.INSERT_OR_TAP_CARD             ; break;
        case SELECT_ACCOUNT:                             type = PosTypes.PromptType.SELECT_ACCOUNT                 ; break;
        case APPROVED_PLEASE_SIGN:                       type = PosTypes.PromptType.APPROVED_PLEASE_SIGN           ; break;
        case TAP_CARD_AGAIN:                             type = PosTypes.PromptType.TAP_CARD_AGAIN                 ; break;
        case AUTHORISING:                                type = PosTypes.PromptType.AUTHORISING                    ; break;
        case INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD:   type = PosTypes.PromptType.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD; break;
        case INSERT_OR_SWIPE_CARD:                       type = PosTypes.PromptType.INSERT_OR_SWIPE_CARD           ; break;
        case MULTIPLE_CARDS_DETECTED:                    type = PosTypes.PromptType.MULTIPLE_CARDS_DETECTED;break;

        // A message missing from this table returns without any notification, so a new SDK message
        // shows no prompt until a case is added here.
        default: return;
        }

        listener.notifyPrompt(type);
    }

    /**
     * A refused cancel is reported as a failed request, while a cancel that succeeds goes through
     * onCancelled instead.
     */
    @Override public final void onCancelRefused() {
        listener.notifyRequestFailed();
    }

    @Override public final void onRequestOnlineProcess(String onlineRequest) {
        listener.notifyOnlineRequest(onlineRequest);
    }

    /**
     * The PIN entry source is ignored, and the controller only hears that it should wait.
     */
    @Override public final void onRequestPinEntry(PaymentHandler.PinEntrySource source) {
        listener.notifyAwaitCard();
    }

    @Override public final void onProgress(int progress, boolean verified) {
    }

    /**
     * The cast needs the SDK to pass an ArrayList at run time. Any other List implementation
     * throws ClassCastException before the labels reach the listener.
     */
    @Override public final void onRequestSelectApplication(List<String> labels) {
        listener.notifyLabels((ArrayList<String>) labels);
    }

    /**
     * When the SDK asks for an amount, the controller resets its transaction rather than receiving
     * an amount request.
     */
    @Override public final void onRequestSetAmount() {
        listener.resetTransaction();
    }

    @Override public final void onCancelled() {
        listener.notifyRequestCancelled();
    }

    @Override public final void onReturnRawData(String data) {
        listener.notifyDataString(data);
    }

    /**
     * Reversal tables are dropped here, while the string form of reversal data is forwarded by
     * onReturnReversalData.
     */
    @Override public final void onReturnReversalTable(Hashtable<String, String> reversalData) {
    }

    @Override public final void onRequestFinalConfirm(boolean confirmed) {
    }

    @Override public final void onReturnApduResult(boolean success, Hashtable<String, String> apdu) {
        // Both keys must be present: a missing "apduLength" makes parseInt throw
        // NumberFormatException, and a null apdu throws NullPointerException, before the
        // listener is reached.
        listener.notifyStatus(success, apdu.get("apdu"), Integer.parseInt(apdu.get("apduLength")));
    }

    @Override public final void onReturnBatchData(String batchData) {
        listener.notifyBatchData(batchData);
    }

    @Override public final void onBooleanResult(boolean result) {
        listener.notifyBoolean(result);
    }

    /**
     * Uses the same EventConverter.fromDeviceEvent conversion as the list variant below, so single
     * and listed applications reach the controller in the same form.
     */
    @Override public final void onReturnApplication(DeviceEvent entry) {
        listener.notifyCardApp(EventConverter.fromDeviceEvent(entry));
    }

    /**
     * Builds a new list of the same size and order as the input. An empty input still notifies the
     * controller, with an empty list, and a null input throws on size().
     */
    @Override public final void onReturnEntryList(List<DeviceEvent> entries) {
        List<DataParser> codes = new ArrayList<DataParser>();
        for (int i = 0; i < entries.size(); i++) {
            codes.add(EventConverter.fromDeviceEvent(entries.get(i)));
        }
        listener.notifyCardAppList(codes);
    }

    @Override public final void onReturnStatus(String data) {
        listener.notifyText(data);
    }

    /**
     * Stays null unless a listed card type matches, and null is what suppresses the notification.
     * NO_CARD is renamed to EventCode.NONE, and the other cases keep their names.
     */
    @Override public final void onReturnCheckCardResult(PaymentHandler.CardType cardType, Hashtable<String, String> decodeData) {
        PosTypes.EventCode code = null;
        switch (cardType) {
            case NO_CARD:           code = PosTypes.EventCode.NONE                ; break;
            case ICC:               code = PosTypes.EventCode.ICC                 ; break;
            case NOT_ICC:           code = PosTypes.EventCode.NOT_ICC             ; break;
            case BAD_SWIPE:         code = PosTypes.EventCode.BAD_SWIPE           ; break;
            case MCR:               code = PosTypes.EventCode.MCR                 ; break;
            case MAG_HEAD_FAIL:     code = PosTypes.EventCode.MAG_HEAD_FAIL       ; break;
            case TAP_CARD_DETECTED: code = PosTypes.EventCode.TAP_CARD_DETECTED   ; break;
            default:
        }
        if (code != null) {
            // The SDK's decode table is forwarded as received, keyed by the SDK's own field names.
            listener.notifyEventWithTags(code, decodeData);
        }
    }

    @Override public final void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
        listener.notifyResultTags(deviceInfo);
    }

    @Override public final void onPowerResult(boolean success) {
    }

    /**
     * The result callbacks from here on hand their arguments to the listener unchanged, with no
     * translation or checks.
     */
    @Override public final void onResultData(boolean success, String data) {
        listener.notifyMessageFlag(success, data);
    }

    @Override public final void onReturnCardData(boolean hasPan, String tlv) {
        listener.notifyMaskedPan(hasPan, tlv);
    }

    @Override public final void onReturnPan(String maskedPan) {
        listener.notifyMaskedData(maskedPan);
    }

    @Override public final void onReturnOtherList(String[] list) {
        listener.notifyStrings(list);
    }

    @Override public final void onReturnVersion(String version) {
        listener.notifyMessage(version);
    }

    @Override public final void onReturnKsn(Hashtable<String, String> ksn) {
        // The KSN table is passed through as received.
        listener.notifyTagData(ksn);
    }

    @Override public final void onReturnNameList(String[] names) {
        listener.notifyStringsAlt(names);
    }

    @Override public final void onReturnCardPan(PaymentHandler.CardType cardType, String pan) {
    }

    @Override public final void onStateResult(boolean state) {
    }

    @Override
    public final void onReturnEncryptResult(boolean success, Hashtable<String, String> result) {
        listener.notifyBooleanTags(success, result);
    }

    @Override public final void onReturnTags(Hashtable<String, String> tags) {
        listener.notifyTags(tags);
    }

    @Override public final void onReturnAmount(Hashtable<String, String> amount) {
        listener.notifyDataTags(amount);
    }

    @Override public final void onReturnPhoneNumber(PaymentHandler.PhoneEntryStatus status, String phone) {
    }

    @Override public final void onReturnPinResult(PaymentHandler.PinResult result, Hashtable<String, String> pinData) {
    }

    @Override public final void onToggleResult(boolean result) {
        listener.notifyToggle(result);
    }

    /**
     * Like the APDU handler, this needs an "atrLength" value that parses as an int, or
     * NumberFormatException stops the call. A missing "ksn" or "atr" key only yields null from
     * Hashtable.get.
     */
    @Override public final void onReturnAtr(boolean success, Hashtable<String, String> atrDict) {
        String atr = atrDict.get("atr");
        int atrLength = Integer.parseInt(atrDict.get("atrLength"));
        String ksn = atrDict.get("ksn");
        // The listener takes ksn before atr, which is the reverse of the order in which they are
        // read.
        listener.notifyPromptDetail(success, ksn, atr, atrLength);
    }

    @Override
    public final void onPrintResult(PaymentHandler.PrintStatus status) {
    }

    @Override public final void onReturnReversalData(String reversalData) {
        listener.notifyReversalData(reversalData);
    }

    /**
     * Each listed outcome maps to the CardData constant of the same name. For example,
     * CARD_BLOCKED becomes CardData.CARD_BLOCKED, which is sent to notifyCardData.
     */
    @Override public final void onTransactionResult(PaymentHandler.TransactionOutcome outcome) {
        PosTypes.CardData cardData;

        switch (outcome) {
        case APPROVED:                  cardData = PosTypes.CardData.APPROVED; break;
        case TERMINATED:                cardData = PosTypes.CardData.TERMINATED; break;
        case DECLINED:                  cardData = PosTypes.CardData.DECLINED; break;
        case CANCEL:                    cardData = PosTypes.CardData.CANCEL; break;
        case CAPK_FAIL:                 cardData = PosTypes.CardData.CAPK_FAIL; break;
        case NOT_ICC:                   cardData = PosTypes.CardData.NOT_ICC; break;
        case CARD_BLOCKED:              cardData = PosTypes.CardData.CARD_BLOCKED; break;
        case DEVICE_ERROR:              cardData = PosTypes.CardData.DEVICE_ERROR; break;
        case CARD_NOT_SUPPORTED:        cardData = PosTypes.CardData.CARD_NOT_SUPPORTED; break;
        case MISSING_MANDATORY_DATA:    cardData = PosTypes.CardData.MISSING_MANDATORY_DATA; break;
        case NO_EMV_APPS:               cardData = PosTypes.CardData.NO_EMV_APPS; break;
        case INVALID_ICC_DATA:          cardData = PosTypes.CardData.INVALID_ICC_DATA; break;
        case CONDITION_NOT_SATISFIED:   cardData = PosTypes.CardData.CONDITION_NOT_SATISFIED; break;
        case APPLICATION_BLOCKED:       cardData = PosTypes.CardData.APPLICATION_BLOCKED; break;
        case ICC_CARD_REMOVED:          cardData = PosTypes.CardData.ICC_CARD_REMOVED; break;
        case NOT_ACCEPTED:              cardData = PosTypes.CardData.DECLINED; return;
        // Outcomes not listed above return without telling the controller anything.
        default: return;
        }

        // A fresh, empty tag table goes with every outcome, so the listener gets no
        // outcome-specific tags from this path.
        listener.notifyCardData(cardData, new Hashtable<String,String>());
    }

    @Override public final void onModeResult(boolean success) {
        listener.notifyFlag(success);
    }

    /**
     * The key exchange responses are keyed by Integer rather than String and are passed through
     * unchanged.
     */
    @Override public final void onKeyExchangeResult(Hashtable<Integer, String> responses) {
        listener.notifyResponses(responses);
    }

    @Override public final void onReturnKeyExchangeData(String response) {
        listener.notifyOnlineResult(response);
    }

    @Override public final void onPingReceived() {
    }

    @Override public final void onPrintEnd() {
    }

    /**
     * Only LOW and CRITICALLY_LOW are translated. Any other level falls out of the switch with no
     * notification.
     */
    @Override public final void onBatteryLow(PaymentHandler.BatteryLevel level) {
        switch (level)
        {
        case LOW: listener.notifyBattery(PosTypes.BatteryLevel.LOW); break;
        case CRITICALLY_LOW: listener.notifyBattery(PosTypes.BatteryLevel.CRITICALLY_LOW); break;
        }
    }

    @Override public final void onNoDeviceDetected() {
        listener.notifyDeviceNotConnected();
    }

    @Override public final void onDevicePlugged() {
        // Neither plug event reaches the controller, and the flag is the only record of it.
        finished = true;
    }

    @Override public final void onDeviceUnplugged() {
        finished = true;
    }

    /**
     * Most SDK error codes keep their name in PosTypes, but two are folded together:
     * CMD_NOT_SUPPORT is reported as CMD_NOT_AVAILABLE, and WAITING_FOR_DEVICE as DEVICE_BUSY.
     * Codes with no case fall through and are not reported.
     */
    @Override public final void onError(PaymentHandler.ErrorCode code, String message) {
        switch (code)
        {
        case CMD_NOT_AVAILABLE:          listener.onError(PosTypes.ErrorCode.CMD_NOT_AVAILABLE, message); break;
        case CMD_NOT_SUPPORT:            listener.onError(PosTypes.ErrorCode.CMD_NOT_AVAILABLE, message); break;
        case COMM_ERROR:                 listener.onError(PosTypes.ErrorCode.COMM_ERROR, message); break;
        case CRC_ERROR:                  listener.onError(PosTypes.ErrorCode.CRC_ERROR, message); break;
        case DEVICE_BUSY:                listener.onError(PosTypes.ErrorCode.DEVICE_BUSY, message); break;
        case INPUT_INVALID:              listener.onError(PosTypes.ErrorCode.INPUT_INVALID, message); break;
        case TIMEOUT:                    listener.onError(PosTypes.ErrorCode.TIMEOUT, message); break;
        case UNKNOWN:                    listener.onError(PosTypes.ErrorCode.UNKNOWN, message); break;
        case VOLUME_WARNING_NOT_ACCEPTED:listener.onError(PosTypes.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED, message); break;
        case WAITING_FOR_DEVICE:         listener.onError(PosTypes.ErrorCode.DEVICE_BUSY, message); break;
        // The static sdkMode flag is cleared before the listener is told, so code running inside
        // onError already sees false. Because the field is static, the change affects every
        // DeviceController, not just this listener.
        case FAIL_TO_START_AUDIO:        DeviceController.sdkMode = false; listener.onError(PosTypes.ErrorCode.FAIL_TO_START_AUDIO, message); break;
        }
    }

    /**
     * Free-text notices from the SDK are dropped, unlike onReturnStatus, whose text is forwarded.
     */
    @Override public final void onNotice(String text) {
    }
}
