/*
 * Runs card capture on its own thread: run() pulls frames from the captor's FrameBuffer, and
 * doDetectionImpl sends each one to the native AppendFrame and posts the result to the listener
 * through the captor's Handler. After the first status 0, the best frame is fetched, turned into
 * JPEG bytes and reported once, and later frames are dropped. Interrupting the thread ends the
 * loop and clears its references.
 */
package com.cytalin.face.idcardcaptorsdk.captor;

import android.os.Handler;
import android.util.Log;

import com.cytalin.face.idcardcaptorsdk.captor.datatype.FrameBuffer;
import com.cytalin.face.idcardcaptorsdk.captor.datatype.FrameData;
import com.cytalin.face.idcardcaptorsdk.nativecode.session_manager.CardCaptureBestFrameForJava;
import com.cytalin.face.idcardcaptorsdk.nativecode.session_manager.IDCardCaptorAndroidWrapper;
import com.cytalin.libcommon.utility.ImageUtil;

// ----------------------------------------------------
// 证件抓拍的worker线程：从buffer里取出帧，依次送给算子处理，
// 通过回调告诉调用者每一帧的结果；抓拍成功后不再给算子传送图片。
// ----------------------------------------------------
public class IDCardCaptorWorker extends Thread {

    // 类的名称，用于log输出
    public static final String TAG = IDCardCaptorWorker.class.getSimpleName();

    // 负责从buffer区取得数据的接口
    private FrameBuffer mFrameBuffer;

    // 算子请求类的对象，调用这个对象的AppendFrame来获取当前帧的检测结果
    private IDCardCaptorAndroidWrapper mCaptorSync;

    // 回调函数的运行的handler
    private Handler mEventListenerHandler;

    // 用户定义的回调函数
    private IDCardCaptureEventHandlerIf mEventListener;

    // flag to tell the worker to continue detection or not
    private boolean mContinue;

    /**
     * constructor
     *
     * @param captor IDCardCaptor对象
     */
    public IDCardCaptorWorker(IDCardCaptor captor) {
        setName(TAG);
        this.mCaptorSync = captor.getCaptorSync();
        this.mEventListenerHandler = captor.getHandler();
        this.mEventListener = captor.getEventHandler();
        this.mFrameBuffer = captor.getFrameBuffer();
        // Cleared by the first successful capture and never set back, so one worker reports at
        // most one captured image.
        this.mContinue = true;// first time initialize to true
    }

    /**
     * overrides Thread.run()
     *
     */
    @Override
    public void run() {
        // take() waits at most 200 ms and may return null, so the loop re-checks isInterrupted()
        // about that often even when no frames arrive.
        while (mFrameBuffer != null && !isInterrupted()) {
            try {
                FrameData imageData;
                try {
                    imageData = mFrameBuffer.take();
                } catch (InterruptedException e) {
                    break;
                }
                // Frames are skipped until the shared FrameData.sImageConfigForVerify is set,
                // because every native call here passes it along with the frame bytes.
                if (FrameData.sImageConfigForVerify != null && imageData != null) {
                    doDetectionImpl(imageData);
                }
            } catch (Exception e) {

                Log.e(TAG, "Unexpected Exception at LivenessDetectorWorker::run", e);

            }

        }
        mEventListenerHandler = null;
        mEventListener = null;
        mFrameBuffer = null;
        mCaptorSync = null;
    }

    private void doDetectionImpl(FrameData imageData) {

        // 已经抓拍成功后，不再处理后续的帧
        if (!mContinue) {
            return;
        }

        // Passes 100 as quality and false for savePic; status 0 is treated as a capture and any
        // other value as a per-frame result for the listener.
        final int status = mCaptorSync.AppendFrame(
                imageData.data,
                FrameData.sImageConfigForVerify,
                imageData.frameId,
                imageData.capturedTime,
                100,
                false);

        if (status == 0) {
            // 抓拍到了照片

            // 第一次抓拍到了照片，之后的帧不再送给算子
            mContinue = false;

            // get best frame
            CardCaptureBestFrameForJava bestFrameForJava = mCaptorSync.GetBestFrame();

            int width = bestFrameForJava.getWidth();
            int height = bestFrameForJava.getHeight();

            int[] pixels = bestFrameForJava.getImage();

            byte[] frameImage = ImageUtil.convertARGBDataToJpegByteArray(pixels, width, height, 70);

            // freePixels is called only after the JPEG bytes have been built from the pixel array
            // returned by getImage.
            bestFrameForJava.freePixels();

            final CapturedIDCardImage capturedIDCardImage = new CapturedIDCardImage(frameImage);

            // Listener calls run on the Handler's thread, and the null check covers a listener
            // that run() cleared when it ended.
            mEventListenerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mEventListener != null) {
                        mEventListener.onIDCardCaptured(capturedIDCardImage);
                    }
                }
            });

        } else {
            mEventListenerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mEventListener != null) {
                        mEventListener.onFrameResult(status);
                    }
                }
            });

        }
    }
}
