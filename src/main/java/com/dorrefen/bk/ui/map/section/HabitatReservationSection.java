/*
 * Fills reservation rows in a list filtered by date, player or ownership that can be switched into
 * multi-selection. setupViewItem sets the habitat name and a status icon. The secondary text is a
 * live countdown to expiration for accepted reservations, or otherwise a static name or date. The
 * right-side control depends on the player's rights and the selection mode. The caller owns the
 * set of selected reservation ids, and onMultiSelectionChanged switches the mode used by later
 * bindings.
 */
package com.dorrefen.bk.ui.map.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.model.habitat.HabitatReservationList;
import com.dorrefen.bk.ui.common.controller.IMultiSelectionListViewListener;
import com.dorrefen.bk.ui.common.controller.ITimerItemListener;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.AllianceUtils;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.Set;

public class HabitatReservationSection extends AbstractSection implements IMultiSelectionListViewListener {

    public static final int TYPE_RESERVATION = 1;

    /**
     * Decides what the secondary text shows; fixed at construction.
     */
    private final HabitatReservationList.FilterType mFilterType;

    /**
     * Passed in by the caller; in multi-selection mode the checkboxes bind to it by reservation
     * id.
     */
    private final Set<Integer> mSelectedReservations;

    private final ITimerItemListener mSimpleTimerListener;

    /**
     * Read only when a row is bound, so a change shows on each row as it is set up again.
     */
    private boolean mMultiSelection;

    public HabitatReservationSection(ISectionDataSource pDataSource, BkActivity pActivity, IControllerTimer pTimeController, HabitatReservationList.FilterType pFilterType, Set<Integer> selectedReservations, SectionListView.OnSectionItemEventListener pClickListener) {
        super(pDataSource, pActivity, pTimeController, pClickListener);

        this.mFilterType = pFilterType;
        this.mSelectedReservations = selectedReservations;

        // One listener shared by every accepted row outside the date filter. It shows only the
        // formatted end time, and writes only into a SectionCellView.
        mSimpleTimerListener = new ITimerItemListener() {

            @Override
            public void onTick(BkCountDownTimer pTimer) {
                if (pTimer.getView() instanceof SectionCellView) {
                    SectionCellView view = ((SectionCellView) pTimer.getView());
                    view.setSecondaryText(DateTimeUtils.getFormattedTimerDateAndTime(context, pTimer.getEndTime()));
                }
            }

            @Override
            public void onFinished(BkCountDownTimer pTimer) {
                if (pTimer.getView() instanceof SectionCellView) {
                    SectionCellView view = ((SectionCellView) pTimer.getView());
                    view.setSecondaryText(context.getString(R.string.finished));
                }
            }
        };

    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        if (pItem.getSubType() == TYPE_RESERVATION) {
            SectionCellView view = (SectionCellView) pView;
            // Hides any right-side item before exactly one is set again below.
            view.hideAllRightItems();
            HabitatReservation reservation = (HabitatReservation) pItem.getObject();
            view.setPrimaryText(context.getTextParser().parseText(reservation.getHabitat().getName()));
            if (reservation.isAccepted()) {
                view.setLeftIcon(R.drawable.reservation_accept);
            } else if (reservation.isDeclined()) {
                view.setLeftIcon(R.drawable.reservation_decline);
            } else {
                view.setLeftIcon(R.drawable.reservation_ask);
            }

            // A clash overrides the status icon chosen above, whatever the status.
            if (reservation.hasClash()) {
                view.setLeftIcon(R.drawable.reservation_attention);
            }

            if (reservation.isAccepted()) {
                // The date filter gets a new listener per row, so each tick can include that
                // reservation's player name.
                if (HabitatReservationList.FilterType.DATE.equals(mFilterType)) {
                    view.startTimer(timerController, reservation.getExpirationDate(), getNameTimerListener(reservation.getPlayer().getNick()));
                } else {
                    view.startTimer(timerController, reservation.getExpirationDate(), mSimpleTimerListener);
                }
            } else {
                // For filters other than date, player or own, the secondary text of a non-accepted
                // reservation is left unchanged.
                if (HabitatReservationList.FilterType.DATE.equals(mFilterType)) {
                    view.setSecondaryText(reservation.getPlayer().getNick());
                } else if (HabitatReservationList.FilterType.PLAYER.equals(mFilterType) || HabitatReservationList.FilterType.OWN.equals(mFilterType)) {
                    view.setSecondaryText(DateTimeUtils.getFormattedDate(context, reservation.getReservationDate()));
                }
            }

            // Under the own filter every row gets the modifiable controls, whatever the player's
            // rights.
            if (context.session.player.canModifyReservations(reservation) || HabitatReservationList.FilterType.OWN.equals(mFilterType)) {
                if (!mMultiSelection) {
                    // A request, when the player holds reservation permission, gets an action
                    // carrying the reservation id. Every other reservation gets an arrow.
                    if (reservation.isRequested() && context.session.player.hasReservationPermission()) {
                        view.setRightAction(R.drawable.confirmation_action_icon, reservation.getId());
                    } else {
                        view.setRightIcon(R.drawable.clickable_arrow);
                    }
                } else {
                    view.setRightCheckBox(mSelectedReservations, reservation.getId(), true);
                }
            } else {
                // A diplomacy icon appears only for a player in an alliance other than the
                // viewer's private alliance. Players in the same alliance or in none get the
                // arrow.
                if (reservation.getPlayer().hasAlliance() && reservation.getPlayer().getAlliance().getId() != context.session.player.getPrivateAlliance().getId()) {
                    view.setRightIcon(AllianceUtils.getDiplomacyDrawable(reservation.getPlayer().getAlliance().getRelationship()));
                } else {
                    view.setRightIcon(R.drawable.clickable_arrow);
                }
            }
        }
    }

    /**
     * Each call returns a new listener bound to the name. It prefixes the name and a dash to both
     * the countdown text and the finished text, and writes only into a SectionCellView.
     */
    public ITimerItemListener getNameTimerListener(final String name) {
        return new ITimerItemListener() {

            @Override
            public void onTick(BkCountDownTimer pTimer) {
                if (pTimer.getView() instanceof SectionCellView) {
                    SectionCellView view = ((SectionCellView) pTimer.getView());
                    view.setSecondaryText(name + " - " + DateTimeUtils.getFormattedTimerDateAndTime(context, pTimer.getEndTime()));
                }
            }

            @Override
            public void onFinished(BkCountDownTimer pTimer) {
                if (pTimer.getView() instanceof SectionCellView) {
                    SectionCellView view = ((SectionCellView) pTimer.getView());
                    view.setSecondaryText(name + " - " + context.getString(R.string.finished));
                }
            }
        };
    }

    @Override
    public void onMultiSelectionChanged(boolean pIsMultiSelectionEnabled) {
        mMultiSelection = pIsMultiSelectionEnabled;
    }


}
