package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions a session asks for, in order, and how long each may take. It reaches the session
 * as a JSON string.
 */
public class LivenessDetectorConfig {
  /** Close the eyes, then open them. */
  public static final int ACTION_EYE_CLOSE = 6;
  /** Hold a face in the box before the actions begin. */
  public static final int ACTION_PRESTART = 50;
  public static final int DEFAULT_ACTION_TIMEOUT_MS = 10000;

  /**
   * The session gets the actions in this order; duplicates are kept.
   */
  private final List<Integer> mActionTypes = new ArrayList<>();
  private int mActionTimeoutMilliSecond = DEFAULT_ACTION_TIMEOUT_MS;

  /** Uses the predefined session that checks the given action alone. */
  public void usePredefinedConfig(int actionType) {
    mActionTypes.clear();
    mActionTypes.add(actionType);
    mActionTimeoutMilliSecond = DEFAULT_ACTION_TIMEOUT_MS;
  }

  public int getActionTimeoutMilliSecond() {
    return mActionTimeoutMilliSecond;
  }

  /** Throws when the session asks for no action, an action the session cannot check, or no time. */
  public void validate() throws Exception {
    // A new config fails here until an action is added; only ACTION_EYE_CLOSE and ACTION_PRESTART
    // pass.
    if (mActionTypes.isEmpty()) {
      throw new Exception("No liveness action configured");
    }
    for (int type : mActionTypes) {
      if (type != ACTION_EYE_CLOSE && type != ACTION_PRESTART) {
        throw new Exception("Unsupported liveness action: " + type);
      }
    }
    if (mActionTimeoutMilliSecond <= 0) {
      throw new Exception("Action timeout must be positive");
    }
  }

  /** The string the session's Init takes. */
  public String toProtoString() {
    try {
      // Example: after usePredefinedConfig(6) this gives actions [6] and actionTimeoutMilliSecond
      // 10000.
      JSONObject proto = new JSONObject();
      JSONArray actions = new JSONArray();
      for (int type : mActionTypes) {
        actions.put(type);
      }
      proto.put("actions", actions);
      proto.put("actionTimeoutMilliSecond", mActionTimeoutMilliSecond);
      return proto.toString();
    } catch (JSONException e) {
      // put throws only for a null name, which these fixed keys never are, so this is rethrown
      // unchecked.
      throw new IllegalStateException(e);
    }
  }
}
