/*
 * Draws the rows built by CommonSearchDataSource. For SectionCellView items the sub type decides
 * whether the object is read as an alliance or a player ranking. The primary text becomes "rank.
 * name", the secondary text becomes points plus a label, and the row of the current player or
 * their alliance turns dark green. Other item types and unknown sub types are left as they are.
 */
package com.dorrefen.bk.ui.common.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.server.BkServerAllianceRanking;
import com.dorrefen.bk.model.server.BkServerPlayerRanking;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

public class CommonSearchSection extends AbstractSection{	
	/**
	 * Sub type values must match those set by CommonSearchDataSource.
	 */
	public static final int TYPE_ALLIANCE = 0;
	public static final int TYPE_PLAYER = 1;
	
	
	public CommonSearchSection(ISectionDataSource dataSource, BkActivity pActivity, IControllerTimer pTimeController, OnSectionItemEventListener pClickListener) {
		super(dataSource, pActivity, pTimeController, pClickListener);
	}
	
	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			SectionCellView view = (SectionCellView) pView;
			view.setRightIcon(R.drawable.clickable_arrow);
			BkServerAllianceRanking alliance;
			BkServerPlayerRanking player;
			switch (pItem.getSubType()) {
				case TYPE_ALLIANCE:
					alliance = (BkServerAllianceRanking)pItem.getObject();
					// For rank 3 and name "Ash", the text passed to the parser is "3. Ash".
					view.setPrimaryText(context.getTextParser().parseText(
							String.valueOf(alliance.rank + ". " + alliance.name)));
					view.setSecondaryText(String.valueOf(alliance.points + " " + 
							context.getString(R.string.points)));
					// hasAlliance is tested first, so getPrivateAlliance is only reached when the
					// player has an alliance.
					if (context.session.player.hasAlliance() && alliance.id == context.session.player.getPrivateAlliance().getId()) {
			     		view.setPrimaryTextColorRes(R.color.darkgreen);
		     		}
					break;
				case TYPE_PLAYER:
					player = (BkServerPlayerRanking)pItem.getObject();
					view.setPrimaryText(context.getTextParser().parseText(
							String.valueOf(player.rank + ". " + player.nick)));
					if (player.id == context.session.player.getId()) {
		     			view.setPrimaryTextColorRes(R.color.darkgreen);
		     		}
					view.setSecondaryText(String.valueOf(player.points + " " + 
							context.getString(R.string.points)));
					break;
				default:
					break;
			}
		}
	}	
}
