/*
 * Handles taps on player profile action cells by sub-type: copy a player link, write a mail, edit
 * permissions, dismiss from the alliance, revoke an invitation, or send an invitation. Each case
 * takes the player from the tapped item. Network actions run through the owning controller's
 * runNetworkTask, and a dismissal asks for confirmation in a dialog first. The handler returns
 * false in every path.
 */
package com.dorrefen.bk.ui.profile.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.dialog.IBkDialog;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.ui.alliance.controller.MultiLineController;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

/**
 * Handles the actions on a player profile.
 * 
 */
public class PlayerProfileActionEventListener extends DefaultSectionListener {
	public PlayerProfileActionEventListener(ListViewController pController) {
		super(pController);
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			boolean aResult = false;
			SectionCellView aView = (SectionCellView) pEvent.getView();
			final PublicPlayer player = (PublicPlayer) pEvent.getItem().getObject();
			// Only a click on the item view itself triggers an action; other touches on the cell
			// return false with no effect.
			if (aView.isItemViewClicked(pEvent)) {
				switch (pEvent.getItem().getSubType()) {
				case 0:
					final BkServerWorld serverWorld = context.worlds.getSelected();
					final String baseUrl = context.getString(R.string.link_prefix);
					StringBuilder playerUrl = new StringBuilder(baseUrl);
					// For example, player id 42 on a world with identifier 7 gives the link_prefix
					// resource followed by "://player?42&7".
					playerUrl.append("://player?").append(player.getId()).append("&")
							.append(serverWorld.identifier);
					// Uses android.text.ClipboardManager, which copies plain text through setText.
					android.text.ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(playerUrl.toString());
					Toast.makeText(context, context.getString(R.string.copy_player_link), Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// A one-player list, so the mail screen opens addressed only to this player.
					Players players = new Players();
					players.add(player);
					MultiLineController.openSendNewMail(controller, players);
					break;
				case 2:
					// Passing true opens the permission screen in modify mode.
					PlayerPermissionController.openController(controller, player, true);
					break;
				case 3:
					onDismissMember(player);
					break;
				case 4:
					onRevokeInvitation(player.getId());
					break;
				case 5:
					onInvite(player.getId());
					break;
				}
			}
			return aResult;
		}
		return false;
	}

	/**
	 * Has no onPostExecute, so nothing on screen changes here after the invitation is sent.
	 */
	private void onInvite(final Integer playerId) {
		controller.runNetworkTask(new NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				context.session.sendInvitation(playerId);
			}
		});
	}

	/**
	 * Like onInvite, this only sends the request and does not refresh anything here.
	 */
	private void onRevokeInvitation(final Integer playerId) {
		controller.runNetworkTask(new NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				context.session.cancelInvitation(playerId);
			}
		});
	}

	/**
	 * The network call runs only after Yes; No and cancelling just close the dialog. pPlayer is
	 * final because the nested listeners capture it.
	 */
	private void onDismissMember(final PublicPlayer pPlayer) {
		IBkDialog aDialog = new BkAlertDialog.Builder(controller.activity()).setCancelable(true)
				.setTitle(R.string.dismiss_member)
				.setMessage(context.getString(R.string.do_you_really_want_to_dismiss_x_from_the_alliance, pPlayer.getNick()))
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						controller.runNetworkTask(new NetworkTask() {

							@Override
							public void doNetwork() throws NetworkException, NetworkClientCommand {
								context.session.dismissPlayer(pPlayer.getId());
							}
						});
					}
				}).build();
		aDialog.show();
	}
}
