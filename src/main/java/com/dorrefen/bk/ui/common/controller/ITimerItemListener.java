package com.dorrefen.bk.ui.common.controller;

import com.dorrefen.bk.model.BkCountDownTimer;

/**
 * Interface that enables the view item to implement the two callbacks necessary to react when a countdown timer is running.
 *
 *
 */
public interface ITimerItemListener {
	
	/** Callback method called on each tick to indicate the change.
	 * 
	 * @param pTimer
	 *          the timer that has been changed and is running
	 */
	public void onTick(BkCountDownTimer pTimer);
	/**
	 * Callback method that is called when the timer ends and sends a final tick. After it there are no more ticks.
	 * 
	 * @param pTimer
	 *          the timer that has just finished
	 */
	public void onFinished(BkCountDownTimer pTimer);
}
