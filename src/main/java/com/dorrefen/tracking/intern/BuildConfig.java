package com.dorrefen.tracking.intern;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
