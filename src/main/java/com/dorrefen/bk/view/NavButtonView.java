/*
 * Inflates a navigation button into itself and fills its label and icon from styled attributes.
 * When the boolean attribute is set, it also adds a notification bubble that setNotificator
 * updates.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;

public class NavButtonView extends RelativeLayout {

	private TextView view;

	public NavButtonView(Context context, AttributeSet params) {
		super(context, params);

		LayoutInflater.from(context).inflate(R.layout.view_nav_button, this);

		// Indices 2, 1 and 0 are positions in the NavButtonView styleable array: label text, icon
		// and bubble flag.
		TypedArray typedArray = context.obtainStyledAttributes(params, R.styleable.NavButtonView);

		TextView label = (TextView) findViewById(R.id.label);
		label.setText(typedArray.getResourceId(2, 0));

		ImageView icon = (ImageView) findViewById(R.id.icon);
		icon.setImageResource(typedArray.getResourceId(1, 0));

		boolean notificator = typedArray.getBoolean(0, false);
		if (notificator) {
			LayoutInflater.from(context).inflate(R.layout.view_nav_button_notificator, this);
			view = (TextView) findViewById(R.id.notificator);

			if (context.getResources().getBoolean(R.bool.is_tablet)) {
				// On tablets only the bubble's right margin is replaced.
				RelativeLayout.LayoutParams lp;
				lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
				// left is not changed
				lp.setMargins(lp.leftMargin, lp.topMargin, context.getResources().getDimensionPixelSize(R.dimen.tablet_bubble_margin_right),
				    lp.bottomMargin);
				view.setLayoutParams(lp);
			}
		}

		typedArray.recycle();
	}

	/**
	 * view is set only when the bubble flag was true; otherwise this throws NullPointerException.
	 */
	public void setNotificator(String string, int visibility) {
		this.view.setVisibility(visibility);
		this.view.setText(string);
	}

}
