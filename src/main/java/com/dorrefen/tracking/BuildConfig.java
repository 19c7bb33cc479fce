package com.dorrefen.tracking;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
