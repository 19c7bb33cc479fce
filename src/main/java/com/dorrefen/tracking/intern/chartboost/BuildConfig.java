package com.dorrefen.tracking.intern.chartboost;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
