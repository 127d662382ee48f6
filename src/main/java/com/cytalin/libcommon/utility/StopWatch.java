/*
 * Times named events by keeping, per event, a two-element list of start and stop wall-clock
 * milliseconds. start writes the same tick into both slots, so the elapsed time reads 0 until stop
 * overwrites slot 1. stop may be called again, and the latest call wins. Each event name can be
 * started once per instance, since entries are never removed.
 */
package com.cytalin.libcommon.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 计时器类。可以用于单个事件的计时。需要成对调用start与stop方法。
 */
public class StopWatch {
  private Map<String, List<Long>> mTimeTicks = new HashMap<String, List<Long>>();

  /** 开启计时 */
  public Long start(String event) {
    List<Long> ticks = mTimeTicks.get(event);
    if (ticks != null) {
      throw new IllegalArgumentException("事件" + event + "已经存在");
    }
    ticks = new ArrayList<Long>(2);
    long tick = System.currentTimeMillis();
    ticks.add(tick);
    ticks.add(tick);
    mTimeTicks.put(event, ticks);
    return tick;
  }

  /** 停止计时 */
  public Long stop(String event) {
    List<Long> ticks = mTimeTicks.get(event);
    if (ticks == null) {
      throw new IllegalArgumentException("事件" + event + "没有启动");
    }
    long tick = System.currentTimeMillis();
    ticks.set(1, tick);
    return tick;
  }

  /** 返回start与stop之间经过的时间 */
  public Long getElapsedMillisec(String event) {
    List<Long> ticks = mTimeTicks.get(event);
    if (ticks == null) {
      throw new IllegalArgumentException("事件" + event + "没有启动");
    }
    // Slot 1 minus slot 0: start at 1000 and stop at 1250 gives 250.
    return ticks.get(1) - ticks.get(0);
  }

}
