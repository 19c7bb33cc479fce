/*
 * Extends the end-time timer with the Android view and the section item view it belongs to, and
 * reaches the session through the stored controller.
 */
package com.dorrefen.bk.model;

import android.view.View;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.view.ISectionItemView;
import com.dorrefen.bk.view.items.ITimerItem;

import java.util.Date;

public class BkCountDownTimer extends BkCountDownTimerOLD {

	private final View mView;
	private final ISectionItemView mViewInterface;

	public BkCountDownTimer(Date pEndTime, ITimerItem pEvent, Controller pController, View pView, ISectionItemView pViewInterface) {
		super(pEndTime, pEvent, pController);
		this.mView = pView;
		this.mViewInterface = pViewInterface;
	}

	/**
	 * @return the view this timer belongs to
	 */
	public View getView() {
		return this.mView;
	}

	/**
	 * @return the owning session
	 */
	public Session getSession() {
		// Asks the controller on each call rather than storing the session.
		return controller.session();
	}

	public ISectionItemView getTimerView() {
		return mViewInterface;
	}
}
