/*
 * Holds camera frames in a bounded blocking deque between a producer calling put and a consumer
 * calling take. put numbers every incoming frame and thins the stream as the deque fills, so a
 * slow consumer gets fewer frames instead of blocking the producer. take waits at most 200 ms, and
 * clearBuffer empties the deque.
 */
package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

import com.cytalin.libcommon.utility.LogUtil;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class FrameBuffer {
  private static final String TAG = "FrameBuffer";

  private LinkedBlockingDeque<FrameData> mBuffer;
  private long mRejectUntil = System.currentTimeMillis();
  private int mBufferCapacity;
  /**
   * Counts every put call, accepted or not; shouldPushToBuffer uses it to keep only every second
   * or third frame under load.
   */
  private Long mSequenceId = 0L;

  private Object mMutex = new Object();

  public FrameBuffer(int capacity) {
    mBuffer = new LinkedBlockingDeque<FrameData>(capacity);
    mBufferCapacity = capacity;
  }

  public boolean put(FrameData frameData) {
    if (null == mBuffer) {
      return false;
    }
    try {
      mSequenceId++;
      boolean push = shouldPushToBuffer(mSequenceId);
      boolean reject = shouldCooldownReject();
      if (push && !reject) {
        // offer never blocks; it returns false when the deque already holds capacity frames.
        return mBuffer.offer(frameData);
      } else {
        return false;
      }

    } catch (NullPointerException e) {
      LogUtil.e(TAG, "buffer put:", e);
    }
    return false;
  }

  public FrameData take() throws InterruptedException {
    if (null == mBuffer) {
      return null;
    }
    try {
      // Returns null after 200 ms with no frame, so a caller's loop can check for interruption
      // between waits.
      FrameData frameData = mBuffer.poll(200, TimeUnit.MILLISECONDS);
      if (frameData != null) {
        return frameData;
      } else {
        return null;
      }
    } catch (NullPointerException e) {
      LogUtil.e(TAG, "buffer take: ", e);
    }
    return null;
  }

  /**
   * Clear Buffer.
   */
  public void clearBuffer() {
    if (mBuffer != null) {
      synchronized (mMutex) {
        try {
          mBuffer.clear();
        } catch (NullPointerException e) {
          return;
        }
      }
    }
  }

  /**
   * Should Accept the incoming package in cooldown period.
   *
   * @return True for reject, False for accept.
   */
  private boolean shouldCooldownReject() {
    long nowMS = System.currentTimeMillis();
    if (nowMS < mRejectUntil) {
      return true;
    }
    return false;
  }

  private boolean shouldPushToBuffer(long sequenceID) {
    // Fraction of capacity in use. With capacity 10 and 6 frames queued, load is 0.6 and divider
    // is 2, so only even sequence ids are kept; with 8 queued, load is 0.8 and only every third id
    // passes.
    float load = (float) mBuffer.size() / mBufferCapacity;
    int divider = 1;
    if (load < 0.5) {
      return true;
    } else if (load >= 0.5 && load < 0.8) {
      divider = 2;
    } else if (load >= 0.8) {
      divider = 3;
    } else if (load >= 0.9) {
      divider = 4;
    } else {
      divider = 100000;
    }
    if (sequenceID % divider == 0) {
      return true;
    }
    return false;
  }
}
