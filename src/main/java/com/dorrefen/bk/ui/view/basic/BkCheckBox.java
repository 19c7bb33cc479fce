/*
 * An image button that toggles a check mark on click and mirrors its state into a caller-supplied
 * set of item ids. setSelected is where state changes: it swaps the image, updates mSelected, adds
 * or removes getItemId() in the set and notifies the change listener. setItemId reads the set to
 * restore state, so call setSelectionMap before setItemId when a view is rebound to another item.
 */
package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.view.IOnCheckBoxChangeListener;

import java.util.Set;

public class BkCheckBox extends BkImageButton {
	public boolean				mSelected;
	/**
	 * Owned by the caller and shared by reference; null means selection is tracked only in
	 * mSelected.
	 */
	private Set<Integer>		mSelectedItems;
	private IOnCheckBoxChangeListener	mCheckBoxListener;

	public final OnClickListener	mDefaultSelectionListener	= new OnClickListener() {

		@Override
		public void onClick(View v) {
			BkCheckBox view = (BkCheckBox) v;
			if (!view.isSelected()) {
				view.setSelected(true);
			} else {
				view.setSelected(false);
			}
		}
	};

	public BkCheckBox(Context context) {
		this(context, null);
	}

	public BkCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(mDefaultSelectionListener);
	}

	@Override
	public void setItemId(int pSelectionId) {
		super.setItemId(pSelectionId);
		// Example: with the set {3, 5}, setItemId(5) checks the box and setItemId(4) clears it;
		// either way the listener fires.
		if (mSelectedItems != null && mSelectedItems.contains(pSelectionId)) {
			setSelected(true);
		} else {
			setSelected(false);
		}
	}

	public void setSelectionMap(Set<Integer> pSelectedItems) {
		mSelectedItems = pSelectedItems;
	}

	public void setSelectionListener(IOnCheckBoxChangeListener pCheckBoxListener) {
		mCheckBoxListener = pCheckBoxListener;
	}

	@Override
	public void setEnabled(boolean pEnabled) {
		if (pEnabled == true) {
			super.setClickable(true);
			super.setOnClickListener(mDefaultSelectionListener);
			setAlpha(255);
			super.setEnabled(true);
		} else {
			super.setClickable(false);
			// Removing the listener stops clicks from toggling; enabling reinstalls the default
			// toggle and replaces any other click listener.
			super.setOnClickListener(null);
			setAlpha(80);
			super.setEnabled(false);
		}
	}

	public void setSelected(boolean pSelect) {
		if (pSelect == true) {
			setImageResource(R.drawable.confirmation_action_icon);
			mSelected = true;
			if (mSelectedItems != null) mSelectedItems.add(getItemId());
		} else {
			setImageResource(0);
			mSelected = false;
			if (mSelectedItems != null) mSelectedItems.remove(getItemId());
		}
		if (mCheckBoxListener != null) mCheckBoxListener.onCheckedChanged(mSelected);
	}

	public boolean isSelected() {
		return mSelected;
	}

}
