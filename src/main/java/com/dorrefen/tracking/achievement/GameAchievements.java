/*
 * List of achievement events built from a property-list array, one event per element, each element
 * parsed by GameAchievementEvent.
 */
package com.dorrefen.tracking.achievement;

import com.dd.plist.NSArray;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.Collection;

public class GameAchievements extends ArrayList<GameAchievementEvent> {
  private static final long serialVersionUID = -932726731913158947L;

  public GameAchievements() {
    
  }
  public GameAchievements(Collection<? extends GameAchievementEvent> collection) {
      super(collection);
  }
  public GameAchievements(int capacity) {
      super(capacity);
  }
  
  public static GameAchievements instantiateFromNSObject(NSObject pObject) {
    GameAchievements myVar = new GameAchievements();
    updateFromNSObject(myVar, pObject);
    return myVar;
  }

  /**
   * Appends to pData without clearing it, so calling twice with the same array duplicates entries,
   * and a non-array object adds nothing. Elements that are not dictionaries still add an event
   * whose fields are all at their defaults.
   */
  public static void updateFromNSObject(GameAchievements pData, NSObject pObject) {
    if (pObject instanceof NSArray) {
      NSArray array = (NSArray) pObject;
      NSObject[] arr = array.getArray();
      for (int index = 0; index < arr.length; index++) {
        NSObject object = arr[index];
        GameAchievementEvent cd = GameAchievementEvent.instantiateFromNSObject(object);
        pData.add(cd);
      }
    }
  }

}
