/*
 * Fills in the cells of a habitat reservation's detail list: one row describing the requesting
 * player and three button rows to approve, reject or delete the reservation, chosen by each item's
 * subtype.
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
import com.dorrefen.bk.util.AllianceUtils;
import com.dorrefen.bk.util.PermissionUtils;

public class HabitatReservationDetailSection extends AbstractSection {
    /**
     * Values 2 and 3 have no case in setupViewItem, so items with those subtypes are left
     * unchanged.
     */
    public static final int TYPE_REQUESTER = 1;
    public static final int TYPE_ACCEPT_REQUEST = 4;
    public static final int TYPE_DECLINE_REQUEST = 5;
    public static final int TYPE_DELETE_RESERVATION = 6;

    public HabitatReservationDetailSection(ISectionDataSource pDataSource,
                                           BkActivity pActivity,
                                           IControllerTimer pTimeController,
                                           SectionListView.OnSectionItemEventListener pClickListener) {
        super(pDataSource, pActivity, pTimeController, pClickListener);
    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        if (pItem.isOfType(SectionCellView.class)) {
            SectionCellView v = (SectionCellView) pView;
            switch (pItem.getSubType()) {
                case TYPE_REQUESTER:
                    // For this subtype the item object must be a PublicPlayer, otherwise the cast
                    // throws ClassCastException.
                    final PublicPlayer player = (PublicPlayer) pItem.getObject();
                    v.setPrimaryText(context.getTextParser().parseText(player.getNick()));
                    v.setSecondaryText(String.valueOf(player.getPoints()));

                    // The left icon reflects the player's alliance permission, the secondary text
                    // their points.
                    v.setLeftIcon(PermissionUtils.getPermissionPictureResource(player.getAlliancePermission()));
                    // getAlliance() is reached only after hasAlliance() is true. The diplomacy
                    // icon appears only for another alliance. Example: a requester whose alliance
                    // id equals the viewer's private alliance id gets no right icon, and neither
                    // does a player without an alliance.
                    if (player.hasAlliance() && player.getAlliance().getId() != context.session.player.getPrivateAlliance().getId()) {
                        v.setRightIcon(AllianceUtils.getDiplomacyDrawable(player.getAlliance().getRelationship()));
                    }
                    break;
                case TYPE_ACCEPT_REQUEST:
                    v.setPrimaryText(context.getString(R.string.approve));
                    v.setLeftIcon(R.drawable.reservation_accept);
                    v.setButtonMode(true);
                    break;
                case TYPE_DECLINE_REQUEST:
                    v.setPrimaryText(context.getString(R.string.reject));
                    v.setLeftIcon(R.drawable.reservation_decline);
                    v.setButtonMode(true);
                    break;
                case TYPE_DELETE_RESERVATION:
                    v.setPrimaryText(context.getString(R.string.delete));
                    // Delete reuses the decline drawable; only the text differs.
                    v.setLeftIcon(R.drawable.reservation_decline);
                    v.setButtonMode(true);
                    break;
            }
        }
    }
}
