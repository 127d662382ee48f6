/*
 * A full-screen activity that runs a closed-eye liveness check. onCreate builds the views, opens
 * the front camera through PhotoModule and creates a VerificationController. onResume then hands
 * preview frames to that controller on a dedicated camera HandlerThread, and results come back
 * through the ViewUpdateEventHandlerIf callbacks. Frame callbacks refresh a frame-rate label, a
 * hint text and a background animation once per second, while a self-reposting task replays an
 * audio hint. onStop tears down the camera, thread, audio and controller, and onRestart rebuilds
 * them before the next onResume. A static counter asserts that fewer than ten instances are alive.
 */
package com.cytalin.liveness.sample;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalin.camerasdk.PhotoModule;
import com.cytalin.camerasdk.utils.CameraUtil;
import com.cytalin.face.livenessdetectionviewsdk.event_interface.ViewUpdateEventHandlerIf;
import com.cytalin.face.livenessdetectionviewsdk.verification_controller.VerificationController;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.ErrorCodeOfInAction;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.ImageProcessParameter;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectorConfig;
import com.cytalin.face.livenessdetectorsdk.prestartvalidator.datatype.PrestartDetectionFrame;
import com.cytalin.libcommon.utility.LogUtil;
import com.cytalin.libcommon.utility.PackageNameManager;
import com.cytalin.liveness.sample.utils.AudioModule;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import junit.framework.Assert;

/**
 * 这个示例程序实现活体检测，可以分为两个部分：
 *
 * <p>1、活体检测SDK、相机SDK、音频播放功能等的初始化、生命周期管理、以及基本配置；2、实现了活体检测的逻辑；
 */
public class LivenessDetectionMainActivity extends Activity implements ViewUpdateEventHandlerIf {
  public static final String TAG = "Live";

  /** 人脸框的位置与大小，推荐配置如下值。 */
  public final static float mWidthPercent = 0.70f;
  /**
   * These values are fractions of the preview handed to SetFaceLocation as x, y, width and height:
   * 0.15 + 0.70 leaves 0.15 on the right and 0.25 + 0.5 leaves 0.25 below, so the box is centred.
   */
  public final static float mHeightPercent = 0.5f;
  public final static float mXPercent = 0.15f;
  public final static float mYPercent = 0.25f;

  /** 图像处理参数 */
  private ImageProcessParameter mImageProcessParameter;
  /** 活体检测参数设置 */
  private LivenessDetectorConfig mLivenessDetectorConfig;
  private VerificationController mVerificationController;
  private PhotoModule mPhotoModule;
  private String mPackageName;
  private AudioModule mAudioModule;

  /**
   * The camera thread and its handler are created in initCamera and passed with the controller to
   * setPreviewDataCallback in onResume.
   */
  private HandlerThread mCameraHandlerThread;
  private Handler mCameraHandler;
  private AnimationDrawable mAnimationDrawable;

  private ImageButton mCloseImageBtn;
  private ImageView mCytalinBackgroundImageView;
  private TextView mFrameRateText;
  private TextView mCytalinDetectedHintText;
  /**
   * Created with the activity on the thread constructing it; onStop and onLivenessSuccess remove
   * the task and null the handler, and onRestart makes a new one.
   */
  private Handler mMusicHandler = new Handler();
  private Runnable mMusicTask =
      new Runnable() {
        public void run() {
          mAudioModule.playAudio(
              LivenessDetectionMainActivity.this, "cytalin_step_hint_eyeclose");
          // The task reposts itself, so the hint plays at once and then every 6000 ms until its
          // callbacks are removed.
          mMusicHandler.postDelayed(this, 6000);
        }
      };

  /**
   * Frame-rate window state shared by onFrameDetected and onPrestartFrameDetected; the first
   * window starts when the activity object is built.
   */
  private long mLastTimestamp = System.currentTimeMillis();
  private int mFrameRate = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    LogUtil.i(TAG, "[BEGIN] LivenessDetectionMainActivity::onCreate()");
    // 检测是否设置了包名，用于从SDK获取layout界面
    if (!PackageNameManager.isPackageNameSet()) {
      PackageNameManager.setPackageName(getPackageName());
    }
    PackageNameManager.setPackageName(PackageNameManager.getPackageName());

    // Counted before super.onCreate; a failed assertion there aborts creation.
    increaseClassObjectCount();
    super.onCreate(savedInstanceState);

    mPackageName = PackageNameManager.getPackageName();

    // Order matters: initViews sets the layout that initCamera searches for the preview view, and
    // initControllers needs the activity's views and parameters.
    initViews();
    initCamera();
    // 步骤1.初始化Controllers
    initControllers();

    LogUtil.i(TAG, "[END] LivenessDetectionMainActivity::onCreate()");
  }

  @Override
  protected void onResume() {
    LogUtil.i(TAG, "[BEGIN] LivenessDetectionMainActivity::onResume()");
    super.onResume();
    // 步骤2.启动相机
    if (mPhotoModule != null) {
      mPhotoModule.onResume();
    } else {
      // In this class onLivenessFail does nothing.
      onLivenessFail(5, null);
    }

    try {
      // When mPhotoModule is null this throws NullPointerException, which is caught and logged, so
      // resume goes on without a frame source.
      mPhotoModule.setPreviewDataCallback(mVerificationController, mCameraHandler);
    } catch (NullPointerException e) {
      LogUtil.e(TAG, "PhotoModule set callback failed", e);
    }

    LogUtil.i(TAG, "[END] LivenessDetectionMainActivity::onResume()");
  }

  @Override
  protected void onPause() {
    LogUtil.i(TAG, "[BEGIN] LivenessDetectionMainActivity::onPause()");
    super.onPause();
    // Only the camera is paused here; the thread, audio and controller live on until onStop.
    if (mPhotoModule != null) {
      mPhotoModule.onPause();
    }
    LogUtil.i(TAG, "[END] LivenessDetectionMainActivity::onPause()");
  }

  @Override
  protected void onStop() {
    LogUtil.i(TAG, "[BEGIN] LivenessDetectionMainActivity::onStop()");
    super.onStop();

    if (mPhotoModule != null) {
      mPhotoModule.onStop();
    }
    CameraUtil.sContext = null;
    // Dropping the module and the static context means onRestart must run initCamera again before
    // the next onResume.
    mPhotoModule = null;

    if (mMusicHandler != null) {
      mMusicHandler.removeCallbacks(mMusicTask);
      mMusicHandler = null;
    }
    if (mAudioModule != null) {
      mAudioModule.release();
      mAudioModule = null;
    }
    if (mCameraHandlerThread != null) {
      try {
        // quit discards pending messages and join waits for the thread to end, so no camera-thread
        // work runs once the controller below is uninitialised.
        mCameraHandlerThread.quit();
        mCameraHandlerThread.join();
      } catch (InterruptedException e) {
        LogUtil.e(TAG, "Fail to join CameraHandlerThread", e);
      }
    }
    mCameraHandlerThread = null;

    if (mVerificationController != null) {
      mVerificationController.uninit();
      mVerificationController = null;
    }

    LogUtil.i(TAG, "[END] LivenessDetectionMainActivity::onStop()");
  }

  /** onStop released the camera, its thread, the hint audio and the controller; they start again. */
  @Override
  protected void onRestart() {
    super.onRestart();
    // onStop nulled the handler and released the audio, so both are rebuilt before the hint task
    // is posted again.
    mMusicHandler = new Handler();
    mAudioModule = new AudioModule();
    mMusicHandler.post(mMusicTask);
    initCamera();
    initControllers();
  }

  private void initCamera() {
    LogUtil.i(TAG, "[BEGIN] initCamera");

    int cameraCount = Camera.getNumberOfCameras();
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    int expectCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    // The loop does not stop at the first match, so with several front cameras the last matching
    // index is the one left in the Intent.
    for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
      Camera.getCameraInfo(camIdx, cameraInfo);
      LogUtil.i(
          TAG,
          "camera id: "
              + camIdx
              + ", facing: "
              + cameraInfo.facing
              + ", expect facing: "
              + expectCameraFacing);
      if (cameraInfo.facing == expectCameraFacing) {
        // The extras go into the activity's own Intent, which is also what
        // SampleLivenessActivityLFT returns as its result.
        getIntent().putExtra("android.intent.extras.CAMERA_FACING", camIdx);
        getIntent().putExtra("target-preview-ratio", 1.77f);
      }
    }

    mPhotoModule = new PhotoModule();
    mPhotoModule.init(
        this, findViewById(getResources().getIdentifier("cytalin_cameraPreviewView", "id", mPackageName)));
    mPhotoModule.setPlaneMode(false, false);
    mPhotoModule.onStart();

    mCameraHandlerThread = new HandlerThread("CameraHandlerThread");
    // The thread is started before getLooper, which returns null for a thread that is not alive.
    mCameraHandlerThread.start();
    mCameraHandler = new Handler(mCameraHandlerThread.getLooper());

    LogUtil.i(TAG, "[END] initCamera");
  }

  private void initViews() {
    // requestWindowFeature must come before setContentView, otherwise Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Resources are found by name in mPackageName; getIdentifier returns 0 when a name is missing
    // there.
    setContentView(getResources().getIdentifier("cytalin_activity_liveness_detection_main", "layout", mPackageName));

    mCytalinBackgroundImageView =
            (ImageView) findViewById(getResources().getIdentifier("cytalin_background_image", "id", mPackageName));
    // The background of this image view must be an AnimationDrawable in the layout, or the cast
    // fails.
    mAnimationDrawable = (AnimationDrawable) mCytalinBackgroundImageView.getBackground();

    mAudioModule = new AudioModule();
    // The audio module must exist before the first post, since the task uses it right away.
    mMusicHandler.post(mMusicTask);

    mFrameRateText =
            (TextView) findViewById(getResources().getIdentifier("cytalin_frame_rate_text", "id", mPackageName));
    mCytalinDetectedHintText =
            (TextView) findViewById(getResources().getIdentifier("cytalin_detected_hint_text", "id", mPackageName));
    mCytalinDetectedHintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    mCytalinDetectedHintText.getPaint().setFakeBoldText(true);
    mCloseImageBtn =
            (ImageButton)
                    findViewById(getResources().getIdentifier("cytalin_close_image_button", "id", mPackageName));
    mCloseImageBtn.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            finish();
          }
        });
  }

  /**
   * 在构造VerificationController之前，必须最少设置ImageProcessParameter与LivenessDetectorConfig
   */
  private void setDetectionParameter() throws Exception {
    mImageProcessParameter = new ImageProcessParameter(false, 1.0f, 0, 90);
    mLivenessDetectorConfig = new LivenessDetectorConfig();

    // The predefined eye-close action matches the eye-close audio hint played by mMusicTask.
    mLivenessDetectorConfig.usePredefinedConfig(LivenessDetectorConfig.ACTION_EYE_CLOSE);
    // validate runs on the config before VerificationController is built.
    if (mLivenessDetectorConfig != null) {
      mLivenessDetectorConfig.validate();
    }
  }

  /** 初始化活体检测控制器 */
  private void initControllers() {
    // A failure here is only logged; the controller below is still built with whatever fields were
    // assigned.
    try {
      setDetectionParameter();
    } catch (Exception e) {
      LogUtil.e(TAG, "初始化参数失败", e);
    }

    // The activity serves both as Context and as the event handler, and the Handler passed in is
    // bound to the main looper.
    mVerificationController =
        new VerificationController(
            this,
            mImageProcessParameter,
            mLivenessDetectorConfig,
            this,
            new Handler(Looper.getMainLooper()));

    // 设置人脸框的位置与大小
    mVerificationController.SetFaceLocation(mXPercent, mYPercent, mWidthPercent, mHeightPercent);
  }

  public void startVerification() {
    try {
      // Only advances from step 0, so calls after verification has begun do nothing; any
      // exception, including a null controller, is logged and swallowed.
      if (mVerificationController.getCurrentStep() == 0) {
        mVerificationController.nextVerificationStep();
      }
    } catch (Exception e) {
      LogUtil.e(TAG, "无法开始活体检测...", e);
      return;
    }
  }

  @Override
  public void onActionChanged(
      int lastActionType, int lastActionResult, int newActionType, int currentActionIndex) {}

  @Override
  public void onFrameDetected(
      int currentActionType,
      int actionState,
      int sessionState,
      int remainingTimeoutMilliSecond,
      ArrayList<Integer> errorCodeOfInAction) {
    LogUtil.i(TAG, "[BEGIN] onFrameDetected " + remainingTimeoutMilliSecond);
    mFrameRate++;
    long currentTimestamp = System.currentTimeMillis();
    // Every frame is counted, but the label is only refreshed after more than 1000 ms: 18
    // callbacks over 1005 ms show "FrameRate: 18 FPS" and the count restarts at 0.
    if (currentTimestamp - mLastTimestamp > 1000) {
      mLastTimestamp = currentTimestamp;
      mFrameRateText.setText("FrameRate: " + mFrameRate + " FPS");
      mFrameRate = 0;
      // The hint comes from the first error code's string resource name, so the list must have at
      // least one element.
      mCytalinDetectedHintText.setText(
          getString(
              getResources().getIdentifier(ErrorCodeOfInAction.getStringResourceName(errorCodeOfInAction.get(0)), "string", mPackageName)));
      // A non-zero code starts the background animation and 0 stops it; the isRunning checks only
      // act on a change.
      if (errorCodeOfInAction.get(0) != 0) {
        if (!mAnimationDrawable.isRunning()) {
          mAnimationDrawable.start();
        }
      } else {
        if (mAnimationDrawable.isRunning()) {
          mAnimationDrawable.stop();
        }
      }
    }
    LogUtil.i(TAG, "[END] onFrameDetected");
  }

  @Override
  public void onLivenessSuccess(LivenessDetectionFrames frames) {
    // Same release as onStop, guarded by null checks so the two can run in either order.
    if (mMusicHandler != null) {
      mMusicHandler.removeCallbacks(mMusicTask);
      mMusicHandler = null;
    }
    if (mAudioModule != null) {
      mAudioModule.release();
      mAudioModule = null;
    }
  }

  @Override
  public void onLivenessFail(int result, LivenessDetectionFrames frames) {}

  @Override
  public void onInitializeSucc() {}

  @Override
  public void onInitializeFail(Throwable e) {}

  @Override
  public void onPrestartFrameDetected(
      PrestartDetectionFrame frame,
      int remainingTimeoutMilliSecond,
      ArrayList<Integer> errorCode) {
    LogUtil.i(TAG, "[BEGIN] onPrestartFrameDetected");
    // Shares the frame counter and window with onFrameDetected, so frames from both phases fall
    // into one window.
    mFrameRate++;
    long currentTimestamp = System.currentTimeMillis();
    if (currentTimestamp - mLastTimestamp > 1000) {
      mLastTimestamp = currentTimestamp;
      mFrameRateText.setText("FrameRate: " + mFrameRate + " FPS");
      mFrameRate = 0;
      mCytalinDetectedHintText.setText(
          getString(
              getResources().getIdentifier(ErrorCodeOfInAction.getStringResourceName(errorCode.get(0)), "string", mPackageName)));
      if (errorCode.get(0) != 0) {
        if (!mAnimationDrawable.isRunning()) {
          mAnimationDrawable.start();
        }
      } else {
        if (mAnimationDrawable.isRunning()) {
          mAnimationDrawable.stop();
        }
      }
    }
    LogUtil.i(TAG, "[END] onPrestartFrameDetected");
  }

  @Override
  public void onPrestartSuccess(LivenessDetectionFrames frames) {
    LogUtil.e(TAG, "[BEGIN] onPrestartSuccess");
    // Moves the controller from the prestart phase into the liveness detection phase.
    mVerificationController.enterLivenessDetection();
    LogUtil.e(TAG, "[END] onPrestartSuccess");
  }

  @Override
  public void onPrestartFail(int errorType) {
    LogUtil.wtf(TAG, "[END] onPrestartFail");
  }

  /**
   * Static and shared by this class and its subclasses; incremented in onCreate and decremented in
   * finalize, so it counts instances created but not yet finalized.
   */
  private static final AtomicInteger classObjectCount = new AtomicInteger();

  private void increaseClassObjectCount() {
    classObjectCount.incrementAndGet();
    LogUtil.i(TAG, "LivenessDetectionMainActivity classObjectCount onCreate: " + classObjectCount);
    // At the 10th instance the closed ones are collected and finalized before the assertion, so it
    // fails only while 10 instances are still reachable.
    if(classObjectCount.get() == 10) {
      System.gc();
      System.runFinalization();
    }
    // junit's Assert throws AssertionFailedError here, which fails onCreate when 10 or more
    // instances remain.
    Assert.assertTrue(classObjectCount.get() < 10);
  }

  @Override
  public void finalize() {
    try {
      super.finalize();
    } catch (Throwable e) {
      LogUtil.e(TAG, "无法完成finalize...", e);
    }
    // Runs even when super.finalize throws, because that failure is caught above.
    classObjectCount.decrementAndGet();
    LogUtil.i(TAG, "LivenessDetectionMainActivity classObjectCount finalize: " + classObjectCount);
  }
}
