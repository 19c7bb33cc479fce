package com.dorrefen.store;

public final class R {
  public static final class string {
    public static final int attack_warning=0x7f060033;
    public static final int force_default_purchase_locale=0x7f06002f;
    public static final int new_message=0x7f060031;
    public static final int store_name=0x7f060030;
    public static final int you_are_under_attack=0x7f060034;
    public static final int you_have_a_new_message=0x7f060032;
  }
  public static final class bool {
    public static final int has_push_notifications=0x7f070003;
    public static final int show_privacy=0x7f070002;
    public static final int show_purchase_confirm_dialog=0x7f070005;
    public static final int show_purchase_succeed_dialog=0x7f070006;
    public static final int use_display_name_for_products=0x7f070004;
  }
}
