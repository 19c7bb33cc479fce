/*
 * Builds the detail view for one alliance report, set beforehand and used without a null check. A
 * summary cell always comes first. What follows depends on the report's numeric type. Type 5 lists
 * the sender, the receiver, and two blocks with one row per permission constant, for the new and
 * the old value. Type 7 lists the sender, the affected alliance, and the new and old diplomatic
 * relations. Any other type lists the sender, and also the receiver for types 1 and 4. Player rows
 * use section 1, the alliance row 2, relation rows 3 and permission rows 4.
 */
package com.dorrefen.bk.ui.alliance.datasource;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.AlliancePermissions;

import java.util.ArrayList;

/**
 * Provides a list of all relevant information for the selected alliance report
 * with various players and various alliance information for the details of the
 * alliance report.
 * 
 */
public class AllianceReportDetailDataSource extends DefaultDataSource {

	private AllianceReport mAllianceReport;

	public void setAllianceReport(AllianceReport pAllianceReport) {
		mAllianceReport = pAllianceReport;
	}

	@Override
	public ISectionDataSource generateSectionItemList(final BkContext context, final Controller controller) {
		mItemList = new ArrayList<SectionItem>();

		// The summary cell is added for every report type before the switch.
		mItemList.add(new SectionItem(SectionCellView.class, mAllianceReport, false, 0));

		switch (mAllianceReport.type) {
		case 5:
			// permissions changed: shows sender, receiver, new and old permissions
			mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.from_player)));
			mItemList.add(new SectionItem(SectionCellView.class, mAllianceReport.sendingPlayer, 1));
			mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.to_player)));
			mItemList.add(new SectionItem(SectionCellView.class, mAllianceReport.receivingPlayer, 1));
			mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.new_permissions)));
			// Each row pairs one permission constant with the whole new permission value, so the
			// block has as many rows as AlliancePermissions has constants.
			for (AlliancePermissions p : AlliancePermissions.values()) {
				mItemList.add(new SectionItem(SectionCellView.class, new Pair<AlliancePermissions, Integer>(p,
						mAllianceReport.variables.newAlliancePermission), false, 4));
			}
			mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.old_permissions)));
			// This block mirrors the one above but carries the old permission value, so the two
			// blocks line up row for row.
			for (AlliancePermissions p : AlliancePermissions.values()) {
				mItemList.add(new SectionItem(SectionCellView.class, new Pair<AlliancePermissions, Integer>(p,
						mAllianceReport.variables.oldAlliancePermission), false, 4));
			}
			break;
		case 7:
			// diplomatic relation changed: shows sender, alliance, new and old relation
			mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.from_player)));
			mItemList.add(new SectionItem(SectionCellView.class, mAllianceReport.sendingPlayer, 1));
			mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.for_alliance)));
			// The affected alliance comes from the report variables, not from the sending player.
			mItemList.add(new SectionItem(SectionCellView.class, mAllianceReport.variables.alliance, 2));
			mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.new_diplomacy_relationship)));
			mItemList.add(new SectionItem(SectionCellView.class, mAllianceReport.variables.newDiplomaticRelation, 3));
			mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.old_diplomacy_relationship)));
			mItemList.add(new SectionItem(SectionCellView.class, mAllianceReport.variables.oldDiplomaticRelation, 3));
			break;
		// Every type other than 5 and 7 shows at least the sending player.
		default:
			mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.from_player)));
			mItemList.add(new SectionItem(SectionCellView.class, mAllianceReport.sendingPlayer, 1));

			// only these report types have a receiving player
			if (mAllianceReport.type == 1 || mAllianceReport.type == 4) {
				mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.to_player)));
				mItemList.add(new SectionItem(SectionCellView.class, mAllianceReport.receivingPlayer, 1));
			}
			break;
		}
		return this;
	}
}
