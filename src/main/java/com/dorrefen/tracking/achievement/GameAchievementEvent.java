/*
 * Holds one achievement's id, name, key path, predicate, completion flag and percentage, filled
 * from a property-list dictionary through the BkServerUtils converters.
 */
package com.dorrefen.tracking.achievement;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.utils.BkServerUtils;

public class GameAchievementEvent {

  public String achievementId;
  public String name;
  public String keyPath;
  public String predicate;
  public boolean completed;
  public float percentage;

  public static GameAchievementEvent instantiateFromNSObject  (NSObject pObject) {

    GameAchievementEvent dataObject = new GameAchievementEvent();
    updateFromNSObject(dataObject, pObject);
    return dataObject;
  }

  /**
   * Only an NSDictionary is read; any other object leaves pData untouched. Each key is copied only
   * when present, so absent keys keep the current values, which for a fresh instance are null,
   * false and 0.
   */
  public static void updateFromNSObject (GameAchievementEvent pData, NSObject pObject) {

    if (pObject instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) pObject;

      NSObject object = dict.get("achievementId");
      if (object != null) {
        pData.achievementId = BkServerUtils.getStringFrom(object);
      }
      object = dict.get("name");
      if (object != null) {
        pData.name = BkServerUtils.getStringFrom(object);
      }
      object = dict.get("keyPath");
      if (object != null) {
        pData.keyPath = BkServerUtils.getStringFrom(object);
      }
      object = dict.get("predicate");
      if (object != null) {
        pData.predicate = BkServerUtils.getStringFrom(object);
      }
      object = dict.get("completed");
      if (object != null) {
        pData.completed = BkServerUtils.getBoolFrom(object);
      }
      object = dict.get("percentage");
      if (object != null) {
        // The converter yields a Double that is narrowed here to float, so a stored 33.333333333
        // becomes about 33.333332.
        pData.percentage = BkServerUtils.getDoubleFrom(object).floatValue();
      }
    }
  }

  public void GameAchievementsEvent() {
    percentage = 0;
    completed = false;
  }

  @Override
  public String toString() {
    return "keyPath:"+keyPath+" predicate:"+predicate+" id:"+achievementId+" percent:"+percentage;
  }
}
