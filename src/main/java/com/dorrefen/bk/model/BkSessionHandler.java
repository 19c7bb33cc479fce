/*
 * Runs session work on the main thread. The send methods post messages to this handler, and
 * handleMessage performs them there in the order they were sent, with the kind in arg1 and the
 * payload in obj. Observer changes and notifications are skipped when there is no session. Logout
 * tears the session down and may start an automatic login.
 */
package com.dorrefen.bk.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.StartScreenController;
import com.dorrefen.bk.ext.Observable;
import com.dorrefen.bk.ui.common.controller.MainController;

public class BkSessionHandler extends Handler {
	/**
	 * Codes are placed in Message.arg1, not in Message.what.
	 */
	public static final int NOTIFY_SESSION_OBSERVERS = 1;
	public static final int ADD_OBSERVER = 2;
	public static final int REMOVE_OBSERVER = 3;
	public static final int LOGOUT = 4;

	private final BkContext mContext;

	public BkSessionHandler(BkContext pContext) {
		// Binding to the main looper makes every message run on the UI thread, whatever thread
		// sent it.
		super(Looper.getMainLooper());

		mContext = pContext;
	}

	@Override
	public void handleMessage(Message pMsg) {
		switch (pMsg.arg1) {
			case NOTIFY_SESSION_OBSERVERS:
				if (mContext.session != null)
					mContext.session.notiyObersersSynchronized((Controller.OBSERVER_TYPE[]) pMsg.obj);

				break;
			case ADD_OBSERVER:
				if (mContext.session != null)
					mContext.session.addObserverSynchronized((Observable.Observer) pMsg.obj);

				break;
			case REMOVE_OBSERVER:
				if (mContext.session != null)
					mContext.session.removeObserverSynchronized((Observable.Observer) pMsg.obj);

				break;
			case LOGOUT:
			{
				MainController mainController = (MainController) pMsg.obj;

				if (mContext.session != null) {
					Session aSession = mContext.session;
					// Disconnects before showing the root screen and clearing cached bitmaps, then
					// lets the tracking and tutorial managers react before the session is dropped.
					aSession.disconnect();
					mainController.showRoot();
					mContext.bitmapStore.clear();

					if (mContext.session.eventTrackingManager != null) {
						mContext.session.eventTrackingManager.onLogout();
					}

					if (null!= mContext.session.tutorialManager ) {
						mContext.session.tutorialManager.onLogout();
					}

					// The session is cleared before triggerAutoLogin runs.
					mContext.session = null;
					Bundle autoLogin = pMsg.getData();
					// Auto login happens only when showRoot left a StartScreenController as the
					// current controller.
					if (autoLogin != null && mainController.getCurrentController() instanceof StartScreenController)
						((StartScreenController) mainController.getCurrentController()).triggerAutoLogin(autoLogin);
				} else {
					mainController.showRoot();
					mContext.session = null;
				}
				break;
			}
		}
	}

	public void sendNotifyObservers(Controller.OBSERVER_TYPE... pTypes) {
		Message msg = new Message();
		msg.arg1 = NOTIFY_SESSION_OBSERVERS;
		// The varargs array is passed as is and cast back to OBSERVER_TYPE[] when handled.
		msg.obj = pTypes;
		sendMessage(msg);
	}

	public void sendLogout(MainController pMainController, Bundle pAutoLogin) {
		Message msg = new Message();
		msg.arg1 = LOGOUT;
		msg.obj = pMainController;
		msg.setData(pAutoLogin);
		sendMessage(msg);
	}

	public void sendAddObserver(Observable.Observer pObserver) {
		Message msg = new Message();
		msg.arg1 = ADD_OBSERVER;
		msg.obj = pObserver;
		sendMessage(msg);
	}

	public void sendRemoveObserver(Observable.Observer pObserver) {
		Message msg = new Message();
		msg.arg1 = REMOVE_OBSERVER;
		msg.obj = pObserver;
		sendMessage(msg);
	}
}
