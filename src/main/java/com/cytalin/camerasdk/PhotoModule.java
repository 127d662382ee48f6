/*
 * Opens the camera named by the activity's intent at onResume, picks the supported preview size
 * whose width-to-height ratio is nearest the wished one, and shows the preview on a SurfaceView
 * once both the camera and its surface exist. attachPreview is called from the surface callback
 * and from onResume because either may come first, and whichever comes second binds the display.
 * Each preview frame is passed, with the size read back when the camera opened, to the registered
 * callback on its handler. onPause and onStop release the camera, so onResume must run again
 * before frames flow.
 */
package com.cytalin.camerasdk;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cytalin.camerasdk.utils.CameraUtil;
import com.cytalin.libcommon.utility.LogUtil;

import java.io.IOException;
import java.util.List;

/**
 * The camera of a verification screen. The screen's intent names the camera
 * ("android.intent.extras.CAMERA_FACING", a camera id) and the wished preview shape
 * ("target-preview-ratio", width over height). From onResume to onPause the camera previews into
 * the given view, and each frame goes to the preview callback on its handler.
 */
public class PhotoModule implements Camera.PreviewCallback {
    private static final String TAG = "PhotoModule";

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private int mCameraId;
    private int mDisplayOrientation = 90;
    private float mTargetRatio;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private PreviewDataCallbackIf mCallback;
    private Handler mCallbackHandler;

    public void init(Activity activity, View previewView) {
        CameraUtil.sContext = activity;
        // The extra is passed straight to Camera.open as the camera id, and 0 is used when the
        // intent lacks it.
        mCameraId = activity.getIntent().getIntExtra("android.intent.extras.CAMERA_FACING", 0);
        // Without the extra the wished ratio is 4:3, about 1.333.
        mTargetRatio = activity.getIntent().getFloatExtra("target-preview-ratio", 4f / 3f);
        if (previewView instanceof SurfaceView) {
            ((SurfaceView) previewView).getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // Kept so that onResume can still attach the preview when the camera opens
                    // after the surface exists.
                    mHolder = holder;
                    attachPreview();
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // Cleared so attachPreview never binds a surface that is gone.
                    mHolder = null;
                }
            });
        }
    }

    /**
     * Whether the preview is shown as the sensor gives it (flat) rather than turned upright for a
     * portrait screen. A front camera's preview is mirrored by the system whatever mirrored says.
     */
    public void setPlaneMode(boolean flat, boolean mirrored) {
        // The value reaches the camera only in onResume, so a change made while the camera is open
        // shows after the next pause and resume.
        mDisplayOrientation = flat ? 0 : 90;
    }

    public void onStart() {
    }

    public void onResume() {
        // A second onResume without an onPause keeps the open camera instead of opening it twice.
        if (mCamera != null) {
            return;
        }
        try {
            // Camera.open throws a RuntimeException when the camera cannot be opened; mCamera then
            // stays null, no frames arrive, and the next onResume tries again.
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "Cannot open camera " + mCameraId, e);
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        // choosePreviewSize gives null for a missing or empty list, and the camera's default size
        // is then kept.
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            mCamera.setParameters(parameters);
        }
        // Read back from the camera rather than taken from the chosen size, because this is the
        // size the frames really have and it is what onPreviewFrame reports.
        Camera.Size preview = mCamera.getParameters().getPreviewSize();
        mPreviewWidth = preview.width;
        mPreviewHeight = preview.height;
        mCamera.setDisplayOrientation(mDisplayOrientation);
        // The callback is set before startPreview so the first frame is not missed.
        mCamera.setPreviewCallback(this);
        // Binds the display now when the surface already exists; otherwise surfaceCreated binds it
        // later.
        attachPreview();
        mCamera.startPreview();
    }

    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Example with a target of 1.333: 1920x1080 is off by 0.444 and 640x480 by 0, so
                // 640x480 wins. The strict less-than keeps the earlier size on a tie.
                if (best == null || Math.abs((float) size.width / size.height - mTargetRatio)
                        < Math.abs((float) best.width / best.height - mTargetRatio)) {
                    best = size;
                }
            }
        }
        return best;
    }

    private void attachPreview() {
        if (mCamera != null && mHolder != null) {
            try {
                mCamera.setPreviewDisplay(mHolder);
            } catch (IOException e) {
                LogUtil.e(TAG, "Cannot show preview", e);
            }
        }
    }

    public void onPause() {
        if (mCamera != null) {
            // The callback is cleared first so no frame reaches this object after release.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void onStop() {
        // Calling onPause after onStop, or the reverse, is harmless because mCamera is null after
        // the first call.
        onPause();
    }

    public void setPreviewDataCallback(PreviewDataCallbackIf callback, Handler handler) {
        mCallback = callback;
        mCallbackHandler = handler;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // The fields are copied into locals so the posted task uses the callback and size in force
        // when this frame arrived, even if they change before it runs.
        final PreviewDataCallbackIf callback = mCallback;
        final int width = mPreviewWidth;
        final int height = mPreviewHeight;
        if (callback == null || mCallbackHandler == null || data == null) {
            return;
        }
        // Posting moves the work from the camera's callback thread to the handler's thread.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPreviewFrame(data, width, height);
            }
        });
    }
}
