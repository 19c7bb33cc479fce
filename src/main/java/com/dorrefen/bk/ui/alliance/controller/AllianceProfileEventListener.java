/*
 * Handles taps on alliance profile rows by switching on the item's sub type number. For
 * SectionCellView rows the actions are: rename, show on map, open rankings, open members, edit the
 * description, copy a link, change the relationship, accept or decline an invitation, and accept
 * or delete a sharing. For FreeTextSectionCellView rows, sub type 6 copies the description on a
 * long press. Server changes are sent as NetworkTasks through the controller. The method returns
 * true only when one of these actions actually ran.
 */
package com.dorrefen.bk.ui.alliance.controller;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.alliance.AllianceSharing;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.controller.AllianceRankingsController;
import com.dorrefen.bk.ui.view.FreeTextSectionCellView;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.ActivityUtils;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;

public class AllianceProfileEventListener extends DefaultSectionListener {

	public AllianceProfileEventListener(ListViewController pController) {
		super(pController);
	}

	@Override
	public boolean onActionPerformed(final SectionEvent pEvent) {
		boolean clicked = false;
		// The view is cast to SectionCellView, so every item of this type must be shown in that
		// view class.
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			final SectionCellView view = (SectionCellView) pEvent.getView();
			switch (pEvent.getItem().getSubType()) {
			case 0: // alliance name edited
				// Only a submit of the right-hand edit field triggers the rename; other events on
				// this row return false.
				if (view.isOnSubmitRightTextEdit(pEvent)) {
					controller.runNetworkTask(new NetworkTask() {
						@Override
						public void doNetwork() throws NetworkException,
								NetworkClientCommand {
							// The edit value is read when the task runs, not when the event
							// arrived.
							context.session.changeAllianceData(view.getRightTextEditValue(), null);
						}
					});
					clicked = true;
				}
				break;
			case 1: // show on map
				if (view.isItemViewClicked(pEvent)) {
					PublicAlliance alliance = (PublicAlliance) pEvent
							.getItem().getObject();
					controller.showOnMap(alliance);
					clicked = true;
				}
				break;
			case 4: // alliance rankings
				if (view.isItemViewClicked(pEvent)) {
					PublicAlliance alliance = (PublicAlliance) pEvent.getItem().getObject();
					Bundle args = new Bundle();
					// The receiving controller must read the alliance under the key "alliance".
					args.putSerializable("alliance", alliance);
					controller.parent().openController(AllianceRankingsController.class, args);
					clicked = true;
				}
				break;
			case 5: // members
				if (view.isItemViewClicked(pEvent)) {
					PublicAlliance alliance = (PublicAlliance)pEvent.getItem().getObject();
					Bundle arguments = new Bundle();
					arguments.putSerializable("alliance", alliance);
					controller.parent().openController(AllianceMemberController.class, arguments);
					clicked = true;
				}
				break;
			case 7: // description
				if (view.isItemViewClicked(pEvent)) {
					MultiLineController.openAllianceDescription(controller);
					clicked = true;
				}
				break;
			case 8: // alliance link
				if (view.isItemViewClicked(pEvent)) {
					// create the link of the alliance
					PublicAlliance alliance = (PublicAlliance) pEvent
							.getItem().getObject();
					BkServerWorld r = context.worlds
							.getSelected();
					String uri = context.getString(R.string.link_prefix)
							+ "://alliance?" + alliance.getId() + "&"
							+ r.identifier;

					// copy to clipboard
					ClipboardManager clipboard = (ClipboardManager) context
							.getSystemService(context.CLIPBOARD_SERVICE);
					clipboard.setText(uri);
					Toast.makeText(context,
							context.getString(R.string.copy_alliance_link),
							Toast.LENGTH_SHORT).show();
					clicked = true;
				}
				break;
			case 9: // change relationship
				if (view.isItemViewClicked(pEvent)) {
					PublicAlliance alliance = (PublicAlliance) pEvent
							.getItem().getObject();
					ChangeAllianceRelationshipController.openController(controller,
							alliance);
					clicked = true;
				}
				break;
			case 10: // accept invitation
				if (view.isItemViewClicked(pEvent)) {
					PublicAlliance alliance = (PublicAlliance) pEvent
							.getItem().getObject();
					acceptInvitation(alliance);
					clicked = true;
				}
				break;
			case 11: // decline invitation
				if (view.isItemViewClicked(pEvent)) {
					PublicAlliance alliance = (PublicAlliance) pEvent
							.getItem().getObject();
					declineInvitation(alliance);
					clicked = true;
				}
				break;
			case 12: // accept sharing
				if (view.isItemViewClicked(pEvent))
				{
					// Sub types 12 to 15 carry an AllianceSharing object, not a PublicAlliance.
					final AllianceSharing allianceSharing = (AllianceSharing)pEvent.getItem().getObject();
					controller.runNetworkTask(new NetworkTask()
					{
						@Override
						public void doNetwork() throws NetworkException, NetworkClientCommand 
						{
						  	// The session call takes a list of ids, so the single sharing id is
						  	// wrapped in one.
						  	List<String> list = new ArrayList<String>();
						
						  	list.add(allianceSharing.getId());
						  	
						  	context.session.acceptAllianceSharing(list);
						}
					});
					clicked = true;
				}
				break;
			// Sub types 13, 14 and 15 all delete the sharing in the same way.
			case 13: // delete sharing
			case 14:
			case 15:
				if (view.isItemViewClicked(pEvent))
				{
					final AllianceSharing allianceSharing = (AllianceSharing)pEvent.getItem().getObject();
					controller.runNetworkTask(new NetworkTask()
					{
						@Override
						public void doNetwork() throws NetworkException, NetworkClientCommand 
						{
						  	List<String> list = new ArrayList<String>();
						
						  	list.add(allianceSharing.getId());
						  	
						  	context.session.deleteAllianceSharing(list);
						}
					});
					clicked = true;
				}
				break;				
			default:
				break;
			}
		} else if (pEvent.getItem().isOfType(FreeTextSectionCellView.class)) {
			switch (pEvent.getItem()
					.getSubType()) {
			case 6: // description text, copied on long click
				// Only long clicks act here; a short click returns false.
				if (pEvent.isLongClick()) {
					PublicAlliance alliance = (PublicAlliance) pEvent
							.getItem().getObject();

					CharSequence text = alliance.getDescription();
					// A null or empty description is replaced by the no_description text, so the
					// clipboard never receives empty text. The text then passes through the text
					// parser before copying.
					if (text == null || text.length() == 0) {
						text = context.getString(R.string.no_description);
					}
					ActivityUtils.copyTextToClipboard(context, context.getTextParser().parseText(text));
					clicked = true;
				}
				break;
			default:
				break;
			}
		}
		return clicked;
	}

	/**
	 * Asks for confirmation first and sends the request only when OK is pressed. The title reads
	 * "change alliance" instead of "accept invitation" when the player already has an alliance.
	 */
	private void acceptInvitation(final PublicAlliance pAlliance) {
		final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before the network task starts.
				dialog.dismiss();
				controller.runNetworkTask(new NetworkTask() {
					
					@Override
					public void doNetwork() throws NetworkException, NetworkClientCommand {
						context.session.acceptInvitation(pAlliance.getId());
					}
				});
				
			}
		};
        new BkAlertDialog.Builder(controller.activity()).setCancelable(false)
        .setTitle(context.getString(context.session.player.hasAlliance()? R.string.change_alliance : R.string.accept_invitation))
        .setNegativeButton(R.string.cancel, BkAlertDialog.cancelListener)
        .setPositiveButton(R.string.ok, okListener)
        .build()
        .show();
	}

	/**
	 * Unlike accepting, declining sends the request at once with no confirmation.
	 */
	private void declineInvitation(final PublicAlliance pAlliance) {
		controller.runNetworkTask(new NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException,
					NetworkClientCommand {
				context.session.declineInvitation(pAlliance.getId());
			}
		});
	}
}
