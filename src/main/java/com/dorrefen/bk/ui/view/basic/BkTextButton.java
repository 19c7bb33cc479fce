/*
 * A button with an optional Integer item id, null until set, that greys its text while disabled
 * and restores the color it had before.
 */
package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.dorrefen.bk.R;

public class BkTextButton extends Button {
	private Integer	mItemId;
	/**
	 * Only valid while mHasLastTextColor is true.
	 */
	private int mLastTextColor = -1;
	private boolean mHasLastTextColor;

	public BkTextButton(Context pContext) {
		this(pContext, null);
	}

	public BkTextButton(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	/**
	 * ID can be used to differentiate between multiple BkTextButtons in the same section 
	 */
	public Integer getItemId() {
		return mItemId;
	}

	public void setItemId(Integer pSelectionId) {
		mItemId = pSelectionId;
	}
	
	@Override
	public void setEnabled(boolean pEnabled) {
		super.setEnabled(pEnabled);
		if (pEnabled) {
			if (mHasLastTextColor) {
				this.setTextColor(mLastTextColor);
				mHasLastTextColor = false;
			}
		} else {
			// Saving only on the first disable keeps a second disable from recording the grey as
			// the color to restore; for example, blue, disable, disable, enable ends blue.
			if (!mHasLastTextColor) {
				mLastTextColor = this.getCurrentTextColor();
				mHasLastTextColor = true;
			}
			this.setTextColor(getContext().getResources().getColor(R.color.text_grey));
		}
	}
}
