package com.dorrefen.tracking.mobileapptracking;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
