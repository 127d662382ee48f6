package com.cytalin.face.idcardcaptorsdk.captor.datatype;

import com.cytalin.face.idcardcaptorsdk.nativecode.session_manager.ImageForVerifyConf;

/**
 * One camera frame queued for the ID-card captor.
 */
public class FrameData {
    /** How the captor reads the frames: their size, rotation and the card's area. */
    public static ImageForVerifyConf sImageConfigForVerify;

    /** NV21 pixels. */
    public byte[] data;
    /**
     * Numbered from 1 by IDCardCaptor.doDetection, one per queued frame.
     */
    public int frameId;
    /**
     * Milliseconds of SystemClock.elapsedRealtime when queued.
     */
    public long capturedTime;

    public FrameData(byte[] data, int frameId, long capturedTime) {
        this.data = data;
        this.frameId = frameId;
        this.capturedTime = capturedTime;
    }
}
