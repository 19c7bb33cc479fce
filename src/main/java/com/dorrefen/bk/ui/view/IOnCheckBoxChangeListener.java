package com.dorrefen.bk.ui.view;

/**
 *
 *  Ein Listener für Änderungen des Zustandes einer CheckBox.
 */
public interface IOnCheckBoxChangeListener {

	/**
	 * Wird aufgerufen, sobald die CheckBox ihren Zustand ändert.
	 * 
	 * @param pIsChecked
	 *            True wenn die CheckBox ausgewählt ist, false sonst.
	 */
	void onCheckedChanged(boolean pIsChecked);

}
