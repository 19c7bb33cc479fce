/*
 * Immutable record of one slider change: which slider, its new and previous amounts, and a
 * from-user flag.
 */
package com.dorrefen.bk.ui.common.section;

public class SliderEventObject {
	private final int mSliderId;
	private final int mNewAmount;
	private final int mOldAmount;
	private final boolean mFromUser;
	
	public SliderEventObject(int pSliderId, int pNewAmount, int pOldAmount, boolean pFromUser) {
		this.mSliderId = pSliderId;
		this.mNewAmount = pNewAmount;
		this.mOldAmount = pOldAmount;
		this.mFromUser = pFromUser;
	}

	public int getSliderId() {
		return mSliderId;
	}

	public int getNewAmount() {
		return mNewAmount;
	}

	public int getOldAmount() {
		return mOldAmount;
	}

	public boolean isFromUser() {
		return mFromUser;
	}
}
