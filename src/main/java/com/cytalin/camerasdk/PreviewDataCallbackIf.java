package com.cytalin.camerasdk;

/**
 * Receives each preview frame of a PhotoModule.
 */
public interface PreviewDataCallbackIf {

    /** An NV21 frame of the given size. */
    void onPreviewFrame(byte[] data, int width, int height);
}
