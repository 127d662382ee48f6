package com.cytalin.face.idcardcaptorsdk.captor;

/**
 * Events of an ID-card capture, delivered on the captor's handler.
 */
public interface IDCardCaptureEventHandlerIf {

    /** A frame was checked and not taken; status says why (see IDCardCaptor). */
    void onFrameResult(int status);

    /** The card was captured; no frame is checked after this. */
    void onIDCardCaptured(CapturedIDCardImage image);
}
