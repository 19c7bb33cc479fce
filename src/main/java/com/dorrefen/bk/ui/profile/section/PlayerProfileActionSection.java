/*
 * Renders the action rows on a player's profile, such as copying a link, messaging, changing
 * permissions, dismissing, revoking or sending an invitation. Every cell is switched into button
 * mode first, then the subtype picks the icon and label. Which actions appear is decided by the
 * data source; this section only draws them.
 */
package com.dorrefen.bk.ui.profile.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

public class PlayerProfileActionSection extends AbstractSection {

	/**
	 * Subtype values the data source uses for the action rows.
	 */
	static public final int TYPE_COPY_PLAYER_LINK = 0;
	static public final int TYPE_SEND_MESSAGE = 1;
	static public final int TYPE_CHANGE_PERMISSIONS = 2;
	static public final int TYPE_DISMISS_FROM_ALLIANCE = 3;
	static public final int TYPE_REVOKE_INVITATION = 4;
	static public final int TYPE_INVITE_PLAYER = 5;
	
	public PlayerProfileActionSection(ISectionDataSource dataSource,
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
			// Applied before the switch, so even an unknown subtype is drawn as a button with no
			// text.
			view.setButtonMode(true);
			switch (pItem.getSubType()) {

			case TYPE_COPY_PLAYER_LINK: {
				view.setPrimaryText(context
						.getString(R.string.copy_player_link));
				view.setLeftIcon(R.drawable.pasteboard_player_icon);
				break;
			}
			case TYPE_SEND_MESSAGE: {
				view.setLeftIcon(R.drawable.button_messages);
				view.setPrimaryText(context.getString(R.string.send_message));
				break;
			}
			case TYPE_CHANGE_PERMISSIONS: {
				view.setLeftIcon(R.drawable.permission64);
				view.setPrimaryText(context.getString(R.string.permission));
				break;
			}
			case TYPE_DISMISS_FROM_ALLIANCE: {
				view.setLeftIcon(R.drawable.permission02);
				view.setPrimaryText(context.getString(R.string.dismiss_member));
				break;
			}
			case TYPE_REVOKE_INVITATION: {
				// Revoke and invite share the same icon and differ only by label.
				view.setLeftIcon(R.drawable.permission0);
				view.setPrimaryText(context.getString(R.string.revoke_invitation));
				break;
			}
			case TYPE_INVITE_PLAYER: {
				view.setLeftIcon(R.drawable.permission0);
				view.setPrimaryText(context.getString(R.string.send_invitation));
				break;
			}
			
			}
		}
	}
}
