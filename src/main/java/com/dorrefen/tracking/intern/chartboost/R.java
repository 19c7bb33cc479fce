package com.dorrefen.tracking.intern.chartboost;

public final class R {
  public static final class string {
    public static final int chartboost_app_id = 2131099648;
    public static final int chartboost_app_signature = 2131099649;
  }
}
