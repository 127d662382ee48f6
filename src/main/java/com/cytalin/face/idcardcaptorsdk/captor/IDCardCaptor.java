package com.cytalin.face.idcardcaptorsdk.captor;

import android.os.Handler;
import android.os.SystemClock;

import com.cytalin.face.idcardcaptorsdk.captor.datatype.FrameBuffer;
import com.cytalin.face.idcardcaptorsdk.captor.datatype.FrameData;
import com.cytalin.face.idcardcaptorsdk.nativecode.session_manager.CardTypeForJava;
import com.cytalin.face.idcardcaptorsdk.nativecode.session_manager.IDCardCaptorAndroidWrapper;
import com.cytalin.face.idcardcaptorsdk.nativecode.session_manager.ImageForVerifyConf;

/**
 * Captures one side of an ID card from camera frames. A worker thread checks each frame; a frame
 * not taken is reported with its status (1 no card in the area, 2 too dark, 3 too bright,
 * 4 blurred, 5 moving), and the first steady, sharp card is reported once as a JPEG.
 */
public class IDCardCaptor {
    /**
     * How many frames may wait in the buffer for the worker thread.
     */
    private static final int BUFFER_CAPACITY = 10;

    private Handler mHandler;
    private IDCardCaptureEventHandlerIf mEventHandler;
    private IDCardCaptorAndroidWrapper mCaptorSync;
    private FrameBuffer mFrameBuffer;
    private IDCardCaptorWorker mWorker;
    private int mPreRotationDegree;
    private int mFrameId;

    /**
     * @param handler where the events are delivered
     * @param eventHandler who hears them
     * @param back true for the card's back, false for its front
     * @param preRotationDegree the clockwise turn, in degrees, that makes a frame upright
     * @param savePath a folder for frames kept while debugging
     */
    public void init(Handler handler, IDCardCaptureEventHandlerIf eventHandler, boolean back,
                     int preRotationDegree, String savePath) throws Exception {
        mHandler = handler;
        mEventHandler = eventHandler;
        mPreRotationDegree = preRotationDegree;
        mCaptorSync = new IDCardCaptorAndroidWrapper();
        int rtn = mCaptorSync.Init(savePath, back ? CardTypeForJava.IDCARD_BACK : CardTypeForJava.IDCARD_FRONT);
        // A nonzero Init code is a failure: the native captor is deleted and no buffer or worker
        // is created.
        if (rtn != 0) {
            mCaptorSync.delete();
            throw new Exception("ID card captor failed to start: " + rtn);
        }
        mFrameBuffer = new FrameBuffer(BUFFER_CAPACITY);
        mWorker = new IDCardCaptorWorker(this);
        mWorker.start();
    }

    /** Queues an NV21 frame; false when it was dropped. */
    public boolean doDetection(byte[] nv21Data, int width, int height) {
        ImageForVerifyConf conf = FrameData.sImageConfigForVerify;
        // The config is static and shared by every captor; it is replaced only when the size or
        // rotation differs from the frame before.
        if (conf == null || conf.getWidth() != width || conf.getHeight() != height
                || conf.getPreRotationDegree() != mPreRotationDegree) {
            FrameData.sImageConfigForVerify = new ImageForVerifyConf(width, height, mPreRotationDegree);
        }
        // Frame ids count from 1 per captor; times are SystemClock.elapsedRealtime milliseconds.
        return mFrameBuffer.put(new FrameData(nv21Data, ++mFrameId, SystemClock.elapsedRealtime()));
    }

    public void uninit() throws InterruptedException {
        // The worker is stopped and joined first, so it has ended before the buffer is cleared and
        // the native captor deleted.
        if (mWorker != null) {
            mWorker.interrupt();
            mWorker.join();
            mWorker = null;
        }
        if (mFrameBuffer != null) {
            mFrameBuffer.clearBuffer();
        }
        if (mCaptorSync != null) {
            mCaptorSync.delete();
            mCaptorSync = null;
        }
    }

    public IDCardCaptorAndroidWrapper getCaptorSync() {
        return mCaptorSync;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public IDCardCaptureEventHandlerIf getEventHandler() {
        return mEventHandler;
    }

    public FrameBuffer getFrameBuffer() {
        return mFrameBuffer;
    }
}
