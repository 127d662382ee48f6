package com.cytalin.face.livenessdetectorsdk.prestartvalidator.datatype;

/**
 * The state of the prestart session after one frame.
 */
public class PrestartDetectionFrame {
    public final int actionState;
    public final int sessionState;

    /**
     * Both values come unchanged from the liveness session's frame event.
     */
    public PrestartDetectionFrame(int actionState, int sessionState) {
        this.actionState = actionState;
        this.sessionState = sessionState;
    }
}
