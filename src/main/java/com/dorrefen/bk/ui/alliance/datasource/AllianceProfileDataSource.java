/*
 * Builds the profile screen for the alliance passed to setAlliance. Rows depend on whether that
 * alliance is the viewer's own and on which permission bits the viewer holds. When an alliance is
 * set, a header row, statistic rows and a description always appear. Further rows are added for
 * own-alliance diplomacy rights, sharing agreements between the viewer's alliance and this one, a
 * pending invitation from it, and diplomacy rights toward a foreign alliance. Every call rebuilds
 * the list from the current session player.
 */
package com.dorrefen.bk.ui.alliance.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.AllianceSharing;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.FreeTextSectionCellView;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.AlliancePermissions;

import java.util.ArrayList;

/**
 * Shows all relevant alliance statistics in as well as all possible actions.
 * 
 */
public class AllianceProfileDataSource extends DefaultDataSource {

	/**
	 * While this is null, generateSectionItemList returns an empty list.
	 */
	private PublicAlliance mAlliance;

	@Override
	public ISectionDataSource generateSectionItemList(final BkContext context, final Controller controller) {
		mItemList = new ArrayList<SectionItem>();
		if (mAlliance != null) {
			Alliance ownAlliance = null;
			Player player = context.session.player;
			// The own alliance is detected by comparing ids. ownAlliance stays null for foreign
			// alliances and for players without an alliance.
			if (player.hasAlliance() && mAlliance.getId() == player.getPrivateAlliance().getId()) {
				ownAlliance = player.getPrivateAlliance();
			}

			// the trailing numbers are section ids interpreted by the section factory
			if (ownAlliance != null && (player.getAlliancePermission() & AlliancePermissions.PERMISSION_DISBAND_ALLIANCE.getValue()) != 0) {
				// Only a member of this alliance holding the disband bit gets section 0, built
				// from the private alliance object. Everyone else gets section 1 with the public
				// alliance.
				mItemList.add(new SectionItem(SectionCellView.class, ownAlliance, 0));
			} else {
				mItemList.add(new SectionItem(SectionCellView.class, mAlliance, true, 1));
			}

			mItemList.add(new SectionItem(SectionCellView.class, mAlliance, false, 2));
			mItemList.add(new SectionItem(SectionCellView.class, mAlliance, false, 3));
			mItemList.add(new SectionItem(SectionCellView.class, mAlliance, 4));
			mItemList.add(new SectionItem(SectionCellView.class, mAlliance, 5));
			mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.description)));
			mItemList.add(new SectionItem(FreeTextSectionCellView.class, mAlliance, true, true, false, 6));

			// The diplomatic-relations bit adds section 7, but only when viewing the player's own
			// alliance.
			if (ownAlliance != null && (player.getAlliancePermission() & AlliancePermissions.PERMISSION_DIPLOMATIC_RELATIONS.getValue()) != 0) {
				mItemList.add(SectionItem.createSeparatorItem());
				mItemList.add(new SectionItem(SectionCellView.class, mAlliance, 7));
			}

			mItemList.add(SectionItem.createSeparatorItem());
			mItemList.add(new SectionItem(SectionCellView.class, mAlliance, 8));

			// Sharing rows apply only when the player belongs to an alliance and is viewing a
			// different one.
			if (player.hasAlliance() && ownAlliance == null) {
				// Each sharing entry adds rows only if it relates to the viewed alliance. An
				// accepted sharing that includes it gives section 14. A pending sharing from it
				// gives sections 12 and 13. A pending sharing toward it gives section 15. Several
				// matching entries each add their own rows.
				for (AllianceSharing allianceSharing : player.getPrivateAlliance().getAllianceSharingArray()) {
					if (allianceSharing.isAccepted() && allianceSharing.isAllianceParticipating(mAlliance)) {
						mItemList.add(SectionItem.createSeparatorItem());
						mItemList.add(new SectionItem(SectionCellView.class, allianceSharing, 14));
					} else if (!allianceSharing.isAccepted()
							&& allianceSharing.getSourceAlliance().getId() == mAlliance.getId()) {
						mItemList.add(SectionItem.createSeparatorItem());
						mItemList.add(new SectionItem(SectionCellView.class, allianceSharing, 12));
						mItemList.add(SectionItem.createSeparatorItem());
						mItemList.add(new SectionItem(SectionCellView.class, allianceSharing, 13));
					} else if (!allianceSharing.isAccepted()
							&& allianceSharing.getDestinationAlliance().getId() == mAlliance.getId()) {
						mItemList.add(SectionItem.createSeparatorItem());
						mItemList.add(new SectionItem(SectionCellView.class, allianceSharing, 15));
					}
				}
			}

			// An open invitation from this alliance to the player adds two rows, sections 10 and
			// 11.
			if (player.getAllianceInvitationArray().findById(mAlliance.getId()) != null) {
				mItemList.add(SectionItem.createSeparatorItem());
				mItemList.add(new SectionItem(SectionCellView.class, mAlliance, 10));
				mItemList.add(new SectionItem(SectionCellView.class, mAlliance, 11));
			}

			if (player.hasAlliance() && ownAlliance == null) {
				// A permission value of exactly -1 also qualifies for section 9, whatever its bits
				// would be.
				if ((player.getAlliancePermission() == -1)
						|| (player.getAlliancePermission() & AlliancePermissions.PERMISSION_DIPLOMATIC_RELATIONS.getValue()) > 0) {
					mItemList.add(SectionItem.createSeparatorItem());
					mItemList.add(new SectionItem(SectionCellView.class, mAlliance, 9));
				}
			}
		}

		return this;
	}

	public void setAlliance(PublicAlliance pAlliance) {
		mAlliance = pAlliance;
	}
}
