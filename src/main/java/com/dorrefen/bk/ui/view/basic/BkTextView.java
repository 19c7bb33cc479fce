/*
 * A text view that shows grey text while disabled.
 */
package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorrefen.bk.R;

/**
 * Custom TextView to add disabled functionality
 */
public class BkTextView extends TextView {
	private int mLastTextColor = -1;
	private boolean mHasLastTextColor = false;
	
	public BkTextView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		// The color from construction, including any style in the attributes, is what every enable
		// restores; a color set later with setTextColor is replaced by it on the next enable.
		mLastTextColor = this.getCurrentTextColor();
		mHasLastTextColor = true;
	}

	public BkTextView(Context pContext) {
		this(pContext, null);
	}
	
	@Override
	public void setEnabled(boolean pEnabled) {
		super.setEnabled(pEnabled);
		if (pEnabled) {
			if (mHasLastTextColor) {
				this.setTextColor(mLastTextColor);
			}
		} else {
			this.setTextColor(getContext().getResources().getColor(R.color.text_grey));
		}
	}
}
