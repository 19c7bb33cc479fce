/*
 * Holds the app's Tracker instances as a set and forwards lifecycle calls, parameters and tracking
 * intents to each of them. onTrack maps an intent's action string to an IntentType and calls the
 * matching Tracker method on every member, taking event and purchase objects from the "payload"
 * extra.
 */
package com.dorrefen.bk.receiver;

import android.content.Intent;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.tracking.GameEvent;
import com.dorrefen.tracking.Purchase;
import com.dorrefen.tracking.Tracker;

import java.util.HashSet;
import java.util.Map;

public class Trackers extends HashSet<Tracker> {

  public void onCreate(BkActivity activity) {
    // Adding a tracker that is already in the set leaves the HashSet unchanged, so the loop keeps
    // iterating the same members.
    for (Tracker tracker : this) {
      tracker.onCreate(activity);
      add(tracker);
    }
  }

  public void setParams(Map<String, Object> pParams) {
    for (Tracker tracker : this) {
      tracker.setParams(pParams);
    }
  }

  public void onTrack(Intent intent) {
    for (Tracker tracker : this) {
      // The action is resolved inside the loop, so with an empty set an unknown action throws
      // nothing. With members present, it throws IllegalArgumentException at the first tracker.
      switch (IntentType.valueOf(intent)) {
        case INSTALL_REFERRER:
          tracker.onInstall(intent);
          break;
        case GAME_EVENT:
          // The "payload" extra must be a serializable GameEvent for this action, and a Purchase
          // for the PURCHASE action below, or the cast fails.
          tracker.onGameEvent((GameEvent) intent.getSerializableExtra("payload"));
          break;
        case PURCHASE:
          tracker.onPurchase((Purchase) intent.getSerializableExtra("payload"));
          break;
        case APP_START:
          tracker.onStart();
          break;
        case APP_STOP:
          tracker.onStop();
          break;
        case APP_DESTROY:
          tracker.onDestroy();
          break;
      }
    }
  }

  /**
   * Help map incoming intent to corresponding method call on {@link Tracker}.
   */
  public enum IntentType {
    INSTALL_REFERRER("com.android.vending.INSTALL_REFERRER"),
    GAME_EVENT("com.dorrefen.tracking.GAME_EVENT"),
    PURCHASE("com.dorrefen.tracking.PURCHASE"),
    APP_START("com.dorrefen.tracking.APP_START"),
    APP_STOP("com.dorrefen.tracking.APP_STOP"),
    APP_DESTROY("com.dorrefen.tracking.APP_DESTROY");

    public final String action;

    IntentType(String actionName) {
      this.action = actionName;
    }

    /**
     * Compares each constant's action with the intent's action by linear search. A null or
     * unlisted action matches none and throws IllegalArgumentException.
     */
    public static IntentType valueOf(Intent intent) {
      for (IntentType t : IntentType.values()) {
        if (t.action.equals(intent.getAction())) {
          return t;
        }
      }
      throw new IllegalArgumentException("there is no intent type for intent " + intent);
    }

  }
}
