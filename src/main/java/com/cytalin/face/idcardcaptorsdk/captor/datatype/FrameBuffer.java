/*
 * Bounded queue between the camera side and the processing thread: put() offers a frame without
 * blocking, and take() polls with a 200 ms timeout. As the queue fills, put() thins the input,
 * keeping only every 2nd, 3rd or 4th frame by a running sequence number. It also rejects frames
 * offered before mRejectUntil.
 */
package com.cytalin.face.idcardcaptorsdk.captor.datatype;

import com.cytalin.libcommon.utility.LogUtil;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

// ------------------------------------------------------------------------
// FrameBuffer提供了一个帧缓冲池: 采集端把图像送入缓冲池, 处理线程从中取出图像进行处理,
// 从而实现了采集和处理的分离.
// ------------------------------------------------------------------------

public class FrameBuffer {
    // FrameBuffer的模块名称
    private static final String TAG = "FrameBuffer";

    ////////////////
    //  数据成员  //
    ////////////////
    // 缓存帧信息的接口
    private LinkedBlockingDeque<FrameData> mBuffer;
    // 用于提供缓冲池剩余空间信息
    private int mBufferCapacity;
    // 锁
    private Object mMutex;

    // 在这个时间点之前送入的帧都会被拒绝
    private long mRejectUntil;
    // used to filter out/slow down the input of frames
    private Long mSequenceId;

    //////////////
    //  方法    //
    //////////////

    /**
     * constructor
     *
     * @param capacity FrameBuffer的最大容量
     */
    public FrameBuffer(int capacity) {
        mRejectUntil = System.currentTimeMillis();
        mSequenceId = 0L;
        mMutex = new Object();

        // 初始化Buffer, 将capacity作为deque的capacity.
        mBuffer = new LinkedBlockingDeque<FrameData>(capacity);
        // LinkedBlockingDeque rejects a capacity of zero or less with IllegalArgumentException, so
        // capacity must be positive; mBufferCapacity keeps it for the fill ratio.
        mBufferCapacity = capacity;
    }

    /**
     * 提供帧信息打包的接口
     *
     * @param imageData 打包所得帧数据
     * @return 分装成功与否的标志符, 缓存池已满或帧被过滤时失败
     */
    public boolean put(FrameData imageData) {
        boolean offered;
        if (mBuffer == null) {
            return false;
        }
        try {
            // The sequence number grows on every call, including frames that end up rejected, so
            // the every-Nth choice follows the count of put() calls, not of stored frames.
            mSequenceId = mSequenceId + 1;
            boolean shouldAdd = shouldPushToBuffer(mSequenceId);
            boolean shouldFilter = shouldCooldownReject();
            // offer() returns false instead of blocking when the deque is full, so the camera side
            // is never held up.
            offered = shouldAdd && !shouldFilter ? mBuffer.offer(imageData) : false;
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "buffer put:", e);
            offered = false;
        }
        return offered;
    }

    private boolean shouldCooldownReject() {
        boolean shouldFilter;
        long nowTimeInMillis = System.currentTimeMillis();
        shouldFilter = nowTimeInMillis < mRejectUntil;
        return shouldFilter;
    }

    /**
     * 提供帧信息取出的接口
     *
     * @return 由接口取出的帧信息, 如果200毫秒内没有帧信息则返回null
     * @throws InterruptedException
     */
    public FrameData take() throws InterruptedException {
        FrameData frameData;
        if (mBuffer == null) {
            return null;
        }

        try {
            // poll returns null after 200 ms with no frame, so the caller can loop back and check
            // for interruption; an interrupt while waiting throws InterruptedException to the
            // caller.
            frameData = mBuffer.poll(200L, TimeUnit.MILLISECONDS);
            if (frameData == null) return null;
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "buffer take: ", e);
            frameData = null;
        }
        return frameData;
    }

    /**
     * 清除FrameBuffer
     */
    public void clearBuffer() {
        if (mBuffer != null) {
            synchronized (mMutex) {
                try {
                    mBuffer.clear();
                } catch (NullPointerException e) {
                    //no op
                }
            }
        }
    }

    private boolean shouldPushToBuffer(long sequenceId) {
        // Example with capacity 10: 4 queued gives 0.4, so every frame passes; 6 queued gives 0.6,
        // so only even sequence ids pass (7 dropped, 8 kept); 9 queued gives 0.9, so only
        // multiples of 4 pass.
        float percentageFull = (float) mBuffer.size() / mBufferCapacity;
        int forwardEvery = 100000;
        if (percentageFull < 0.5) {
            // forward all
            return true;
        }
        if (percentageFull >= 0.5 && percentageFull < 0.8) {
            // forward every 2nd frame
            forwardEvery = 2;
        } else if (percentageFull >= 0.8 && percentageFull < 0.9) {
            // forward every 3rd frame
            forwardEvery = 3;
        } else if (percentageFull >= 0.9) {
            // forward every 4th frame
            forwardEvery = 4;
        }
        return sequenceId % forwardEvery == 0;
    }


}
