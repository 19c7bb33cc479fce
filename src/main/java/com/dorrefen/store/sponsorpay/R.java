package com.dorrefen.store.sponsorpay;

public final class R {
  public static final class string {
    public static final int advertiser_id=0x7f06000d;
    public static final int app_key=0x7f06000e;
    public static final int applovin_api_key=0x7f060013;
    public static final int flurry_api_key=0x7f060012;
    public static final int sponsor_pay_video_mediation_app_id=0x7f060010;
    public static final int sponsor_pay_video_mediation_security_token=0x7f060011;
    public static final int sponsorpay_label=0x7f06000f;
  }
  public static final class bool {
    public static final int sponsor_pay_enabled=0x7f070001;
  }
}
