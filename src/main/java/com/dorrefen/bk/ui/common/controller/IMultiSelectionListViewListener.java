package com.dorrefen.bk.ui.common.controller;

/**
 * Implemented by owners of a list that react to multi-selection changes.
 */
public interface IMultiSelectionListViewListener {
	/**
	 * indicates when the user selected or deselected an item while in multi selection mode.
	 * 
	 * @param selection
	 */
	public void onMultiSelectionChanged(boolean selection);
}
