/*
 * Binds the reservation-settings list: two sliders, for the per-player reservation count and the
 * reservation period in days, plus cell rows for the share action and for alliance-sharing
 * entries. Slider bounds come from the session's default values, and each slider's position comes
 * from the item's persistent value. Sharing rows show the other alliance: the destination for
 * requests sent out, the source for requests received, and for established sharing whichever side
 * is not the player's own alliance.
 */
package com.dorrefen.bk.ui.alliance.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.alliance.AllianceSharing;
import com.dorrefen.bk.ui.common.datasource.IPersistentValue;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.basic.BkSlider;
import com.dorrefen.bk.util.AllianceUtils;

public class HabitatReservationSettingsSection extends AbstractSection {

    /**
     * Cell subtypes 2 to 5 and slider subtypes 0 and 1 are checked in separate switches, one per
     * view class.
     */
    public static final int TYPE_SHARE_WITH_ALLIANCE_ACTION = 2;
    public static final int TYPE_NOT_ACCEPTED_SHARING_REQUESTS_TO_OTHERS = 3;
    public static final int TYPE_NOT_ACCEPTED_SHARING_REQUESTS_TO_ME = 4;
    public static final int TYPE_ALLIANCES_SHARING_RESERVATIONS = 5;
    public static final int TYPE_SLIDER_RESERVATION_PER_PLAYER = 0;
    public static final int TYPE_SLIDER_RESERVATION_PERIOD = 1;

    public HabitatReservationSettingsSection(ISectionDataSource pDataSource,
                                             BkActivity pActivity,
                                             IControllerTimer pTimeController,
                                             SectionListView.OnSectionItemEventListener pClickListener) {
        super(pDataSource, pActivity, pTimeController, pClickListener);
    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        if (pItem.isOfType(BkSlider.class)) {
            BkSlider v = (BkSlider) pView;
            switch (pItem.getSubType()) {
                case TYPE_SLIDER_RESERVATION_PER_PLAYER: {
                    // The count runs from 1 up to the session maximum, and maxAvailable is given
                    // the same bound as max.
                    v.setMax(context.session.defaultvalues.maxNumberOfPlayerHabitatReservation);
                    v.setMin(1);
                    v.setMaxAvailable(context.session.defaultvalues.maxNumberOfPlayerHabitatReservation);
                    v.setProgressStep(1);
                    v.setButtonText("-", "+");
                    // Reading the stored value here lets a reused slider show the saved count
                    // instead of its previous position.
                    int reservationCount = getIntFromPersistent(pItem);
                    v.setProgress(reservationCount);
                    v.updateButtons();
                }
                break;
                case TYPE_SLIDER_RESERVATION_PERIOD: {
                    // Both bounds come from the session defaults, in whole days with a step of 1.
                    v.setMax(context.session.defaultvalues.maxDayDurationOfPlayerHabitatReservation);
                    v.setMin(context.session.defaultvalues.minDayDurationOfPlayerHabitatReservation);
                    v.setMaxAvailable(context.session.defaultvalues.maxDayDurationOfPlayerHabitatReservation);
                    v.setProgressStep(1);
                    int duration = getIntFromPersistent(pItem);
                    // The label is formatted from R.string.d_1 with the duration as its argument;
                    // for example, a stored 7 passes 7.
                    v.setText(context.getString(R.string.d_1, duration));
                    v.setButtonText("-", "+");
                    v.setProgress(duration);
                }
                break;
            }
        } else if (pItem.isOfType(SectionCellView.class)) {
            SectionCellView v = (SectionCellView) pView;
            switch (pItem.getSubType()) {
                case TYPE_SHARE_WITH_ALLIANCE_ACTION: {
                    v.setPrimaryText(context.getString(R.string.share));
                    v.setButtonMode(true);
                }
                break;
                case TYPE_NOT_ACCEPTED_SHARING_REQUESTS_TO_OTHERS: {
                    // Outgoing requests show the destination alliance, with its diplomacy icon and
                    // an arrow marking the row as clickable.
                    final AllianceSharing r = (AllianceSharing) pItem.getObject();
                    v.setLeftIcon(AllianceUtils.getDiplomacyDrawable(r.getDestinationAlliance().getRelationship()));
                    v.setPrimaryText(context.getTextParser().parseText(r.getDestinationAlliance().getName()));
                    v.setRightIcon(R.drawable.clickable_arrow);
                }
                break;
                case TYPE_NOT_ACCEPTED_SHARING_REQUESTS_TO_ME: {
                    // Incoming requests show the source alliance instead.
                    final AllianceSharing r = (AllianceSharing) pItem.getObject();
                    v.setLeftIcon(AllianceUtils.getDiplomacyDrawable(r.getSourceAlliance().getRelationship()));
                    v.setPrimaryText(context.getTextParser().parseText(r.getSourceAlliance().getName()));
                    v.setRightIcon(R.drawable.clickable_arrow);
                }
                break;
                case TYPE_ALLIANCES_SHARING_RESERVATIONS: {
                    final AllianceSharing r = (AllianceSharing) pItem.getObject();
                    // When the source is the player's own alliance (compared by id), the
                    // destination name is shown without a diplomacy icon. Otherwise the source is
                    // shown with its icon.
                    if (r.getSourceAlliance().getId() == context.session.player.getAlliance().getId()) {
                        v.setPrimaryText(context.getTextParser().parseText(r.getDestinationAlliance().getName()));
                    } else {
                        v.setLeftIcon(AllianceUtils.getDiplomacyDrawable(r.getSourceAlliance().getRelationship()));
                        v.setPrimaryText(context.getTextParser().parseText(r.getSourceAlliance().getName()));
                    }
                }
                break;
            }
        }
    }

    /**
     * The item object must be an IPersistentValue holding an Integer. Any other type throws
     * ClassCastException, and a null value throws NullPointerException once the callers unbox it
     * to int.
     */
    private Integer getIntFromPersistent(SectionItem pItem) {
        return (Integer) ((IPersistentValue) pItem.getObject()).getValue();
    }
}
