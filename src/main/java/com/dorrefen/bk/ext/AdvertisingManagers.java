/*
 * Combines several advertising managers into one by extending a list of them and forwarding each
 * lifecycle, interstitial and enable call to every element, in list order. isEnabled reports only
 * the last value passed to setEnabled, or true if none was passed, never the elements' own state.
 */
package com.dorrefen.bk.ext;

import com.dorrefen.advertising.base.AdvertisingManager;
import com.dorrefen.engine.bk.IGameActivity;

import java.util.ArrayList;

public class AdvertisingManagers extends ArrayList<AdvertisingManager> implements AdvertisingManager {
	/**
	 * Managers added to the list after setEnabled do not receive that value; only later setEnabled
	 * calls reach them.
	 */
	private boolean mIsEnabled = true;

	@Override
	public void onCreate(IGameActivity pActivity) {
		for (AdvertisingManager anAdvertisingManager : this) {
			anAdvertisingManager.onCreate(pActivity);
		}
	}

	@Override
	public void onEnteredInterstitialPointWithName(String pName) {
		for (AdvertisingManager anAdvertisingManager : this) {
			anAdvertisingManager.onEnteredInterstitialPointWithName(pName);
		}
	}

	@Override
	public void setEnabled(boolean pEnable) {
		mIsEnabled = pEnable;
		for (AdvertisingManager anAdvertisingManager : this) {
			anAdvertisingManager.setEnabled(pEnable);
		}
	}

	@Override
	public boolean isEnabled() {
		return mIsEnabled;
	}

	@Override
	public void onDestroy(IGameActivity pActivity) {
		for (AdvertisingManager anAdvertisingManager : this) {
			anAdvertisingManager.onDestroy(pActivity);
		}
	}
}
