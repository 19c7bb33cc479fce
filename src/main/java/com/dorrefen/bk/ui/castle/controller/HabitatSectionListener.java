/*
 * Reacts to taps in the habitat header by dispatching cell-view items on their subtype. Subtype 0
 * opens billing and 1 opens artifact info or the artifact controller. Subtype 3 opens resource
 * exchange for the building id given at construction. Subtype 4 opens a rename dialog; a
 * non-empty, changed name is sent to the session inside a network task.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.InfoDialog;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.dialog.BkEditTextDialog;
import com.dorrefen.bk.ui.artifact.controller.ArtifactController;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.controller.BillingController;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

/**
 * Each type of SectionListView needs its own SectionListener - this one is for the header - Habitat
 * name, resources, etc.
 */
public class HabitatSectionListener extends DefaultSectionListener {

	/**
	 * Building id passed to the resource exchange controller for subtype 3; no other branch reads
	 * it.
	 */
	private final int mBuildingId;

	public HabitatSectionListener(ListViewController pController, int pBuildingId) {
		super(pController);
		mBuildingId = pBuildingId;
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		boolean actionHandled = false;
		// It's a view type ListItem
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			SectionCellView scv = (SectionCellView) pEvent.getView();
			// What was clicked?
			switch (pEvent.getItem().getSubType()) {
				case 0:
					switchToGoldView();
					actionHandled = true;
					break;
				case 1:
					// If the artifact info is clicked - display the info
					// dialog, else the artifact dialog
					if (scv.isRightIconClicked(pEvent)) {
						new InfoDialog(controller.activity(), "ArtifactInfo.html").show();
					} else {
						controller.showModalController(ArtifactController.class, null);
					}
					actionHandled = true;
					break;
				case 4:
					showEditTextDialog(pEvent.getItem().getObject());
					actionHandled = true;
					break;
				case 3:
					UnitAndResourceController.openExchangeResourceController(controller, mBuildingId, 6);
					actionHandled = true;
					break;
			}
		}
		// Stays false for non-cell items and for any subtype other than 0, 1, 3 and 4.
		return actionHandled;
	}

	private void showEditTextDialog(Object object) {
		final String title = context.getString(R.string.rename_habitat);
		// The stored name is run through the text parser; the parsed text is both the prefilled
		// value and the baseline the new name is compared against.
		final CharSequence currentHabitatName = context.getTextParser().parseText(context.session.getSelectedHabitat().getName());
		final BkEditTextDialog.IOnPositiveActionListener positiveActionListener;
		final boolean cancelable;
		// If the row object already implements the positive-action listener, it replaces the
		// default rename handling. The dialog then becomes non-cancelable, gets no cancel button,
		// and is set to show after unregistering.
		if (object != null && object instanceof BkEditTextDialog.IOnPositiveActionListener) {
			positiveActionListener = (BkEditTextDialog.IOnPositiveActionListener) object;
			cancelable = false;
		} else {
			positiveActionListener = new BkEditTextDialog.IOnPositiveActionListener() {
				public void onPositiveAction(BkEditTextDialog dialog, CharSequence newHabitatName) {
					// An empty entry shows an error dialog and contacts no server, while an
					// unchanged name is ignored; the edit dialog is dismissed in all cases.
					if (newHabitatName.length() == 0) {
						showInvalidNameInputDialog(controller.activity());
					} else if (currentHabitatName.toString().compareTo(newHabitatName.toString()) != 0) {
						onChangeHabitatName(newHabitatName);
					}
					dialog.dismiss();
				}
			};
			cancelable = true;
		}
		BkEditTextDialog.Builder builder =
				new BkEditTextDialog.Builder(controller.activity()).setTitle(title).setEditText(currentHabitatName, true)
						.setPositiveButton(R.string.ok, positiveActionListener).setCancelable(cancelable);
		// Only the default, cancelable path offers a cancel button.
		if (cancelable) {
			builder.setNegativeButton(R.string.cancel);
		} else {
			builder.setShowsAfterUnregistering(true);
		}

		builder.build().show();
	}

	public void switchToGoldView() {
		// The billing screen is opened with an empty bundle.
		Bundle args = new Bundle();
		controller.parent().openController(BillingController.class, args);
	}

	/**
	 * Show an error dialog that the entered name is not allowed
	 */
	private void showInvalidNameInputDialog(BkActivity activity) {
		BkContext context = activity.context();
		final String title = context.getString(R.string.invalid_input);
		final String message = context.getString(R.string.the_name_you_entered_is_not_allowed);
		// The OK button only closes this error dialog.
		final DialogInterface.OnClickListener invalidNameListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		};
		new BkAlertDialog.Builder(activity) //
				.setTitle(title) //
				.setMessage(message) //
				.setDismissButton(R.string.ok, invalidNameListener) //
				.build().show();
	}

	/**
	 * This function should only be called when the check against the old habitat
	 * name is made
	 */
	private void onChangeHabitatName(final CharSequence newName) {
		// The session call runs inside a network task handed to the controller, and
		// NetworkException from doNetwork is not caught here.
		controller.runNetworkTask(new NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				// The habitat id is read when the task runs, not when the dialog was confirmed,
				// and the name is converted to a plain String first.
				context.session.changeHabitatName(context.session.getSelectedHabitat().getId(),
						String.valueOf(newName));
			}
		});
	}

}
