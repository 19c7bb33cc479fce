/*
 * Renders one row per alliance permission for a player. Each item carries a pair of a permission
 * value and a modifiable flag; the value picks the icon and label through PermissionUtils. Whether
 * the permission is currently set comes from the typed data source's selected items, shown either
 * as an editable check box or as a read-only confirmation icon.
 */
package com.dorrefen.bk.ui.profile.section;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.profile.datasource.PlayerPermissionDataSource;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.PermissionUtils;

/**
 * Section for players' permissions.
 */
public class PlayerPermissionSection extends AbstractSection {
	public static final int TYPE_PERMISSION = 0;
	/**
	 * Kept with its concrete type so setupViewItem can reach getSelectedItems.
	 */
	private PlayerPermissionDataSource mDataSource;

	public PlayerPermissionSection(PlayerPermissionDataSource dataSource,
			BkActivity pActivity, IControllerTimer pTimeController,
			SectionListView.OnSectionItemEventListener pClickListener) {
		super(dataSource, pActivity, pTimeController, pClickListener);
		// Same object as the one passed to super, kept here in its concrete type.
		mDataSource = dataSource;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.ui.common.section.AbstractSection#setupViewItem(android.view.View, com.dorrefen.bk.ui.common.datasource.SectionItem)
	 */
	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			final SectionCellView cell = (SectionCellView) pView;
			switch (pItem.getSubType()) {
			case TYPE_PERMISSION: {
				// Object is pair of a permission value and whether it may be modified
				@SuppressWarnings("unchecked")
				final Pair<Integer, Boolean> p = (Pair<Integer, Boolean>) pItem
						.getObject();
				// Despite its name, this is the permission value from the pair; the same number
				// picks icon, label and check box key.
				final int allianceRank = p.first;
				final boolean isRecruit = p.second;
				cell.setLeftIcon(PermissionUtils
						.getPermissionPictureResource(allianceRank));

				cell.setPrimaryText(context
						.getString(PermissionUtils
								.getPermissionStringResource(allianceRank)));

				// Modifiable permissions get a check box, others only show whether they are set
				if (isRecruit) {
					// The check box is tied to the selected-items collection under this permission
					// value, so toggling it works on that shared selection.
					cell.setRightCheckBox(mDataSource.getSelectedItems(),
							allianceRank, true);
				} else {
					// Unset read-only permissions get no right-hand icon at all.
					if (mDataSource.getSelectedItems().contains(allianceRank)) {
						cell.setRightIcon(R.drawable.confirmation_icon);
					}
				}

			}

			}

		}

	}
}
