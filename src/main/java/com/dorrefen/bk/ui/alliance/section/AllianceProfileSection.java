/*
 * Fills the list cells of an alliance profile page from section items. setupViewItem first picks a
 * branch by the item's cell view class and casts the view to that class, then switches on the
 * item's sub type, which is one of the TYPE_ constants declared here. Most rows read a
 * PublicAlliance from the item, while the name-change row reads the player's own Alliance. The
 * action rows carry no object and only set a label and button mode. The free-text cell handles
 * only the description row.
 */
package com.dorrefen.bk.ui.alliance.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.FreeTextSectionCellView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.AllianceUtils;

/**
 * Source generator for the alliance profile listview.
 */
public class AllianceProfileSection extends AbstractSection {
    /**
     * Sub type codes matched in setupViewItem. Each row item must carry the object type its case
     * expects, because the cases cast getObject() without checking. TYPE_DESCRIPTION is handled
     * only for a FreeTextSectionCellView item, so a SectionCellView item with that code gets no
     * changes.
     */
    public static final int TYPE_CHANGE_ALLIANCE_NAME = 0;
    public static final int TYPE_ALLIANCE_NAME = 1;
    public static final int TYPE_POINTS = 2;
    public static final int TYPE_POINT_AVERAGE = 3;
    public static final int TYPE_RANK = 4;
    public static final int TYPE_MEMBERS = 5;
    public static final int TYPE_DESCRIPTION = 6;
    public static final int TYPE_EDIT_DESCRIPTION = 7;
    public static final int TYPE_COPY_ALLIANCE_LINK = 8;
    public static final int TYPE_CHANGE_DIPLOMACY_STATE = 9;
    public static final int TYPE_ACCEPT_INVITATION = 10;
    public static final int TYPE_DECLINE_INVITATION = 11;
    public static final int TYPE_ACCEPT_SHARING_REQUEST = 12;
    public static final int TYPE_DECLINE_SHARING_REQUEST = 13;
    public static final int TYPE_DELETE_SHARING = 14;
    public static final int TYPE_WITHDRAW_SHARING = 15;

    public AllianceProfileSection(ISectionDataSource pDataSource,
                                  BkActivity pActivity,
                                  IControllerTimer pTimeController,
                                  SectionListView.OnSectionItemEventListener pClickListener) {
        super(pDataSource, pActivity, pTimeController, pClickListener);
    }

    /**
     * Fills pView for one item, so the view must be an instance of the class the item reports
     * through isOfType, since the cast follows that check. An item matching neither class, or a
     * sub type without a case, leaves the view unchanged.
     */
    @Override
    public void setupViewItem(View pView,
                              SectionItem pItem) {
        if (pItem.isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pView;
            switch(pItem.getSubType()) {
                case TYPE_CHANGE_ALLIANCE_NAME:
                    // This row carries the own alliance as an Alliance, not a PublicAlliance. Its
                    // parsed name is put into an editable right-hand text field, which is labelled
                    // with the nickname string.
                    Alliance ownAlliance = (Alliance) pItem.getObject();
                    view.setPrimaryText(context.getString(R.string.nickname));
                    view.setRightTextEditValue(context.getTextParser().parseText(ownAlliance.getName()),
                                               true);
                    break;
                case TYPE_ALLIANCE_NAME:
                    PublicAlliance alliance = (PublicAlliance) pItem.getObject();
                    view.setLeftIcon(R.drawable.button_alliance);
                    view.setPrimaryText(context.getTextParser().parseText(alliance.getName()));
                    // The player's alliance is checked for null first, since a player without an
                    // alliance has nothing to compare. When the ids match, the fixed value 5
                    // replaces getRelationship() for the right icon. For example, with the
                    // player's alliance id at 42, a shown id of 42 takes the first branch, while a
                    // shown id of 7 uses alliance 7's relationship.
                    if (context.session.player.getAlliance() != null
                        && context.session.player.getAlliance().getId() == alliance.getId()) {
                        // diplomacy state of the player's own alliance
                        view.setRightIcon(AllianceUtils.getDiplomacyDrawable(5));
                    } else {
                        view.setRightIcon(AllianceUtils
                                .getDiplomacyDrawable(alliance.getRelationship()));
                    }
                    break;
                case TYPE_POINTS:
                    PublicAlliance allianceForPoints = (PublicAlliance) pItem.getObject();
                    view.setPrimaryText(context.getString(R.string.points));
                    view.setRightText(String.valueOf(allianceForPoints.getPoints()));
                    break;
                case TYPE_POINT_AVERAGE:
                    PublicAlliance allianceForAvg = (PublicAlliance) pItem.getObject();
                    view.setPrimaryText(context.getString(R.string.average_points));
                    view.setRightText(String.valueOf(allianceForAvg.getPointsAverage()));
                    break;
                case TYPE_RANK:
                    PublicAlliance allianceForRank = (PublicAlliance) pItem.getObject();
                    view.setPrimaryText(context.getString(R.string.rank));
                    // The rank and member rows put the clickable arrow next to the number, unlike
                    // the points and average rows, which show plain right text.
                    view.setRightIconAndText(R.drawable.clickable_arrow,
                                             String.valueOf(allianceForRank.getRank()));
                    break;
                case TYPE_MEMBERS:
                    PublicAlliance allianceForMembers = (PublicAlliance) pItem.getObject();
                    view.setPrimaryText(context.getString(R.string.members));
                    view.setRightIconAndText(R.drawable.clickable_arrow,
                                             String.valueOf(allianceForMembers.getMemberCount()));
                    break;
                case TYPE_EDIT_DESCRIPTION:
                    view.setPrimaryText(context.getString(R.string.edit_description));
                    // Button mode marks the action rows. Their label comes only from a string
                    // resource, and they read no object from the item.
                    view.setButtonMode(true);
                    break;
                case TYPE_COPY_ALLIANCE_LINK:
                    view.setLeftIcon(R.drawable.pasteboard_alliance_icon);
                    view.setPrimaryText(context.getString(R.string.copy_alliance_link));
                    view.setButtonMode(true);
                    break;
                case TYPE_CHANGE_DIPLOMACY_STATE:
                    PublicAlliance allianceState = (PublicAlliance) pItem.getObject();
                    // The left icon shows the current relationship with this alliance, so the row
                    // reflects the state before any change.
                    view.setLeftIcon(AllianceUtils
                            .getDiplomacyDrawable(allianceState.getRelationship()));
                    view.setPrimaryText(context.getString(R.string.diplomacy_relationship));
                    view.setButtonMode(true);
                    break;
                case TYPE_ACCEPT_INVITATION:
                    view.setPrimaryText(context.getString(R.string.accept_invitation));
                    view.setButtonMode(true);
                    break;
                case TYPE_DECLINE_INVITATION:
                    view.setPrimaryText(context.getString(R.string.decline_invitation));
                    view.setButtonMode(true);
                    break;
                case TYPE_ACCEPT_SHARING_REQUEST:
                    view.setPrimaryText(context.getString(R.string.approve));
                    view.setButtonMode(true);
                    break;
                case TYPE_DECLINE_SHARING_REQUEST:
                    view.setPrimaryText(context.getString(R.string.reject));
                    view.setButtonMode(true);
                    break;
                case TYPE_DELETE_SHARING:
                    view.setPrimaryText(context.getString(R.string.reject_sharing_reservations));
                    view.setButtonMode(true);
                    break;
                case TYPE_WITHDRAW_SHARING:
                    view.setPrimaryText(context.getString(R.string.withdraw_reservation));
                    view.setButtonMode(true);
                    break;
            }
        } else if (pItem.isOfType(FreeTextSectionCellView.class)) {
            FreeTextSectionCellView view = (FreeTextSectionCellView) pView;
            switch (pItem.getSubType()) {
                case TYPE_DESCRIPTION:
                    PublicAlliance alliance = (PublicAlliance) pItem.getObject();
                    // A null or empty description falls back to the no_description string instead
                    // of an empty cell. Otherwise the text goes through the text parser, as names
                    // do.
                    if (alliance.getDescription() == null
                        || alliance.getDescription().length() == 0) {
                        view.setContent(context.getString(R.string.no_description));
                    } else {
                        view.setContent(context.getTextParser().parseText(alliance
                                .getDescription()));
                    }
                    break;
            }
        }
    }
}
