/*
 * Saves a single frame on a one-shot, minimum-priority thread. It passes the frame's bytes, the
 * shared FrameData.sImageConfigForVerify, the frame id and the capture time to the native
 * SaveFrame, along with a target directory path. Nothing happens when the session is null, and any
 * exception is logged rather than thrown.
 */
package com.cytalin.face.idcardcaptorsdk.captor;

import android.util.Log;

import com.cytalin.face.idcardcaptorsdk.captor.datatype.FrameData;
import com.cytalin.face.idcardcaptorsdk.nativecode.session_manager.IDCardCaptorAndroidWrapper;

public class SaveFrameWorker extends Thread {
	private static final String TAG = SaveFrameWorker.class.getSimpleName();
	
	/** session句柄 */
    private IDCardCaptorAndroidWrapper mCaptorSync;
    
    /** 帧数据 */
    private FrameData mFrameData;

    private String mDataPath;
    /**
     * constructor
     *
     * @param captorSync session句柄
     * @param frameData 视频帧数据
     */
    public SaveFrameWorker(IDCardCaptorAndroidWrapper captorSync, FrameData frameData, String SaveDirectoryPath) {
        mCaptorSync = captorSync;
        mFrameData = frameData;
        mDataPath=SaveDirectoryPath;
    }

    /**
     * overrides Thread.run()
     *
     */
    public void run() {
        if(mCaptorSync != null) {
            setPriority(Thread.MIN_PRIORITY);
            try {
            	// The log line reads sImageConfigForVerify.getPreRotationDegree(), so a null
            	// config throws here and the catch logs it; SaveFrame is then not reached.
            	Log.d(TAG,"[SAVE FRAME]================> Call Native SaveFrame with frameId#"+mFrameData.frameId+" to path: "+mDataPath+", imageConfigForVerify: "+FrameData.sImageConfigForVerify
						+", pre rotate degree:"+FrameData.sImageConfigForVerify.getPreRotationDegree());
                mCaptorSync.SaveFrame(mFrameData.data, FrameData.sImageConfigForVerify, mFrameData.frameId,mFrameData.capturedTime,mDataPath);
            } catch(Exception e) {
                Log.e(TAG, "failed to save frame, frame id: " + mFrameData.frameId, e);
            }
        }
    }
    
}
