/*
 * An image view whose setEnabled only dims the image to alpha 80 or restores 255; super is not
 * called, so the view's enabled flag stays as it was.
 */
package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BkImageView extends ImageView {
	public BkImageView(Context pContext) {
		this(pContext, null);
	}

	public BkImageView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	@Override
	public void setEnabled(boolean pEnabled) {
		if (pEnabled == true) {
			setAlpha(255);
		} else {
			setAlpha(80);
		}
	}
}
