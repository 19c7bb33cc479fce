package com.dorrefen.advertising.base;

import com.dorrefen.engine.bk.IGameActivity;

public interface AdvertisingManager {
    /**
     * These strings are the names passed to onEnteredInterstitialPointWithName. Implementations
     * match them exactly, so the text itself (case and spaces included) must agree, not just the
     * constant name.
     */
    static String LOCATION_CASTLE        = "Castle";//Enter Castle
    static String LOCATION_MAIN_MENU     = "Main menu";//Enter MainMenu
    static String LOCATION_MAP           = "Map";//Enter Map
    static String LOCATION_MESSAGES      = "Message";//Enter Messages
    static String LOCATION_TEST          = "Test";//Enter Test
    static String LOCATION_SHOW_MORE_GAMES = "More games";// Press More Games

    void onCreate(IGameActivity pActivity);
	
    void setEnabled(boolean pEnable);
    boolean isEnabled();
	
	/**
	 * Call this method to notify the Advertisement manager that
	 * the interstitial point with the given name has been entered.
	 */
	void onEnteredInterstitialPointWithName(String pName);

	void onDestroy(IGameActivity pActivity);
}
