/*
 * Sets up the cell rows of an alliance member list by subtype. TYPE_BTN_MASSMAIL becomes a button
 * with a messages icon, and TYPE_MEMBER shows a PublicPlayer's parsed nickname, points and an icon
 * for the member's alliance permission. Other subtypes and item types are left as they are.
 */
package com.dorrefen.bk.ui.alliance.section;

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
import com.dorrefen.bk.util.PermissionUtils;

/**
 * Section for the Alliance
 * <p/>
 * generates view out of the sections
 */
public class AllianceMemberSection extends AbstractSection {

	/**
	 * Type for the mass mail button.
	 */
	public static final int TYPE_BTN_MASSMAIL = 1;

	/**
	 * Type for the alliance member.
	 */
	public static final int TYPE_MEMBER = 2;

	/**
	 * Passes everything on to the base section; this class keeps no state of its own.
	 */
	public AllianceMemberSection(ISectionDataSource dataSource, BkActivity pActivity, IControllerTimer pTimerListener, SectionListView.OnSectionItemEventListener pClickListener) {
		super(dataSource, pActivity, pTimerListener, pClickListener);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {

			SectionCellView view = (SectionCellView) pView;
			// There is no default branch, so a cell with another subtype keeps whatever content it
			// already had.
			switch (pItem.getSubType()) {
				case TYPE_BTN_MASSMAIL:
					view.setPrimaryText(context.getString(R.string.send_mass_mail));
					view.setLeftIcon(R.drawable.button_messages);
					// Button mode marks the mass mail row as an action rather than a data row.
					view.setButtonMode(true);
					break;
				case TYPE_MEMBER:
					final PublicPlayer member = (PublicPlayer) pItem.getObject();
					view.setPrimaryText(context.getTextParser().parseText(member.getNick()));
					view.setSecondaryText(member.getPoints() + " " + context.getString(R.string.points));
					// The left icon reflects the member's alliance permission as mapped by
					// PermissionUtils.
					view.setLeftIcon(PermissionUtils.getPermissionPictureResource(member.getAlliancePermission()));
					break;
			}
		}
	}
}
