/*
 * Parses one per-frame result string, in JSON form, into public fields that the detection worker
 * reads: the return code, session state, action-change flag, current action index, remaining
 * timeout and three integer lists. toString prints only the session state and the two action
 * lists.
 */
package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

import com.cytalin.libcommon.utility.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result structure after each frame detected.
 */

public class LivenessFrameResult {
  public static final String TAG = "LivenessFrameResult";

  public int rtn;  // 操作结果返回
  public int sessionState;
  public boolean isActionChanged;
  public int currentActionIndex;
  public int remainTimeoutMilliSecond;
  /**
   * These lists are only ever appended to by fromString, so each parse needs a fresh instance to
   * avoid mixing entries from two frames.
   */
  public ArrayList<Integer> errorCodeOfInAction = new ArrayList<>();
  public ArrayList<Integer> actionTypes = new ArrayList<>();
  public ArrayList<Integer> actionResults = new ArrayList<>();

  /**
   * Returns false on any missing key or wrong type; fields assigned before the failing key keep
   * their new values.
   */
  public boolean fromString(String frameResultStr) {
    try {
      LogUtil.d(TAG, "Read LivenessFrameResult from String: " + frameResultStr);
      JSONObject frameResult = new JSONObject(frameResultStr);

      rtn = frameResult.getInt("rtn");

      sessionState = frameResult.getInt("sessionState");

      isActionChanged = frameResult.getBoolean("isActionChanged");

      currentActionIndex = frameResult.getInt("currentActionIndex");

      remainTimeoutMilliSecond = frameResult.getInt("remainTimeoutMilliSecond");

      JSONArray errorCodeOfInAction = frameResult.getJSONArray("errorCodeOfInAction");
      for (int i = 0; i < errorCodeOfInAction.length(); i++) {
        this.errorCodeOfInAction.add(errorCodeOfInAction.getInt(i));
      }

      JSONArray actionTypes = frameResult.getJSONArray("actionTypes");
      for (int i = 0; i < actionTypes.length(); i++) {
        this.actionTypes.add(actionTypes.getInt(i));
      }

      JSONArray actionResults = frameResult.getJSONArray("actionResults");
      for (int i = 0; i < actionResults.length(); i++) {
        // Each action result is an object; only its "state" integer is kept, giving one state per
        // entry of the array.
        this.actionResults.add(actionResults.getJSONObject(i).getInt("state"));
      }

    } catch (JSONException e) {
      LogUtil.e(TAG, "JSONException at LivenessFrameResult::fromString, frameResult = " + frameResultStr, e);
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    String ret = "";
    ret += "SessionState: " + String.valueOf(sessionState) + ", ";
    ret += "actionTypes: " + actionTypes.toString() + ", ";
    ret += "actionResults: " + actionResults.toString();
    return ret;
  }
}
