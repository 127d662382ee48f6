/*
 * Contract for a check run on camera frames before detection starts. init supplies an Activity, a
 * background Handler, a listener and detection settings, doDetection takes one raw frame with its
 * size, and uninit releases it; each may throw.
 */
package com.cytalin.face.livenessdetectorsdk.prestartvalidator;

import android.app.Activity;
import android.os.Handler;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.ImageProcessParameter;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectorConfig;

public interface PrestartValidatorIf {
    public void init(Activity activity,
                     Handler backgroundHandler,
                     PrestartEventListenerIf prestartEventListenerIf,
                     ImageProcessParameter parameter,
                     LivenessDetectorConfig config) throws Exception;
    
    /**
     * Receives one frame as raw bytes plus its width and height; how the boolean result is decided
     * is left to each implementation.
     */
    public boolean doDetection(byte[] pixels, int imageWidth, int imageHeight) 
            throws Exception;
    
    public void uninit() throws Exception;

}
