/*
 * An image button that carries an integer item id, which is -1 until set, and dims its image to
 * alpha 80 when disabled.
 */
package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class BkImageButton extends ImageButton {
	private Integer					mItemId			=   -1;

	public BkImageButton(Context pContext) {
		this(pContext, null);
	}

	public BkImageButton(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public Integer getItemId() {
		return mItemId;
	}

	public void setItemId(int pSelectionId) {
		mItemId = pSelectionId;
	}

	@Override
	public void setEnabled(boolean pEnabled) {
		super.setEnabled(pEnabled);
		// Disabling also stops clicks; enabling restores full alpha 255 and clickability.
		if (pEnabled == true) {
			super.setClickable(true);
			setAlpha(255);
		} else {
			super.setClickable(false);
			setAlpha(80);
		}
	}
}
