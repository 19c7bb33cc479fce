/*
 * Renders the info rows of a player profile from the PublicPlayer each item carries: the player
 * with a diplomacy icon, the alliance, the permission icons, the rank and the castle count. The
 * player object is read before the switch, so every subtype here expects a PublicPlayer. Diplomacy
 * icons come from AllianceUtils relative to the session player, and permission icons come from
 * testing the player's permission bit mask against each AlliancePermissions entry.
 */
package com.dorrefen.bk.ui.profile.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.AlliancePermissions;
import com.dorrefen.bk.util.AllianceUtils;
import com.dorrefen.bk.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerProfileInfoSection extends AbstractSection {

	/**
	 * Subtype values start at 2; the data source must use these numbers.
	 */
	public static final int TYPE_PLAYER = 2;
	public static final int TYPE_ALLIANCE = 3;
	public static final int TYPE_PERMISSIONS = 4;
	public static final int TYPE_RANK = 5;
	public static final int TYPE_HABITAT_COUNT = 6;
	
	public PlayerProfileInfoSection(ISectionDataSource dataSource,
			BkActivity pActivity, IControllerTimer pTimeController,
			SectionListView.OnSectionItemEventListener pClickListener) {

		super(dataSource, pActivity, pTimeController, pClickListener);
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.ui.common.section.AbstractSection#setupViewItem(android.view.View, com.dorrefen.bk.ui.common.datasource.SectionItem)
	 */
	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			final SectionCellView view = (SectionCellView) pView;
			// Cast before the switch, so an item of another type fails here whatever its subtype.
			final PublicPlayer publicPlayer = (PublicPlayer) pItem
					.getObject();
			switch (pItem.getSubType()) {
			case TYPE_PLAYER: {
				// Zero means no icon chosen yet, which the check below turns into the neutral
				// icon.
				int diplomacyDrawable = 0;

				// The session player's own row always gets the player icon; no diplomacy lookup is
				// made.
				if (publicPlayer.getId() == context.session.player
						.getId()) {
					diplomacyDrawable = R.drawable.player;
				} else if (publicPlayer.getAlliance() != null
						&& publicPlayer.getAlliance().getId() > 0) {
					diplomacyDrawable = AllianceUtils.getDiplomacyDrawable(
							context.session.player, publicPlayer
									.getAlliance().getId(), publicPlayer
									.getId());
				}
				// Also covers a diplomacy lookup that yields 0, and players with no alliance or an
				// alliance id of zero or below.
				if (diplomacyDrawable == 0) {
					diplomacyDrawable = R.drawable.alliance_neutral;
				}
				
				view.setPrimaryText(context.getTextParser().parseText(publicPlayer.getNick()));
				view.setSecondaryText(String.valueOf(publicPlayer.getPoints()));
				view.setLeftIcon(R.drawable.button_player);
				view.setRightIcon(diplomacyDrawable);
				break;
			}
			case TYPE_ALLIANCE: {
				view.setLeftIcon(R.drawable.button_alliance);

				// Only rows with an alliance get the clickable arrow; the no-alliance row shows
				// "0" as its points.
				if (publicPlayer.hasAlliance()) {
					view.setRightIcon(R.drawable.clickable_arrow);
					view.setPrimaryText(context.getTextParser().parseText(publicPlayer
							.getAlliance().getName()));
					
					view.setSecondaryText(String.valueOf(publicPlayer
							.getAlliance().getPoints()));
				} else {
					view.setPrimaryText(context.getString(
							R.string.no_alliance));
					view.setSecondaryText(String.valueOf(0));
				}
				break;
			}
			case TYPE_PERMISSIONS: {
				final List<Integer> icons = new ArrayList<Integer>();
				// Show the icons on the bottom of the cell
				for (AlliancePermissions entry : AlliancePermissions.values()) {
					// Each entry is tested as a bit: with a mask of 5, entries whose value is 1 or
					// 4 match and each adds its icon.
					if ((publicPlayer.getAlliancePermission() & entry.getValue()) > 0) {
						icons.add(PermissionUtils
								.getPermissionPictureResource(entry
										.getValue()));
					}
				}
				// With no matching bits, a single placeholder icon keeps the row from being empty.
				if (icons.size() == 0) {
					icons.add(R.drawable.permission0);
				} else {
					// Reversed so entries later in the enum are drawn first.
					Collections.reverse(icons);
				}
				for (int id : icons) {
					view.addToBottomCaptionSection(id, null);
				}
				break;
			}
			case TYPE_RANK: {
				view.setPrimaryText(context.getString(R.string.rank));
				view.setSecondaryText(String.valueOf(publicPlayer.getRank()));
				view.setRightIcon(R.drawable.clickable_arrow);
				break;
			}
			case TYPE_HABITAT_COUNT: {
				view.setPrimaryText(context.getString(R.string.castles));
				// The count is the size of the player's habitat list at bind time.
				view.setRightText(String.valueOf(publicPlayer.getHabitats().size()));
				break;
			}
			}
		}
	}
}
