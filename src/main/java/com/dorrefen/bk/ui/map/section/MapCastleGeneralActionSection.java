/*
 * Styles each cell of the general castle action list on the map: copying a castle link, toggling
 * its highlight, reserving it or withdrawing a reservation, and making it the active castle.
 * setupViewItem reads the target PublicHabitat from the item. For the highlight and reservation
 * cells, the session's highlight set and the castle's own reservation decide which icon and label
 * appear.
 */
package com.dorrefen.bk.ui.map.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.Set;

/**
 * General action section for a castle on the map: copy link, highlight, reserve and set as active castle.
 *
 */
public class MapCastleGeneralActionSection extends AbstractSection {

	/**
	 * Sub-type codes matched in setupViewItem; code 4 is not defined here, and any unmatched
	 * sub-type keeps only the button mode.
	 */
	public final static int TYPE_COPY_CASTLE_LINK = 1;
	public final static int TYPE_HIGHLIGHT_CASTLE = 2;
	public final static int TYPE_RESERVE_CASTLE = 3;
	public final static int TYPE_SELECT_ACTIVE_CASTLE = 5;


	public MapCastleGeneralActionSection(ISectionDataSource dataSource, BkActivity pActivity,
			IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
		super(dataSource, pActivity, pTimeController, pClickListener);
	}


	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			final SectionCellView view = (SectionCellView) pView;
			// Button mode is set for every cell before the switch, so each case only sets icons
			// and text.
			view.setButtonMode(true);

			// Dynamically define the look and feel
			final PublicHabitat mDestinationHabitat = (PublicHabitat) pItem.getObject();
			switch (pItem.getSubType()) {
				case (TYPE_COPY_CASTLE_LINK) :

					view.setLeftIcon(R.drawable.pasteboard_castle_icon);
					view.setPrimaryText(context.getString(R.string.copy_castle_link));
					break;


				case (TYPE_HIGHLIGHT_CASTLE) :
					PublicHabitat destHabitat = (PublicHabitat) pItem.getObject();
					Set<Integer> highlightedHabitats = this.context.session.getHighlightedHabitats();
					// A confirmation icon marks a castle whose id is in the session's highlighted
					// set; otherwise 0 is passed, so the cell shows no checkmark for a castle that
					// is not highlighted.
					if (highlightedHabitats.contains(destHabitat.getId())) {
						view.setRightIcon(R.drawable.confirmation_icon);
					} else {
						view.setRightIcon(0);
					}

					view.setLeftIcon(R.drawable.button_map);
					view.setPrimaryText(context.getString(R.string.highlight_castle));
					break;

				case (TYPE_RESERVE_CASTLE) :
					HabitatReservation ownReservation = mDestinationHabitat.getOwnReservation();
					// With no reservation or a declined one, the cell offers a new reservation. An
					// accepted one offers to withdraw the reservation, and any other state offers
					// to withdraw the request.
					if ((ownReservation == null) || (ownReservation.isDeclined())) {
						view.setLeftIcon(R.drawable.reservation_button);
						view.setPrimaryText(context.getString(R.string.reserve_castle));
					} else {

						if (ownReservation.isAccepted()) {
							view.setPrimaryText(context.getString(R.string.withdraw_reservation));
						} else {
							view.setPrimaryText(context.getString(R.string.withdraw_request));
						}
						view.setLeftIcon(R.drawable.reservation_take_back);

					}
					break;

				case (TYPE_SELECT_ACTIVE_CASTLE) :
					view.setLeftIcon(R.drawable.center_habitat);
					view.setPrimaryText(context.getString(R.string.set_as_active_castle));
					break;
			}
		}
	}
}
