/*
 * Applies the relationship state the player picks for an alliance. The tapped row carries a Pair
 * of the new state and the alliance. The state is sent to the server in a NetworkTask, and the
 * modal controller closes once the task's onPostExecute runs.
 */
package com.dorrefen.bk.ui.alliance.controller;

import android.util.Pair;

import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

public class ChangeAllianceRelationshipEventListener extends DefaultSectionListener {

	public ChangeAllianceRelationshipEventListener(ListViewController pController) {
		super(pController);
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			SectionCellView view = (SectionCellView) pEvent.getView();
			switch (pEvent.getItem().getSubType()) {
			case 0: // relationship state selected
				if (view.isItemViewClicked(pEvent)) {
					@SuppressWarnings("unchecked")
					final Pair<Integer, PublicAlliance> pair = (Pair<Integer, PublicAlliance>) pEvent.getItem().getObject();
					final int newState = pair.first;
					final PublicAlliance alliance = pair.second;
					controller.runNetworkTask(new NetworkTask(){
						@Override
						public void doNetwork() throws NetworkException,NetworkClientCommand {
							context.session.setDiplomaticRelation(alliance.getId(), newState);
						}
						@Override
						public void onPostExecute() {
							// Closing happens in onPostExecute, after the request, not when the
							// row is tapped.
							controller.close();
						}
					});
				}
				break;
			default:
				break;
			}
		}
		// Returns false in every case, even after a request has started.
		return false;
	}
}
