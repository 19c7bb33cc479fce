package com.dorrefen.tracking.achievement;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
