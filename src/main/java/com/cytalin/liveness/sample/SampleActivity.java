/*
 * Runs the base liveness activity unchanged; onCreate only forwards to it.
 */
package com.cytalin.liveness.sample;

import android.os.Bundle;

public class SampleActivity extends LivenessDetectionMainActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
