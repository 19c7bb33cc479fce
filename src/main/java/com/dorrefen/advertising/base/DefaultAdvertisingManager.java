/*
 * No-op advertising manager: each lifecycle and interstitial call does nothing, and isEnabled
 * always returns false, so callers see ads as switched off.
 */
package com.dorrefen.advertising.base;

import com.dorrefen.engine.bk.IGameActivity;

public class DefaultAdvertisingManager implements AdvertisingManager {
	@Override
	public void onCreate(IGameActivity pActivity) {
	}

	@Override
	public void onEnteredInterstitialPointWithName(String pName) {
	}

	@Override
	public void onDestroy(IGameActivity pActivity) {
	}

	@Override
	public void setEnabled(boolean pEnable) {
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
}
