/*
 * Builds a reservation list whose layout depends on the filter type set beforehand; the list
 * always starts with a separator row. DATE and PLAYER group reservations under headers in the
 * order the list yields them. OWN lists every reservation and ends with a footer that counts the
 * active ones against the alliance limit. When the filter type is null or any other value, only
 * the separator is produced.
 */
package com.dorrefen.bk.ui.map.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.model.habitat.HabitatReservationList;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.ArrayList;

public class HabitatReservationDataSource extends DefaultDataSource {

	private HabitatReservationList mFilteredReservations;
	private HabitatReservationList.FilterType mFilterType;
	
	@Override
	public ISectionDataSource generateSectionItemList(BkContext pContext, Controller controller) {
		this.mItemList = new ArrayList<SectionItem>();
		
		this.mItemList.add(SectionItem.createSeparatorItem());
		
		// Calling equals on the constant lets a null mFilterType fall through every branch instead
		// of throwing.
		if (HabitatReservationList.FilterType.DATE.equals(mFilterType)) {
			String lastDate = null;
			for (HabitatReservation r : mFilteredReservations) {
				String tmpDate = DateTimeUtils.getFormattedDate(pContext, r.getReservationDate());
				// A header is added only when the date differs from the previous row's, so
				// grouping relies on ordering. For example, dates A, A, B, A yield headers A, B,
				// A.
				if (lastDate == null ||
					!lastDate.equals(tmpDate)) {
					this.mItemList.add(SectionItem.createCategoryHeaderItem(tmpDate));					
				}
				// Whether a row is editable is decided per reservation by the current player,
				// unlike the OWN branch below.
				boolean canModify = pContext.session.player.canModifyReservations(r);
				this.mItemList.add(new SectionItem(SectionCellView.class, r, true, canModify, false, 1));
				lastDate = tmpDate;
			}
		} else if (HabitatReservationList.FilterType.PLAYER.equals(mFilterType)) {
			String lastPlayer = null;
			for (HabitatReservation r : mFilteredReservations) {
				if (lastPlayer == null ||
					!lastPlayer.equals(r.getPlayer().getNick())) {
					this.mItemList.add(SectionItem.createCategoryHeaderItem(r.getPlayer().getNick()));
				}
				boolean canModify = pContext.session.player.canModifyReservations(r);
				this.mItemList.add(new SectionItem(SectionCellView.class, r, true, canModify, false, 1));
				
				lastPlayer = r.getPlayer().getNick();
			}
		} else if (HabitatReservationList.FilterType.OWN.equals(mFilterType)) {
			int totalReservations = 0;
			for (HabitatReservation r : mFilteredReservations) {
				// Declined reservations are still listed but not counted. For example, three
				// reservations with one declined give a footer of 2 against the alliance maximum.
				if (!r.isDeclined()) {
					totalReservations++;
				}
				// Own reservations are always passed as modifiable, with no call to
				// canModifyReservations.
				this.mItemList.add(new SectionItem(SectionCellView.class, r, true, true, false, 1));
			}
			
			int currentReservations = totalReservations;
			int maxReservations = pContext.session.player.getPrivateAlliance().getSettingNumberOfPlayerHabitatReservation();
			this.mItemList.add(SectionItem.createCategoryFooterItem(pContext.getString(R.string.there_are_x1_d_of_x2_d_active_reservations, currentReservations, maxReservations)));
		}
		
		return this;
	}
	
	/**
	 * @param pFilteredReservations the filteredReservations to set
	 */
	public void setFilteredReservations(HabitatReservationList pFilteredReservations) {
		// The list is stored as given, and each generateSectionItemList call iterates it. It must
		// be non-null before generation whenever the filter is DATE, PLAYER or OWN.
		mFilteredReservations = pFilteredReservations;
	}

	/**
	 * @param pFilterType the filterType to set
	 */
	public void setFilterType(HabitatReservationList.FilterType pFilterType) {
		// This filter type selects the branch on the next generateSectionItemList call.
		mFilterType = pFilterType;
	}

}
