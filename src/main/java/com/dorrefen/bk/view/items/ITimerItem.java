/*
 * Callbacks that receive a timer and its session on each tick and when it finishes.
 */
package com.dorrefen.bk.view.items;

import com.dorrefen.bk.model.BkCountDownTimerOLD;
import com.dorrefen.bk.model.Session;

public interface ITimerItem {
	public void onTimerFinished( BkCountDownTimerOLD pTimer , Session session );
	public void onTimerTick( BkCountDownTimerOLD pTimer , Session session );
 }
