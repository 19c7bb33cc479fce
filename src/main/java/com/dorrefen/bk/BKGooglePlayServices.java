package com.dorrefen.bk;

/**
 * Keys of the advertising info.
 */
public class BKGooglePlayServices {
	/**
	 * These key strings must stay unchanged for code that looks values up by them.
	 */
	public final static String KEY_ADVERTISING_ID = "AdId";
	public final static String KEY_IS_LIMITED = "Limited";
}
