/*
 * No-op achievement manager whose callbacks do nothing and which reports the achievements overview
 * as disabled.
 */
package com.dorrefen.tracking.achievement;

public class DefaultAchievementManager extends AchievementManager {

  @Override
  public void onCreate() {}


  @Override
  public void onAchieve(GameAchievementEvent gae) {}

  @Override
  public void onShowAchievements() {}

  @Override
  public boolean isShowOverviewEnabled() {
    return false;
  }

  @Override
  public void onPause() {
    
  }

  @Override
  public void onResume() {
    
  }
}
