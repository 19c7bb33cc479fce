/*
 * Builds the general action rows for a map habitat. The list starts with a separator, then an
 * optional row 5 when the habitat can be set as active, then fixed rows 1 and 2. When reservations
 * are enabled, the habitat is not the player's own and the player is in an alliance, row 3
 * follows, plus at most one footer describing the reservation state. setDestinationHabitat must be
 * called before generateSectionItemList, which attaches the habitat to every row it adds.
 */
package com.dorrefen.bk.ui.map.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.HabitatUtils;

import java.util.ArrayList;
import java.util.List;

public class MapGeneralActionDataSource extends DefaultDataSource {
    private PublicHabitat mDestinationHabitat;

    public void setDestinationHabitat(final PublicHabitat pHabitat) {
        mDestinationHabitat = pHabitat;
    }

    @Override
    public ISectionDataSource generateSectionItemList(final BkContext context, final Controller controller) {
        mItemList = new ArrayList<>();
        final Session session = context.session;

        mItemList.add(SectionItem.createSeparatorItem());

        final boolean isPossibleToSetHabitatAsActive = HabitatUtils.isPossibleToSetHabitatAsActive(mDestinationHabitat, session);
        if (isPossibleToSetHabitatAsActive) {
            mItemList.add(new SectionItem(SectionCellView.class, mDestinationHabitat, 5));
        }

        mItemList.add(new SectionItem(SectionCellView.class, mDestinationHabitat, 1));
        mItemList.add(new SectionItem(SectionCellView.class, mDestinationHabitat, 2));

        if (context.session.defaultvalues.featureHabitatReservation && !mDestinationHabitat.isOwnHabitat(context)) {
            if (session.player.hasAlliance()) {
                mItemList.add(new SectionItem(SectionCellView.class, mDestinationHabitat, 3));

                List<HabitatReservation> res;
                // The combined query only decides whether any accepted or requested reservation
                // exists. The specific types are then fetched separately.
                if (!mDestinationHabitat.getRequestedReservations(HabitatReservation.Type.ACCEPTED, HabitatReservation.Type.REQUESTED).isEmpty()) {
                    res = mDestinationHabitat.getRequestedReservations(HabitatReservation.Type.ACCEPTED);
                    // An accepted reservation takes priority over requests, and only the first in
                    // the list is described, with its expiration date.
                    if (!res.isEmpty()) {
                        final String message = context.getString(R.string.the_reservation_of_x1_is_still_active_until_x2, res.get(0).getPlayer().getNick(), DateTimeUtils.getFormattedDateAndTime(context, res.get(0).getExpirationDate()));
                        mItemList.add(SectionItem.createCategoryFooterItem(message));
                    } else {
                        List<HabitatReservation> reservations = mDestinationHabitat.getRequestedReservations(HabitatReservation.Type.REQUESTED);
                        // For requests the footer depends on the count. One names the requester
                        // and the request date. Several show only the date of the first in the
                        // list. None adds no footer.
                        if (reservations.size() == 1) {
                            final String message = context.getString(R.string.a_request_for_this_castle_was_made_by_x1_on_x2, reservations.get(0).getPlayer().getNick(), DateTimeUtils.getFormattedDateAndTime(context, reservations.get(0).getReservationDate()));
                            mItemList.add(SectionItem.createCategoryFooterItem(message));
                        } else if (reservations.size() > 1) {
                            final String message = context.getString(R.string.requests_for_this_castle_were_last_made_by_several_players_on_x1, DateTimeUtils.getFormattedDateAndTime(context, reservations.get(0).getReservationDate()));
                            mItemList.add(SectionItem.createCategoryFooterItem(message));
                        }
                    }
                }
            }
        }
        return this;
    }

}
