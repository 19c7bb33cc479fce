/*
 * Base for achievement back ends: subclasses handle lifecycle, unlock and display calls, while
 * this class holds the parsed achievement list and an in-memory map of named counters.
 */
package com.dorrefen.tracking.achievement;

import java.util.HashMap;
import java.util.Map;

public abstract class AchievementManager {
  
  public GameAchievements gameAchievements = new GameAchievements();
  private Map<String, Integer> tempCounter = new HashMap<String, Integer>();

  public abstract void onCreate();
  public abstract void onResume();
  public abstract void onPause();
  public abstract void onAchieve(GameAchievementEvent gae);
  public abstract void onShowAchievements();
  public abstract boolean isShowOverviewEnabled();

  public void saveTempCounter(String counterName, int cnt) {
    tempCounter.put(counterName, cnt);
  }

  /**
   * Unknown counter names read as 0, so callers need not save a counter before reading it.
   */
  public int getTempCounter(String counterName) {
    if (tempCounter.containsKey(counterName)) { return tempCounter.get(counterName); } else { return 0; }
  }

  public void resetTempCounter() {
    tempCounter.clear();
  }
}
