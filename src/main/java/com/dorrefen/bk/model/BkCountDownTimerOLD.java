/*
 * Keeps a timer's end time, the item it belongs to and its controller, all fixed at construction.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.view.items.ITimerItem;

import java.util.Date;

/**
 * Timer used to notify when events have finished.
 */
@Deprecated
public class BkCountDownTimerOLD {

	protected final Date endTime;
	protected final ITimerItem event;
	protected final Controller controller;

	public BkCountDownTimerOLD(Date pEndTime, ITimerItem pEvent, Controller pController) {
		this.endTime = pEndTime;
		this.event = pEvent;
		this.controller = pController;
	}

	/**
	 * @return the owning controller
	 */
	public Controller getController() {
		return this.controller;
	}

	/**
	 * Needs the session passed in, since the controller field is not used here. DateTimeUtils
	 * computes the remaining time from the end time and that session.
	 */
	public long getMillisLeft(Session pSession) {
		return DateTimeUtils.getDeltaTimeMillisLeft(endTime, pSession);
	}

	public ITimerItem getEvent() {
		return this.event;
	}

	public Date getEndTime() {
		return endTime;
	}

}
