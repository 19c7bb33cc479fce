/*
 * Fills SectionCellView rows whose object is a PublicAlliance. Each row shows the parsed name and
 * a clickable arrow, and the left icon is picked from the item's subtype as a diplomacy code. The
 * section keeps the typed data source so it can read the current action; in action 1 each row also
 * gets a checkbox bound to the data source's selection map by alliance id.
 */
package com.dorrefen.bk.ui.alliance.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.alliance.datasource.AllianceDiplomacyDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.AllianceUtils;

/**
 * Section for the Alliance
 * <p/>
 * generates the views out of the section
 */
public class AllianceDiplomacySection extends AbstractSection {

	/**
	 * Kept with its concrete type because the base constructor only takes the interface, and
	 * getAction and getSelectionMap are needed here.
	 */
	private AllianceDiplomacyDataSource mDataSource;

	public AllianceDiplomacySection(AllianceDiplomacyDataSource dataSource, BkActivity pActivity, IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
		super(dataSource, pActivity, pTimeController, pClickListener);
		mDataSource = dataSource;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {

			SectionCellView view = (SectionCellView) pView;
			final PublicAlliance alliance = (PublicAlliance) pItem.getObject();
			view.setPrimaryText(context.getTextParser().parseText(alliance.getName()));
			view.setRightIcon(R.drawable.clickable_arrow);
			// For these rows the subtype carries the diplomacy relation that selects the icon.
			view.setLeftIcon(AllianceUtils.getDiplomacyDrawable(pItem.getSubType()));
			// action 1: alliances can be selected
			if (this.mDataSource.getAction() == 1) {
				view.setRightCheckBox(mDataSource.getSelectionMap(), alliance.getId(), true);

			}
		}
	}

}
