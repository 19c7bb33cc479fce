package com.dorrefen.bk.ui.view;

import android.view.View;

import com.dorrefen.bk.model.BkCountDownTimer;

import java.util.Date;

/**
 * The timer returned from registerTickTimer is the handle that unregisterTickTimer takes. Ticks
 * and the finish call go to the given ISectionItemView.
 */
public interface IControllerTimer {

	/**
	 * Instructed for registering tick timers.
	 * 
	 * @param pItem
	 *            The View the timer belongs to.
	 * @param pItemView
	 *            an callback, which receives an call on onTimerTick(..) when the timer ticks and on onTimerFinished(..) when it finishes.
	 * @param pDate
	 *            the date
	 * @return the timer which is registered.
	 */
	public abstract BkCountDownTimer registerTickTimer(View pItem, ISectionItemView pItemView, Date pDate);

	/**
	 * Unregister the given pTickTimerToUnregister from the master timer.
	 * @param pTickTimerToUnregister
	 *            The timer which should be unregistered.
	 */
	public abstract void unregisterTickTimer(BkCountDownTimer pTickTimerToUnregister);

}
