/*
 * Extends the base activity to start verification once the controller reports it is ready, and to
 * hand the result package back to the caller. On success the result bytes go into the launching
 * Intent under "mPackageByteArray" with RESULT_OK and the activity finishes; an initialization or
 * liveness failure only shows a toast and leaves it open.
 */
package com.cytalin.liveness.sample;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;

public class SampleLivenessActivityLFT extends LivenessDetectionMainActivity {
  private byte[] mPackageByteArray;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onInitializeSucc() {
    super.onInitializeSucc();
    // 步骤3.开始检测活体
    super.startVerification();
  }

  @Override
  public void onInitializeFail(Throwable e) {
    super.onInitializeFail(e);
    Toast.makeText(this, "无法初始化活体检测", Toast.LENGTH_LONG).show();
  }

  @Override
  public void onLivenessSuccess(LivenessDetectionFrames frames) {
    // 步骤4.获取检测结果
    super.onLivenessSuccess(frames);

    // 步骤5.将结果包放入Intent返回给调用方
    mPackageByteArray = frames.verificationPackageFull;
    // Concatenation prints the array's identity string, not its bytes.
    Log.e("face","mPackageByteArray==="+mPackageByteArray);

    Intent intent = getIntent();
    // The launching Intent is reused, so extras written by initCamera go back with the result.
    intent.putExtra("mPackageByteArray", mPackageByteArray);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override
  public void onLivenessFail(int errorCode, LivenessDetectionFrames frames) {
    super.onLivenessFail(errorCode, frames);

    Toast.makeText(this, "活体检测失败", Toast.LENGTH_LONG).show();
  }
}
