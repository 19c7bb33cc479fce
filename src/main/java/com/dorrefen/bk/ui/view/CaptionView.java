/*
 * Caption text view that can carry one icon on any side and can count up toward a maximum in fixed
 * steps. The constructor sets centered text, wrap-content params with side margins, and the
 * caption style.
 */
package com.dorrefen.bk.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.view.basic.BkTextView;

public class CaptionView extends BkTextView {
	
	public static final int ICON_POSITION_TOP = 0;
	public static final int ICON_POSITION_BOTTOM = 1;
	public static final int ICON_POSITION_LEFT = 2;
	public static final int ICON_POSITION_RIGHT = 3;

	private int lastIconId = -1;
	private int lastIconPosition = -1;
	
	public CaptionView(Context pContext) {
		this(pContext, null);
	}

	public CaptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = getContext().getResources().getDimensionPixelSize(R.dimen.element_margin);
		lp.setMargins(margin, 0, margin, 0);
		setLayoutParams(lp);
		setTextAppearance(context, R.style.text_caption);
	}

	public void setIconAndText(int pIcon, CharSequence pText, int pIconPosition) {
		// Null or empty text keeps the current text. String.equals matches only an empty String,
		// so an empty non-String CharSequence is still set.
		if (pText != null && !"".equals(pText)) {
			setText(pText);
		}
		setIcon(pIcon, pIconPosition);
	}

	public void setIconAndText(int pIcon, CharSequence pText) {
		setIconAndText(pIcon, pText, ICON_POSITION_TOP);
	}

	public void setIcon(int pIcon, int pIconPosition) {
		lastIconId = pIcon;
		lastIconPosition = pIconPosition;
		// An id of -1, or a position outside the four constants, leaves the current icons; the id
		// and position are still recorded.
		if (pIcon != -1) {
			Drawable icon = getContext().getResources().getDrawable(pIcon);
				
			switch(pIconPosition) {
				case ICON_POSITION_TOP:
					setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
					break;
				case ICON_POSITION_BOTTOM:
					setCompoundDrawablesWithIntrinsicBounds(null, null, null, icon);
					break;
				case ICON_POSITION_LEFT:
					setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
					break;
				case ICON_POSITION_RIGHT:
					setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
					break;
			}
		}
	}
	
	/**
	 * Enabling or disabling this view does nothing.
	 */
	@Override
	public void setEnabled(boolean pEnabled) {
	}
	
	private int mMaximum;
	private int mStep;
	private int mMaxSteps;
	
	public void initCounter(int pMaximum, int pMaxSteps) {
		mMaximum = pMaximum;
		mMaxSteps = pMaxSteps;
		mStep = 0;
		setText(String.valueOf(0));
	}
	
	public void updateCounter() {
		// Integer division: a maximum of 100 over 3 steps gives 33 a step, so calls show 0, 33,
		// 66, 99, then 100 once 132 is clamped. pMaxSteps of 0 throws ArithmeticException.
		int current = (mMaximum / mMaxSteps) * mStep;
		if (current > mMaximum) {
			current = mMaximum;
		}
		setText(String.valueOf(current));
		mStep++;
	}
}
