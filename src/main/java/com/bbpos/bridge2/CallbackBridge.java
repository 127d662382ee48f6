package com.bbpos.bridge2;

import com.bbpos.bridge.DeviceEvent;
import com.bbpos.bridge.PaymentHandler;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Adapter that receives every PaymentHandler.Callback event and forwards the ones it handles to a
 * single DeviceController; callbacks with an empty body are dropped on purpose and produce no
 * notification.
 */
final class CallbackBridge implements PaymentHandler.Callback
{
    /**
     * Set by q() and r() and never cleared in this class; the callback only ever moves it from
     * false to true.
     */
    protected boolean finished = false;

    private DeviceController listener;

    protected CallbackBridge(DeviceController listener)
    {
        this.listener = listener;
    }

    @Override public final void a() {
    }

    @Override public final void b() {
    }

    @Override public final void c() {
    }

    @Override public final void d() {
    }

    @Override public final void e() {
    }

    @Override public final void a(PaymentHandler.CardEntryMode mode) {
        listener.notifyEventCode(EventConverter.fromEntryMode(mode));
    }

    @Override public final void f() {
    }

    @Override public final void g() {
        listener.notifyFinished();
    }

    @Override public final void h() {
        listener.notifyReady();
    }

    @Override public final void i() {
        listener.notifyStopped();
    }

    @Override public final void j() {
        listener.notifyCallbackE();
    }

    @Override public final void a(int state) {
    }

    @Override public final void a(PaymentHandler.DisplayMessage message) {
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

        // Messages with no matching prompt type return early, so the listener is never called with
        // an unset type.
        default: return;
        }

        listener.notifyPrompt(type);
    }

    @Override public final void k() {
        listener.notifyCallbackH();
    }

    @Override public final void a(String onlineRequest) {
        listener.notifyOnlineRequest(onlineRequest);
    }

    @Override public final void a(PaymentHandler.PinEntrySource source) {
        // The pin entry source is not inspected; every value leads to the same await-card
        // notification.
        listener.notifyAwaitCard();
    }

    @Override public final void a(int retry, boolean needToDisplayPinRetry) {
    }

    @Override public final void a(List<String> labels) {
        // The cast assumes the caller always supplies an ArrayList; any other List implementation
        // throws ClassCastException here.
        listener.notifyLabels((ArrayList<String>) labels);
    }

    @Override public final void l() {
        // This callback resets the controller's transaction state instead of sending a
        // notification.
        listener.resetTransaction();
    }

    @Override public final void m() {
        listener.notifyCallbackD();
    }

    @Override public final void b(String batch) {
        listener.notifyCallbackB(batch);
    }

    @Override public final void a(Hashtable<String, String> reversalData) {
    }

    @Override public final void a(boolean isPinCanceled) {
    }

    @Override public final void a(boolean givenPin, Hashtable<String, String> decodeData) {
        // Both keys must be present: a missing "apduLength" makes parseInt throw
        // NumberFormatException, and a null decodeData throws NullPointerException, before the
        // listener is reached.
        listener.notifyStatus(givenPin, decodeData.get("apdu"), Integer.parseInt(decodeData.get("apduLength")));
    }

    @Override public final void c(String batchData) {
        listener.notifyBatchData(batchData);
    }

    @Override public final void b(boolean result) {
        listener.notifyBoolean(result);
    }

    @Override public final void a(DeviceEvent eventCode) {
        listener.notifyEventCode(EventConverter.fromDeviceEvent(eventCode));
    }

    @Override public final void b(List<DeviceEvent> eventCodes) {
        // Converts each device event in list order so the listener receives codes in the same
        // order they arrived.
        List<DataParser> codes = new ArrayList<DataParser>();
        for (int i = 0; i < eventCodes.size(); i++) {
            codes.add(EventConverter.fromDeviceEvent(eventCodes.get(i)));
        }
        listener.notifyList(codes);
    }

    @Override public final void d(String data) {
        listener.notifyText(data);
    }

    @Override public final void a(PaymentHandler.CardType cardType, Hashtable<String, String> decodeData) {
        PosTypes.EventCode code = null;
        switch (cardType) {
            case NO_CARD:           code = PosTypes.EventCode.NONE                ; break;
            case ICC:               code = PosTypes.EventCode.ICC                 ; break;
            case NOT_ICC:           code = PosTypes.EventCode.NOT_ICC             ; break;
            case BAD_SWIPE:         code = PosTypes.EventCode.BAD_SWIPE           ; break;
            case MCR:               code = PosTypes.EventCode.MCR                 ; break;
            case MAG_HEAD_FAIL:     code = PosTypes.EventCode.MAG_HEAD_FAIL       ; break;
            case TAP_CARD_DETECTED: code = PosTypes.EventCode.TAP_CARD_DETECTED   ; break;
            // Card types not listed leave code null, and the null check below then drops the event
            // along with its decode data.
            default:
        }
        if (code != null) {
            listener.notifyEventWithTags(code, decodeData);
        }
    }

    @Override public final void b(Hashtable<String, String> decodeData) {
        listener.notifyResultTags(decodeData);
    }

    @Override public final void c(boolean hasCapwave) {
    }

    @Override public final void a(boolean isDUKPT, String pin) {
        listener.notifyMessageFlag(isDUKPT, pin);
    }

    @Override public final void b(boolean isDUKPT, String pan) {
        listener.notifyMaskedPan(isDUKPT, pan);
    }

    @Override public final void e(String maskedData) {
        listener.notifyMaskedData(maskedData);
    }

    @Override public final void a(String[] randoms) {
        listener.notifyStrings(randoms);
    }

    @Override public final void f(String issuerScriptData) {
        listener.notifyMessage(issuerScriptData);
    }

    @Override public final void c(Hashtable<String, String> tags) {
        listener.notifyTagsAlt(tags);
    }

    @Override public final void b(String[] versions) {
        listener.notifyStringsAlt(versions);
    }

    @Override public final void a(PaymentHandler.CardType cardType, String dob) {
    }

    @Override public final void d(boolean getPhone) {
    }

    @Override
    public final void b(boolean decryptSuccess, Hashtable<String, String> initData) {
        listener.notifyBooleanTags(decryptSuccess, initData);
    }

    @Override public final void d(Hashtable<String, String> dataList) {
        listener.notifyTags(dataList);
    }

    @Override public final void e(Hashtable<String, String> dataTLV) {
        listener.notifyDataTags(dataTLV);
    }

    @Override public final void a(PaymentHandler.PhoneEntryStatus success, String phone) {
    }

    @Override public final void a(PaymentHandler.PinResult success, Hashtable<String, String> encPinData) {
    }

    @Override public final void e(boolean result) {
        listener.notifyToggle(result);
    }

    @Override public final void c(boolean isPassThrough, Hashtable<String, String> atrDict) {
        // Reads "atr", "atrLength" and "ksn" from the table; "atrLength" must hold a decimal
        // integer or parseInt throws and the listener is never called.
        String atr = atrDict.get("atr");
        int atrLength = Integer.parseInt(atrDict.get("atrLength"));
        // The "ksn" entry is passed to the listener in the slot before the ATR, so keep that
        // argument order if the listener signature changes.
        String pass = atrDict.get("ksn");
        listener.notifyPromptDetail(isPassThrough, pass, atr, atrLength);
    }

    @Override
    public final void a(PaymentHandler.PrintStatus status) {
    }

    @Override public final void g(String info) {
        listener.notifyReversalData(info);
    }

    @Override public final void a(PaymentHandler.TransactionOutcome result) {
        PosTypes.CardData cardData;

        switch (result) {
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
        // NOT_ACCEPTED assigns DECLINED but then returns, so no card-data notification is sent for
        // this outcome; changing return to break would start reporting it as DECLINED.
        case NOT_ACCEPTED:              cardData = PosTypes.CardData.DECLINED; return;
        default: return;
        }

        // Every forwarded outcome carries a new, empty table, so receivers must not expect any
        // tags here even though the parameter type allows them.
        listener.notifyCardData(cardData, new Hashtable<String,String>());
    }

    @Override public final void f(boolean requirePinDevice) {
        listener.notifyFlag(requirePinDevice);
    }

    @Override public final void f(Hashtable<Integer, String> responses) {
        listener.notifyResponses(responses);
    }

    @Override public final void h(String s) {
        listener.notifyOnlineResult(s);
    }

    @Override public final void n() {
    }

    @Override public final void o() {
    }

    @Override public final void a(PaymentHandler.BatteryLevel level) {
        // Only LOW and CRITICALLY_LOW are forwarded; every other battery level is ignored.
        switch (level)
        {
        case LOW: listener.notifyBattery(PosTypes.BatteryLevel.LOW); break;
        case CRITICALLY_LOW: listener.notifyBattery(PosTypes.BatteryLevel.CRITICALLY_LOW); break;
        }
    }

    @Override public final void p() {
        listener.notifyCallbackI();
    }

    @Override public final void q() {
        finished = true;
    }

    @Override public final void r() {
        finished = true;
    }

    @Override public final void a(PaymentHandler.ErrorCode code, String message) {
        // Error codes with no case here are dropped without any notification.
        switch (code)
        {
        case CMD_NOT_AVAILABLE:          listener.onError(PosTypes.ErrorCode.CMD_NOT_AVAILABLE, message); break;
        // CMD_NOT_SUPPORT is folded into CMD_NOT_AVAILABLE, so listeners cannot tell the two
        // apart.
        case CMD_NOT_SUPPORT:            listener.onError(PosTypes.ErrorCode.CMD_NOT_AVAILABLE, message); break;
        case COMM_ERROR:                 listener.onError(PosTypes.ErrorCode.COMM_ERROR, message); break;
        case CRC_ERROR:                  listener.onError(PosTypes.ErrorCode.CRC_ERROR, message); break;
        case DEVICE_BUSY:                listener.onError(PosTypes.ErrorCode.DEVICE_BUSY, message); break;
        case INPUT_INVALID:              listener.onError(PosTypes.ErrorCode.INPUT_INVALID, message); break;
        case TIMEOUT:                    listener.onError(PosTypes.ErrorCode.TIMEOUT, message); break;
        case UNKNOWN:                    listener.onError(PosTypes.ErrorCode.UNKNOWN, message); break;
        case VOLUME_WARNING_NOT_ACCEPTED:listener.onError(PosTypes.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED, message); break;
        // WAITING_FOR_DEVICE is reported as DEVICE_BUSY rather than as its own code.
        case WAITING_FOR_DEVICE:         listener.onError(PosTypes.ErrorCode.DEVICE_BUSY, message); break;
        // Clears the controller-wide sdkMode flag before reporting, so the listener already sees
        // the cleared flag when it handles this error.
        case FAIL_TO_START_AUDIO:        DeviceController.sdkMode = false; listener.onError(PosTypes.ErrorCode.FAIL_TO_START_AUDIO, message); break;
        }
    }

    @Override public final void i(String s) {
    }
}
