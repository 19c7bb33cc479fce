/*
 * Fills the rows of the member selection screen by subtype. Member rows show the parsed nickname,
 * points, a permission icon and a checkbox bound to mSelectedPlayers by player id. Three button
 * rows offer writing a message, finishing the add to a discussion, and a select or deselect all
 * toggle. The selected set comes from the constructor and is shared with the caller, so checkbox
 * changes end up in the caller's set. The toggle label is read from the data source when the row
 * is set up, so it changes only when that row is set up again.
 */
package com.dorrefen.bk.ui.alliance.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.alliance.datasource.AllianceMemberSelectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.PermissionUtils;

import java.util.Set;

/**
 * Manages the selection of the alliance members.<br>
 */
public class AllianceMemberSelectionSection extends AbstractSection {

	/**
	 * Type for the selection of member of the alliance.
	 */
	public static final int TYPE_MEMBER = 0;

	/**
	 * Type for sending a message to the selected members.
	 */
	public static final int TYPE_SEND_MASSMAIL = 1;

	/**
	 * Type for adding the selected member to the discussion.
	 */
	public static final int TYPE_ADD_TO_DISCUSSION = 2;

	/**
	 * Type for select or deselect all players of the alliance.
	 */
	public static final int TYPE_SELECT_DESELECT_ALL_MEMBERS = 3;

	/**
	 * The data source for the member selection.
	 */
	private AllianceMemberSelectionDataSource mDataSource;

	/**
	 * Contains all selected members.
	 */
	private final Set<Integer> mSelectedPlayers;

	/**
	 * selectedPlayers is stored as given, so the caller and this section share one set.
	 */
	public AllianceMemberSelectionSection(AllianceMemberSelectionDataSource dataSource, BkActivity pActivity, IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener,
			Set<Integer> selectedPlayers) {
		super(dataSource, pActivity, pTimeController, pClickListener);
		mDataSource = dataSource;
		mSelectedPlayers = selectedPlayers;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setupViewItem(View pView, SectionItem pItem) {

		if (pItem.isOfType(SectionCellView.class)) {
			SectionCellView view = (SectionCellView) pView;
			switch (pItem.getSubType()) {
				case TYPE_MEMBER:
					final PublicPlayer member = (PublicPlayer) pItem.getObject();
					view.setPrimaryText(context.getTextParser().parseText(member.getNick()));
					view.setSecondaryText(member.getPoints() + " " + context.getString(R.string.points));
					view.setLeftIcon(PermissionUtils.getPermissionPictureResource(member.getAlliancePermission()));
					// The checkbox is keyed by the member's id, so a set that already holds that
					// id shows the row as selected.
					view.setRightCheckBox(mSelectedPlayers, member.getId(), true);
					break;
				case TYPE_SEND_MASSMAIL:
					view.setPrimaryText(context.getString(R.string.write_message));
					view.setLeftIcon(R.drawable.button_messages);
					view.setButtonMode(true);
					break;
				// The add-to-discussion row shows the finish label, and unlike the message button
				// it has no icon.
				case TYPE_ADD_TO_DISCUSSION:
					view.setPrimaryText(context.getString(R.string.finish));
					view.setButtonMode(true);
					break;
				case TYPE_SELECT_DESELECT_ALL_MEMBERS:
					// The label names the action a tap would take: select all while isSelectAll is
					// false, deselect all once it is true.
					if (!mDataSource.isSelectAll()) {
						view.setPrimaryText(context.getString(R.string.select_all_members));
					} else {
						view.setPrimaryText(context.getString(R.string.deselect_all_members));
					}
					view.setButtonMode(true);
					break;
			}
		}
	}

}
