/*
 * Stand-in for the native liveness library behind the SWIG wrappers (closed native code that
 * cannot be had here). It does simple real work on the frames it is given: inside the face box it
 * measures brightness, contrast, sharpness and movement, which give the in-action error codes, and
 * it follows the eye band against the rest of the face for the eye-close action. So a lit face
 * whose eyes close and open passes; a dark, flat or missing face does not, and the action times
 * out. The verification package is built from the frames it kept.
 */
package com.cytalin.face.livenessdetectorsdk.nativecode.session_manager;

import com.cytalin.face.nativecode.Nv21;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class liveness_session_manager_android_wrapperJNI {
  private static final int PRESTART = 50;
  private static final int PASS = 1000;
  private static final int TIME_OUT = 1003;
  private static final int SESSION_RUNNING = 1;
  private static final int SESSION_PASSED = 2;
  private static final int SESSION_TIMEOUT = 4;
  private static final int GRID = 32;

  private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
  private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

  private static long register(Object o) {
    long handle = NEXT_HANDLE.getAndIncrement();
    HANDLES.put(handle, o);
    return handle;
  }

  private static Session session(long p) {
    return (Session) HANDLES.get(p);
  }

  private static Frame frame(long p) {
    return (Frame) HANDLES.get(p);
  }

  /** A captured picture handed to the Java side. */
  private static final class Frame {
    double recQuality;
    int width;
    int height;
    int faceRectX;
    int faceRectY;
    int faceRectW;
    int faceRectH;
    int[] pixels;
  }

  /** A frame the session keeps, with the face box it was seen through. */
  private static final class Kept {
    final Nv21 image;
    final float[] box;
    final double sharpness;

    Kept(Nv21 image, float[] box, double sharpness) {
      this.image = image;
      this.box = box;
      this.sharpness = sharpness;
    }
  }

  private static final class Session {
    final List<Integer> actions = new ArrayList<>();
    int[] states = new int[0];
    long timeoutMs;
    int index;
    int sessionState;
    boolean actionChanged;
    long actionStart;
    int goodFrames;
    double baseline;
    int baselineFrames;
    boolean eyesClosed;
    int[][] previous;
    Kept best;
    Kept actionFrame;
    float fx = 0.15f;
    float fy = 0.25f;
    float fw = 0.70f;
    float fh = 0.50f;
    String lastResult = "";

    synchronized int init(String proto) {
      try {
        JSONObject json = new JSONObject(proto);
        JSONArray list = json.getJSONArray("actions");
        actions.clear();
        for (int i = 0; i < list.length(); i++) {
          actions.add(list.getInt(i));
        }
        timeoutMs = json.getLong("actionTimeoutMilliSecond");
      } catch (JSONException e) {
        return -1;
      }
      return actions.isEmpty() || timeoutMs <= 0 ? -2 : restart();
    }

    synchronized int restart() {
      states = new int[actions.size()];
      index = 0;
      sessionState = SESSION_RUNNING;
      actionStart = -1;
      best = null;
      actionFrame = null;
      previous = null;
      startAction();
      return 0;
    }

    private void startAction() {
      goodFrames = 0;
      baseline = 0;
      baselineFrames = 0;
      eyesClosed = false;
    }

    synchronized String append(byte[] raw, ImageForVerifyConf conf, long time) {
      int rtn = 0;
      int error = 3;
      actionChanged = false;
      Nv21 image = conf == null ? null
          : new Nv21(raw, conf.getWidth(), conf.getHeight(), conf.getPreRotationDegree(), conf.isMirror());
      if (sessionState == SESSION_RUNNING) {
        if (actionStart < 0) {
          actionStart = time;
        }
        if (image == null || !image.complete()) {
          rtn = -1;
        } else {
          error = look(image);
        }
        if (states[index] != PASS && time - actionStart > timeoutMs) {
          states[index] = TIME_OUT;
          sessionState = SESSION_TIMEOUT;
        }
      }
      long remain = sessionState == SESSION_RUNNING ? Math.max(0, timeoutMs - (time - actionStart)) : 0;
      lastResult = result(rtn, error, remain);
      return lastResult;
    }

    /** Checks one whole frame and moves the current action on; returns its error code. */
    private int look(Nv21 image) {
      int[][] grid = image.grid(fx, fy, fw, fh, GRID, GRID);
      double mean = Nv21.mean(grid, 0, GRID);
      double moved = previous == null ? 0 : Nv21.change(grid, previous);
      previous = grid;
      int error;
      if (mean < 50) {
        error = 1;
      } else if (mean > 210) {
        error = 2;
      } else if (Nv21.deviation(grid) < 12) {
        error = 3;
      } else if (moved > 40) {
        error = 4;
      } else {
        error = 0;
      }
      if (error != 0) {
        goodFrames = 0;
        return error;
      }
      double sharpness = Nv21.sharpness(grid);
      Kept kept = new Kept(image.copy(), new float[]{fx, fy, fw, fh}, sharpness);
      if (best == null || sharpness > best.sharpness) {
        best = kept;
      }
      goodFrames++;
      boolean passed;
      if (actions.get(index) == PRESTART) {
        passed = goodFrames >= 2;
        if (passed) {
          actionFrame = kept;
        }
      } else {
        // the eye band (a quarter to nearly half way down the box) against the whole face: lids
        // are lighter than open eyes, so the band's share rises while the eyes are closed; the
        // lowest share seen is the open eyes'
        double ratio = Nv21.mean(grid, GRID / 4, GRID * 45 / 100) / mean;
        if (baselineFrames++ == 0 || ratio < baseline) {
          baseline = ratio;
        }
        if (!eyesClosed) {
          eyesClosed = ratio > baseline * 1.12;
          if (eyesClosed) {
            actionFrame = kept;
          }
          passed = false;
        } else {
          passed = ratio < baseline * 1.05;
        }
      }
      if (passed) {
        states[index] = PASS;
        if (index < actions.size() - 1) {
          index++;
          actionChanged = true;
          actionStart = -1;
          startAction();
        } else {
          sessionState = SESSION_PASSED;
        }
      }
      return 0;
    }

    private String result(int rtn, int error, long remain) {
      try {
        JSONObject json = new JSONObject();
        json.put("rtn", rtn);
        json.put("sessionState", sessionState);
        json.put("isActionChanged", actionChanged);
        json.put("currentActionIndex", index);
        json.put("remainTimeoutMilliSecond", remain);
        json.put("errorCodeOfInAction", new JSONArray().put(error));
        JSONArray types = new JSONArray();
        JSONArray results = new JSONArray();
        for (int i = 0; i < actions.size(); i++) {
          types.put(actions.get(i));
          results.put(new JSONObject().put("state", states[i]));
        }
        json.put("actionTypes", types);
        json.put("actionResults", results);
        return json.toString();
      } catch (JSONException e) {
        throw new IllegalStateException(e);
      }
    }

    synchronized long capture(Kept kept) {
      Frame f = new Frame();
      if (kept != null) {
        int[] size = new int[2];
        f.pixels = kept.image.crop(kept.box[0], kept.box[1], kept.box[2], kept.box[3], size);
        f.width = size[0];
        f.height = size[1];
        f.faceRectX = (int) (kept.box[0] * kept.image.uprightWidth());
        f.faceRectY = (int) (kept.box[1] * kept.image.uprightHeight());
        f.faceRectW = size[0];
        f.faceRectH = size[1];
        f.recQuality = kept.sharpness;
      }
      return register(f);
    }

    synchronized String pack(String packageId, String customData, String verifyList, String fanpaiList, int limit) {
      try {
        JSONObject json = new JSONObject();
        json.put("packageId", packageId);
        json.put("customData", customData);
        json.put("sessionState", sessionState);
        JSONArray results = new JSONArray();
        for (int i = 0; i < actions.size(); i++) {
          results.put(new JSONObject().put("type", actions.get(i)).put("state", states[i]));
        }
        json.put("actions", results);
        JSONArray verify = new JSONObject(verifyList).getJSONArray("jpeg_list");
        JSONArray fanpai = new JSONObject(fanpaiList).getJSONArray("jpeg_list");
        JSONArray fanpaiKept = new JSONArray();
        for (int i = 0; i < fanpai.length() && i < limit; i++) {
          fanpaiKept.put(fanpai.get(i));
        }
        json.put("verify", verify);
        json.put("fanpai", fanpaiKept);
        // the digest covers each picture's Base64 text, verify pictures first
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        for (JSONArray list : new JSONArray[]{verify, fanpaiKept}) {
          for (int i = 0; i < list.length(); i++) {
            sha.update(list.getString(i).getBytes(StandardCharsets.UTF_8));
          }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : sha.digest()) {
          hex.append(String.format("%02x", b));
        }
        json.put("sha256", hex.toString());
        return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
      } catch (Exception e) {
        return null;
      }
    }
  }

  public static long new_LivenessSessionManagerAndroidWrapper() {
    return register(new Session());
  }

  public static void delete_LivenessSessionManagerAndroidWrapper(long p) {
    HANDLES.remove(p);
  }

  public static int LivenessSessionManagerAndroidWrapper_Init(long p, LivenessSessionManagerAndroidWrapper s, String livenessProtoString) {
    return session(p).init(livenessProtoString);
  }

  public static int LivenessSessionManagerAndroidWrapper_RestartSession(long p, LivenessSessionManagerAndroidWrapper s) {
    return session(p).restart();
  }

  public static String LivenessSessionManagerAndroidWrapper_AppendFrame(long p, LivenessSessionManagerAndroidWrapper s, byte[] raw, long confPtr, ImageForVerifyConf conf, int validFrameId, long time, int quality, boolean debug) {
    return session(p).append(raw, conf, time);
  }

  public static int LivenessSessionManagerAndroidWrapper_SaveFrame(long p, LivenessSessionManagerAndroidWrapper s, byte[] raw, long confPtr, ImageForVerifyConf conf, int validFrameId, long frameId, String saveFileName) {
    return Nv21.save(raw, saveFileName);
  }

  public static int LivenessSessionManagerAndroidWrapper_SaveRaw(long p, LivenessSessionManagerAndroidWrapper s, byte[] raw, int validFrameId, long frameId, String saveRootFile) {
    return Nv21.save(raw, saveRootFile + "/" + validFrameId + "_" + frameId + ".nv21");
  }

  public static String LivenessSessionManagerAndroidWrapper_GetLivenessResult(long p, LivenessSessionManagerAndroidWrapper s) {
    return session(p).lastResult;
  }

  /** The kept pictures: the sharpest frame and the frame of the action. */
  public static int LivenessSessionManagerAndroidWrapper_GetImageCount(long p, LivenessSessionManagerAndroidWrapper s) {
    Session session = session(p);
    return (session.best == null ? 0 : 1) + (session.actionFrame == null ? 0 : 1);
  }

  public static long LivenessSessionManagerAndroidWrapper_GetImage(long p, LivenessSessionManagerAndroidWrapper s, int index) {
    Session session = session(p);
    return session.capture(index == 0 ? session.best : session.actionFrame);
  }

  public static long LivenessSessionManagerAndroidWrapper_GetFanpaiClsImage(long p, LivenessSessionManagerAndroidWrapper s) {
    Session session = session(p);
    return session.capture(session.actionFrame != null ? session.actionFrame : session.best);
  }

  public static long LivenessSessionManagerAndroidWrapper_GetInActionImage(long p, LivenessSessionManagerAndroidWrapper s) {
    Session session = session(p);
    return session.capture(session.best);
  }

  public static String LivenessSessionManagerAndroidWrapper_GetVerificationPackage(long p, LivenessSessionManagerAndroidWrapper s, String packageId, String customData, String verifyImageJsonList, String fanpaiClsImageJsonList, int fanpaiImageNumLimit) {
    return session(p).pack(packageId, customData, verifyImageJsonList, fanpaiClsImageJsonList, fanpaiImageNumLimit);
  }

  public static void LivenessSessionManagerAndroidWrapper_SetFaceLocation(long p, LivenessSessionManagerAndroidWrapper s, float fX, float fY, float w, float h) {
    Session session = session(p);
    synchronized (session) {
      session.fx = fX;
      session.fy = fY;
      session.fw = w;
      session.fh = h;
    }
  }

  public static long new_FacialActionCapturedFrame() {
    return register(new Frame());
  }

  public static void delete_FacialActionCapturedFrame(long p) {
    HANDLES.remove(p);
  }

  public static void FacialActionCapturedFrame_recQuality_set(long p, FacialActionCapturedFrame f, double v) {
    frame(p).recQuality = v;
  }

  public static double FacialActionCapturedFrame_recQuality_get(long p, FacialActionCapturedFrame f) {
    return frame(p).recQuality;
  }

  public static void FacialActionCapturedFrame_width_set(long p, FacialActionCapturedFrame f, int v) {
    frame(p).width = v;
  }

  public static int FacialActionCapturedFrame_width_get(long p, FacialActionCapturedFrame f) {
    return frame(p).width;
  }

  public static void FacialActionCapturedFrame_height_set(long p, FacialActionCapturedFrame f, int v) {
    frame(p).height = v;
  }

  public static int FacialActionCapturedFrame_height_get(long p, FacialActionCapturedFrame f) {
    return frame(p).height;
  }

  public static void FacialActionCapturedFrame_faceRectX_set(long p, FacialActionCapturedFrame f, int v) {
    frame(p).faceRectX = v;
  }

  public static int FacialActionCapturedFrame_faceRectX_get(long p, FacialActionCapturedFrame f) {
    return frame(p).faceRectX;
  }

  public static void FacialActionCapturedFrame_faceRectY_set(long p, FacialActionCapturedFrame f, int v) {
    frame(p).faceRectY = v;
  }

  public static int FacialActionCapturedFrame_faceRectY_get(long p, FacialActionCapturedFrame f) {
    return frame(p).faceRectY;
  }

  public static void FacialActionCapturedFrame_faceRectW_set(long p, FacialActionCapturedFrame f, int v) {
    frame(p).faceRectW = v;
  }

  public static int FacialActionCapturedFrame_faceRectW_get(long p, FacialActionCapturedFrame f) {
    return frame(p).faceRectW;
  }

  public static void FacialActionCapturedFrame_faceRectH_set(long p, FacialActionCapturedFrame f, int v) {
    frame(p).faceRectH = v;
  }

  public static int FacialActionCapturedFrame_faceRectH_get(long p, FacialActionCapturedFrame f) {
    return frame(p).faceRectH;
  }

  /** The pixels live under a handle of their own, which stands for the native int pointer. */
  public static void FacialActionCapturedFrame_pPixels_set(long p, FacialActionCapturedFrame f, long intPtr) {
    Object pixels = HANDLES.get(intPtr);
    frame(p).pixels = pixels instanceof int[] ? (int[]) pixels : null;
  }

  public static long FacialActionCapturedFrame_pPixels_get(long p, FacialActionCapturedFrame f) {
    int[] pixels = frame(p).pixels;
    return pixels == null ? 0 : register(pixels);
  }

  public static int[] FacialActionCapturedFrame_getImage(long p, FacialActionCapturedFrame f) {
    return frame(p).pixels;
  }

  public static void FacialActionCapturedFrame_freePixels(long p, FacialActionCapturedFrame f) {
    frame(p).pixels = null;
  }
}
