/*
 * Keeps a process-wide cache of string key/value pairs grouped by domain, and renders one domain
 * as sorted text. insert stores a value, addAsDouble adds a number to a value kept as a decimal
 * string, getDomainInfo reads a domain, and reset drops every domain. The four public methods are
 * static synchronized, so they run one at a time against each other. Errors are logged through
 * LogUtil and never thrown to the caller.
 */
package com.cytalin.libcommon.utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * 按domain分组缓存键值信息，并可按domain生成排序后的文本。
 */
public class Metric {

  private static final String TAG = "YituMetric";

  // debug info 的domain 名字
  public static final String VERIFY_DEBUG_INFO = "verify_debug_info";

  /**
   * Package-visible and not final, because reset replaces the whole map instead of clearing it.
   */
  static Map<String, Map<String, String>> caches =
      new ConcurrentHashMap<String, Map<String, String>>();

  public static synchronized void insert(String domain, String key, String value) {
    try {
      // The inner map is created on first use; the check-then-put relies on the class lock, and
      // without it two callers could each install a map and lose an entry.
      if (!caches.containsKey(domain)) {
        caches.put(domain, new ConcurrentHashMap<String, String>());
      }
      Map<String, String> info = caches.get(domain);
      // ConcurrentHashMap rejects null keys and values with NullPointerException, which the catch
      // below only logs, so such an insert is dropped.
      info.put(key, value);
      return;
    } catch (Exception e) {
      LogUtil.e(TAG, "insert error ", e);
    }
  }

  public static synchronized void addAsDouble(String domain, String key, double num) {
    try {
      if (!caches.containsKey(domain)) {
        caches.put(domain, new ConcurrentHashMap<String, String>());
      }
      Map<String, String> info = caches.get(domain);
      String oldValue = info.get(key);
      // A missing key counts as 0, and an unparsable stored value is logged and also taken as 0,
      // then overwritten: stored "1.5" plus num 2 gives "3.5".
      double originalNum = 0;
      if (oldValue != null) {
        try {
          originalNum = Double.parseDouble(oldValue);
        } catch (Exception e) {
          LogUtil.e(TAG, "invalid double string", e);
        }
      }
      LogUtil.i(TAG, "update " + key + " from " + originalNum + " to " + (originalNum + num));
      info.put(key, Double.toString(num + originalNum));
    } catch (Exception e) {
      LogUtil.e(TAG, "add counter ", e);
    }
  }

  public static synchronized String getDomainInfo(String domain) {
    String result = "";
    try {
      Map<String, String> info = caches.get(domain);
      if (info == null) {
        return result;
      }

      List<String> entries = new ArrayList<String>();
      for (Map.Entry<String, String> item : info.entrySet()) {
        entries.add(item.getKey() + " : " + item.getValue() + "\n");
      }
      // Whole "key : value" lines are sorted as strings, so entries come out in key order; an
      // unknown domain gives "".
      Collections.sort(entries);
      StringBuffer sb = new StringBuffer();
      for (String entry : entries) {
        sb.append(entry);
      }
      result = sb.toString();
      return result;

    } catch (Exception e) {
      LogUtil.e(TAG, "invalid debug info ", e);
    }
    return result;
  }

  public static synchronized void reset() {
    caches = new ConcurrentHashMap<String, Map<String, String>>();
  }
}
