/*
 * Tracker subtype that redeclares onCreate with a final activity parameter.
 */
package com.dorrefen.tracking.intern;

import android.app.Activity;

import com.dorrefen.tracking.Tracker;

public interface InternTracker extends Tracker {

  @Override
  void onCreate(final Activity activity);
}
