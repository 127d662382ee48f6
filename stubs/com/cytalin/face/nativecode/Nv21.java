/*
 * Part of the stand-ins for the native liveness and ID-card libraries (closed native code that
 * cannot be had here): reading NV21 camera frames in upright coordinates.
 */
package com.cytalin.face.nativecode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An NV21 frame seen upright: the sensor image turned clockwise by its rotation (and mirrored
 * left to right when asked), read through normalised coordinates u (left to right) and v (top to
 * bottom) in [0, 1).
 */
public final class Nv21 {
    public final byte[] data;
    public final int width;
    public final int height;
    private final int rotation;
    private final boolean mirror;

    public Nv21(byte[] data, int width, int height, int rotation, boolean mirror) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.rotation = ((rotation % 360) + 360) % 360;
        this.mirror = mirror;
    }

    /** The same frame over a copy of its bytes, which the camera may reuse. */
    public Nv21 copy() {
        return new Nv21(data.clone(), width, height, rotation, mirror);
    }

    /** Whether the bytes hold a whole frame of this size. */
    public boolean complete() {
        return data != null && width > 0 && height > 0 && data.length >= width * height * 3 / 2;
    }

    /** Width of the upright picture in pixels. */
    public int uprightWidth() {
        return rotation == 90 || rotation == 270 ? height : width;
    }

    public int uprightHeight() {
        return rotation == 90 || rotation == 270 ? width : height;
    }

    private int index(float u, float v) {
        if (mirror) {
            u = 1 - u;
        }
        float x;
        float y;
        switch (rotation) {
            case 90:
                x = v;
                y = 1 - u;
                break;
            case 180:
                x = 1 - u;
                y = 1 - v;
                break;
            case 270:
                x = 1 - v;
                y = u;
                break;
            default:
                x = u;
                y = v;
                break;
        }
        int ix = Math.min(width - 1, Math.max(0, (int) (x * width)));
        int iy = Math.min(height - 1, Math.max(0, (int) (y * height)));
        return iy * width + ix;
    }

    /** Brightness (0 to 255) at an upright point. */
    public int luma(float u, float v) {
        return data[index(u, v)] & 0xff;
    }

    /** The colour at an upright point, as ARGB (BT.601). */
    public int argb(float u, float v) {
        int i = index(u, v);
        int ix = i % width;
        int iy = i / width;
        int uv = width * height + (iy / 2) * width + (ix & ~1);
        int y = (data[i] & 0xff) - 16;
        int cr = (data[uv] & 0xff) - 128;
        int cb = (data[uv + 1] & 0xff) - 128;
        int r = clamp((int) (1.164f * y + 1.596f * cr));
        int g = clamp((int) (1.164f * y - 0.813f * cr - 0.391f * cb));
        int b = clamp((int) (1.164f * y + 2.018f * cb));
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(255, c);
    }

    /** Brightness on a rows x cols grid laid over an upright box (fractions of the picture). */
    public int[][] grid(float left, float top, float boxWidth, float boxHeight, int rows, int cols) {
        int[][] g = new int[rows][cols];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                g[r][c] = luma(left + boxWidth * (c + 0.5f) / cols, top + boxHeight * (r + 0.5f) / rows);
            }
        }
        return g;
    }

    /** The upright box as ARGB pixels at the frame's own resolution; the size is in size[0], size[1]. */
    public int[] crop(float left, float top, float boxWidth, float boxHeight, int[] size) {
        int w = Math.max(1, (int) (boxWidth * uprightWidth()));
        int h = Math.max(1, (int) (boxHeight * uprightHeight()));
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = argb(left + boxWidth * (x + 0.5f) / w, top + boxHeight * (y + 0.5f) / h);
            }
        }
        size[0] = w;
        size[1] = h;
        return pixels;
    }

    public static double mean(int[][] g, int fromRow, int toRow) {
        long sum = 0;
        int n = 0;
        for (int r = fromRow; r < toRow; r++) {
            for (int value : g[r]) {
                sum += value;
                n++;
            }
        }
        return n == 0 ? 0 : (double) sum / n;
    }

    public static double deviation(int[][] g) {
        double mean = mean(g, 0, g.length);
        double sum = 0;
        int n = 0;
        for (int[] row : g) {
            for (int value : row) {
                sum += (value - mean) * (value - mean);
                n++;
            }
        }
        return Math.sqrt(sum / n);
    }

    /** Mean step between neighbours along the rows: how sharp the picture is. */
    public static double sharpness(int[][] g) {
        long sum = 0;
        int n = 0;
        for (int[] row : g) {
            for (int c = 1; c < row.length; c++) {
                sum += Math.abs(row[c] - row[c - 1]);
                n++;
            }
        }
        return n == 0 ? 0 : (double) sum / n;
    }

    /** Mean change between two grids of the same shape: how much moved. */
    public static double change(int[][] a, int[][] b) {
        long sum = 0;
        int n = 0;
        for (int r = 0; r < a.length; r++) {
            for (int c = 0; c < a[r].length; c++) {
                sum += Math.abs(a[r][c] - b[r][c]);
                n++;
            }
        }
        return n == 0 ? 0 : (double) sum / n;
    }

    /** Writes bytes to a file; 0 when written, -1 otherwise. */
    public static int save(byte[] bytes, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
            return 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }
}
