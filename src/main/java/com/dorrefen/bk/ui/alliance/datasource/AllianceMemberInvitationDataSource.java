/*
 * Builds the list for the player's own alliance's pending invitations: one cell per invited
 * player, followed by an optional footer. It reads the invitations and member count from the
 * session player's private alliance and the member limit from the session's default values. Each
 * call replaces the inherited item list and returns this data source.
 */
package com.dorrefen.bk.ui.alliance.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

/**
 * Lists all pending member invitations.
 * 
 */
public class AllianceMemberInvitationDataSource extends DefaultDataSource {

	/**
	 * Adds a footer with how many members can still be invited, if the
	 * alliance has a member limit.
	 */
	@Override
	public ISectionDataSource generateSectionItemList(final BkContext context, final Controller controller) {
		Session session = context.session;
		Player player = session.player;
		Alliance privateAlliance = session.player.getPrivateAlliance();
		Players invitationList = privateAlliance.getInvitations();

		// A null invitation list is treated as empty, so the list may contain only the footer.
		if (invitationList == null) {
			invitationList = new Players();
		}
		// The capacity leaves room for the invitation cells plus one footer item.
		mItemList = new ArrayList<SectionItem>(invitationList.size() + 1);

		int memberCount = player.getPrivateAlliance().getMemberCount();
		int memberLimit = session.defaultvalues.alliancePlayerLimit;

		for (PublicPlayer invitation : invitationList) {
			mItemList.add(new SectionItem(SectionCellView.class, invitation));
		}
		// A limit of zero adds no footer at all.
		if (memberLimit != 0) {
			// For example, a limit of 20 with 17 members gives 3, and both 3 and 20 are formatted
			// into the footer string.
			int availableSlots = memberLimit - memberCount;
			SectionItem limitSection = SectionItem.createCategoryFooterItem(context.getString(
					R.string.headertitlealliancelimitprogress, availableSlots, memberLimit));
			mItemList.add(limitSection);
		}
		return this;
	}
}
