/*
 * Request, accept and decline each send one id straight to the session, with no prompt. Both
 * delete actions first show a yes/no dialog and send the ids only after yes. The single-id delete
 * picks its title and message from whether the reservation is accepted, then both share one bulk
 * delete path.
 */
package com.dorrefen.bk.util;

import android.content.DialogInterface;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;

/**
 * UI actions on castle reservations. Each one sends its request through the activity's network
 * task; the session's answer refreshes the observing controllers.
 */
public class HabitatReservationUtils {

	public static void onRequestHabitatReservation(final BkActivity pActivity, final int pHabitatId) {
		pActivity.runNetworkTask(new NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				pActivity.context().session.requestHabitatReservation(pHabitatId);
			}
		});
	}

	public static void onAcceptReservation(final BkActivity pActivity, final int pReservationId) {
		pActivity.runNetworkTask(new NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				pActivity.context().session.acceptReservation(pReservationId);
			}
		});
	}

	public static void onDeclineRequest(final BkActivity pActivity, final int pReservationId) {
		pActivity.runNetworkTask(new NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				pActivity.context().session.declineReservation(pReservationId);
			}
		});
	}

	/**
	 * Asks before deleting. An accepted reservation is withdrawn, anything else is deleted as a
	 * request. With pCloseController the controller closes once the server has deleted it.
	 */
	public static void onDeleteReservation(ListViewController pController, int pReservationId, boolean pIsAccepted, boolean pCloseController) {
		// The single id is wrapped in a list so it uses the same bulk session call as
		// onDeleteReservations.
		List<Integer> reservationIds = new ArrayList<Integer>();
		reservationIds.add(pReservationId);
		if (pIsAccepted) {
			deleteReservations(pController, reservationIds, R.string.withdraw_reservation, R.string.do_you_really_want_to_withdraw_your_reservation, pCloseController);
		} else {
			deleteReservations(pController, reservationIds, R.string.withdraw_request, R.string.do_you_really_want_to_delete_this_request, pCloseController);
		}
	}

	public static void onDeleteReservations(ListViewController pController, List<Integer> pReservationIds, boolean pIsAccepted, boolean pCloseController) {
		// One confirmation with the general delete texts covers every id in the list.
		deleteReservations(pController, pReservationIds, R.string.delete, R.string.do_you_really_want_to_delete_all_requests_and_reservations, pCloseController);
	}

	private static void deleteReservations(final ListViewController pController, final List<Integer> pReservationIds, int pTitle, int pMessage, final boolean pCloseController) {
		// The dialog is cancelable, so closing it with back leaves everything unchanged, just as
		// No does.
		new BkAlertDialog.Builder(pController.activity()).setCancelable(true).setTitle(pTitle).setMessage(pMessage)
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before the request starts, so it does not stay
						// open while the task runs.
						dialog.dismiss();
						// The task runs through the controller so that the same controller can be
						// closed in onPostExecute.
						pController.runNetworkTask(new NetworkTask() {
							@Override
							public void doNetwork() throws NetworkException, NetworkClientCommand {
								pController.context().session.deleteHabitatReservations(pReservationIds);
							}

							@Override
							public void onPostExecute() {
								// Closing here rather than in onClick keeps the controller open
								// until the delete request has run.
								if (pCloseController) {
									pController.close();
								}
							}
						});
					}
				}).build().show();
	}
}
