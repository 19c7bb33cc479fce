/*
 * An icon-sized image button that starts disabled and dimmed. activate and deactivate switch
 * clickability, opacity and enabled state together, and the click listener is kept in a field so
 * activate can reattach it.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrefen.bk.R;

public class ActionView extends ImageView {

	private View.OnClickListener listener;

	public ActionView(Context context) {
		this(context, null);
	}

	public ActionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// define layout params

		Integer iconSize = context.getResources().getDimensionPixelSize(R.dimen.icon_base_size);
		// Square icon_base_size box with element_margin on every side.
		Integer margin = context.getResources().getDimensionPixelSize(R.dimen.element_margin);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(iconSize, iconSize);
		lp.setMargins(margin, margin, margin, margin);
		this.setLayoutParams(lp);
		this.setScaleType(ScaleType.CENTER_INSIDE);
		this.setBackgroundResource(R.drawable.button_selector);

		// set state
		this.deactivate();
	}

	public void deactivate() {
		this.setClickable(false);
		super.setOnClickListener(null);
		// Image alpha runs 0 to 255, so 80 dims the icon to about a third.
		this.setAlpha(80);
		this.setEnabled(false);
	}

	public void activate() {
		this.setClickable(true);
		super.setOnClickListener(this.listener);
		this.setAlpha(255);
		this.setEnabled(true);
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		super.setOnClickListener(listener);
		// Installed immediately even while deactivated, and kept for the next activate.
		this.listener = listener;
	}
}
