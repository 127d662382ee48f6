package com.cytalin.face.livenessdetectionviewsdk.event_interface;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.LivenessStatusListenerIf;
import com.cytalin.face.livenessdetectorsdk.prestartvalidator.PrestartEventListenerIf;

/**
 * What a verification screen hears from its VerificationController: whether it could start, then
 * the prestart and liveness events.
 */
public interface ViewUpdateEventHandlerIf extends LivenessStatusListenerIf, PrestartEventListenerIf {

    /**
     * Posted once both detectors started; otherwise onInitializeFail comes instead, carrying the
     * first failure.
     */
    void onInitializeSucc();

    void onInitializeFail(Throwable e);
}
