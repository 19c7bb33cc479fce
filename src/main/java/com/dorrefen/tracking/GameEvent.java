/*
 * Serializable game event identified only by a string id, handed to trackers.
 */
package com.dorrefen.tracking;

import java.io.Serializable;

public class GameEvent implements Serializable {
  public final String id;

  public GameEvent(String id) {
    this.id = id;
  }
}
