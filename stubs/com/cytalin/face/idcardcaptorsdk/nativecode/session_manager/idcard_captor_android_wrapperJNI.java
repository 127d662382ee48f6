/*
 * Stand-in for the native ID-card capture library behind the SWIG wrappers (closed native code
 * that cannot be had here). It does simple real work on the frames it is given: in the card area
 * (a card-shaped box in the middle of the upright frame) it measures brightness, the contrast
 * across the area's edges, sharpness and the change from the previous frame. A lit, sharp card
 * held still for three frames is captured; anything else gets the status that says why not.
 */
package com.cytalin.face.idcardcaptorsdk.nativecode.session_manager;

import com.cytalin.face.nativecode.Nv21;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class idcard_captor_android_wrapperJNI {
  private static final int CAPTURED = 0;
  private static final int NO_CARD = 1;
  private static final int TOO_DARK = 2;
  private static final int TOO_BRIGHT = 3;
  private static final int BLURRED = 4;
  private static final int MOVING = 5;
  private static final int STEADY_FRAMES = 3;
  /** The card area, as fractions of the upright frame: an ID card's 85.6 x 54 shape, 80% wide. */
  private static final float AREA_WIDTH = 0.8f;
  private static final float CARD_SHAPE = 54f / 85.6f;

  /**
   * Each handle is a key into this map, counted up from 1, where a SWIG wrapper's long would hold
   * a native address. A handle that was never registered, or was already deleted, gives null here,
   * so captor and best hand back null and the first field read or method call on it throws
   * NullPointerException.
   */
  private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
  private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

  private static long register(Object o) {
    long handle = NEXT_HANDLE.getAndIncrement();
    HANDLES.put(handle, o);
    return handle;
  }

  private static Captor captor(long p) {
    return (Captor) HANDLES.get(p);
  }

  private static BestFrame best(long p) {
    return (BestFrame) HANDLES.get(p);
  }

  private static final class BestFrame {
    int width;
    int height;
    int[] pixels;
  }

  private static final class Captor {
    int cardType = -1;
    String path;
    int steady;
    int[][] previous;
    Nv21 captured;
    float[] area;

    synchronized int init(String savePath, int type) {
      if (type != IDCARD_FRONT_get() && type != IDCARD_BACK_get()) {
        return -1;
      }
      cardType = type;
      path = savePath;
      return reset();
    }

    synchronized int reset() {
      steady = 0;
      previous = null;
      captured = null;
      return 0;
    }

    synchronized int append(byte[] img, ImageForVerifyConf conf, int frameId, boolean savePic) {
      if (cardType < 0 || conf == null) {
        return NO_CARD;
      }
      Nv21 image = new Nv21(img, conf.getWidth(), conf.getHeight(), conf.getPreRotationDegree(), false);
      if (!image.complete()) {
        return NO_CARD;
      }
      if (savePic && path != null) {
        Nv21.save(img, path + "/" + frameId + ".nv21");
      }
      float h = AREA_WIDTH * CARD_SHAPE * image.uprightWidth() / image.uprightHeight();
      float[] box = {(1 - AREA_WIDTH) / 2, (1 - h) / 2, AREA_WIDTH, h};
      int status = check(image, box);
      if (status != CAPTURED) {
        steady = 0;
        return status;
      }
      if (++steady < STEADY_FRAMES) {
        return MOVING;
      }
      captured = image.copy();
      area = box;
      return CAPTURED;
    }

    private int check(Nv21 image, float[] box) {
      int[][] grid = image.grid(box[0], box[1], box[2], box[3], 30, 48);
      double mean = Nv21.mean(grid, 0, grid.length);
      double moved = previous == null ? Double.MAX_VALUE : Nv21.change(grid, previous);
      previous = grid;
      if (mean < 50) {
        return TOO_DARK;
      }
      if (mean > 220) {
        return TOO_BRIGHT;
      }
      if (edgeContrast(image, box) < 20) {
        return NO_CARD;
      }
      if (Nv21.sharpness(grid) < 4) {
        return BLURRED;
      }
      return moved > 8 ? MOVING : CAPTURED;
    }

    /** Mean brightness step across the area's four edges, just inside against just outside. */
    private static double edgeContrast(Nv21 image, float[] box) {
      float d = 0.02f;
      double sum = 0;
      int n = 0;
      for (int i = 0; i < 20; i++) {
        float u = box[0] + box[2] * (i + 0.5f) / 20;
        float v = box[1] + box[3] * (i + 0.5f) / 20;
        sum += Math.abs(image.luma(u, box[1] + d) - image.luma(u, box[1] - d));
        sum += Math.abs(image.luma(u, box[1] + box[3] - d) - image.luma(u, box[1] + box[3] + d));
        sum += Math.abs(image.luma(box[0] + d, v) - image.luma(box[0] - d, v));
        sum += Math.abs(image.luma(box[0] + box[2] - d, v) - image.luma(box[0] + box[2] + d, v));
        n += 4;
      }
      return sum / n;
    }
  }

  public static int IDCARD_FRONT_get() {
    return 0;
  }

  public static int IDCARD_BACK_get() {
    return 1;
  }

  public static long new_IDCardCaptorAndroidWrapper() {
    return register(new Captor());
  }

  public static void delete_IDCardCaptorAndroidWrapper(long p) {
    HANDLES.remove(p);
  }

  public static int IDCardCaptorAndroidWrapper_Init(long p, IDCardCaptorAndroidWrapper w, String path, int cardType) {
    return captor(p).init(path, cardType);
  }

  public static int IDCardCaptorAndroidWrapper_Reset(long p, IDCardCaptorAndroidWrapper w) {
    return captor(p).reset();
  }

  public static int IDCardCaptorAndroidWrapper_AppendFrame(long p, IDCardCaptorAndroidWrapper w, byte[] img, long confPtr, ImageForVerifyConf conf, int frameId, long timestamp, int quality, boolean savePic) {
    return captor(p).append(img, conf, frameId, savePic);
  }

  public static int IDCardCaptorAndroidWrapper_SaveFrame(long p, IDCardCaptorAndroidWrapper w, byte[] img, long confPtr, ImageForVerifyConf conf, int frameId, long timestamp, String path) {
    return Nv21.save(img, path + "/" + frameId + ".nv21");
  }

  /** The captured card area, upright; an empty frame before a capture. */
  public static long IDCardCaptorAndroidWrapper_GetBestFrame(long p, IDCardCaptorAndroidWrapper w) {
    Captor captor = captor(p);
    BestFrame frame = new BestFrame();
    synchronized (captor) {
      if (captor.captured != null) {
        int[] size = new int[2];
        float[] a = captor.area;
        frame.pixels = captor.captured.crop(a[0], a[1], a[2], a[3], size);
        frame.width = size[0];
        frame.height = size[1];
      }
    }
    return register(frame);
  }

  public static long new_CardCaptureBestFrameForJava() {
    return register(new BestFrame());
  }

  public static void delete_CardCaptureBestFrameForJava(long p) {
    HANDLES.remove(p);
  }

  public static void CardCaptureBestFrameForJava_width_set(long p, CardCaptureBestFrameForJava b, int v) {
    best(p).width = v;
  }

  public static int CardCaptureBestFrameForJava_width_get(long p, CardCaptureBestFrameForJava b) {
    return best(p).width;
  }

  public static void CardCaptureBestFrameForJava_height_set(long p, CardCaptureBestFrameForJava b, int v) {
    best(p).height = v;
  }

  public static int CardCaptureBestFrameForJava_height_get(long p, CardCaptureBestFrameForJava b) {
    return best(p).height;
  }

  /** The pixels live under a handle of their own, which stands for the native int pointer. */
  public static void CardCaptureBestFrameForJava_pPixels_set(long p, CardCaptureBestFrameForJava b, long intPtr) {
    Object pixels = HANDLES.get(intPtr);
    best(p).pixels = pixels instanceof int[] ? (int[]) pixels : null;
  }

  public static long CardCaptureBestFrameForJava_pPixels_get(long p, CardCaptureBestFrameForJava b) {
    int[] pixels = best(p).pixels;
    return pixels == null ? 0 : register(pixels);
  }

  public static int[] CardCaptureBestFrameForJava_getImage(long p, CardCaptureBestFrameForJava b) {
    return best(p).pixels;
  }

  public static void CardCaptureBestFrameForJava_freePixels(long p, CardCaptureBestFrameForJava b) {
    best(p).pixels = null;
  }
}
