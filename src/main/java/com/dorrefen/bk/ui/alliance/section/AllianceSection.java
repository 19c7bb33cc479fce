/*
 * Fills the rows of the alliance overview list: navigation rows with an arrow and often a count,
 * action rows in button mode, and an editable name row for creating an alliance. setupViewItem
 * handles only SectionCellView items. It casts the item's object to Alliance only when the object
 * is one, then switches on the sub type. Counts come from the Alliance, from the session for
 * unread forum threads, from HabitatUtils for reservations, and from an Integer object for
 * clashes.
 */
package com.dorrefen.bk.ui.alliance.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.HabitatUtils;

/**
 * Source generator for the alliance overview listview.
 */
public class AllianceSection extends AbstractSection {
    /**
     * Sub type codes matched in setupViewItem. The count rows carry an Alliance, TYPE_CLASHES
     * carries an Integer, and the creation row reads no object.
     */
    public static final int TYPE_PROFILE = 0;
    public static final int TYPE_MEMBERS = 1;
    public static final int TYPE_POINTS = 2;
    public static final int TYPE_RANK = 3;
    public static final int TYPE_FORUM = 4;
    public static final int TYPE_REPORTS = 5;
    public static final int TYPE_HABITAT_RESERVATIONS = 6;
    public static final int TYPE_DIPLOMACY = 7;
    public static final int TYPE_INVITATIONS = 8;
    public static final int TYPE_DISBAND_ALLIANCE = 9;
    public static final int TYPE_LEAVE_ALLIANCE = 10;
    public static final int TYPE_CREATE_NEW_ALLIANCE = 11;
    public static final int TYPE_CLASHES = 12;

    public AllianceSection(ISectionDataSource pDataSource,
                           BkActivity pActivity,
                           IControllerTimer pTimeController,
                           SectionListView.OnSectionItemEventListener pClickListener) {
        super(pDataSource, pActivity, pTimeController, pClickListener);
    }

    @Override
    public void setupViewItem(View pView,
                              SectionItem pItem) {
        if (pItem.isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pView;
            // alliance stays null unless the item's object is an Alliance. The members, points,
            // rank, forum, diplomacy and invitations rows therefore rely on the data source
            // supplying an Alliance. The profile, reports, reservations, button, creation and
            // clashes rows never read it.
            Alliance alliance = null;
            if (pItem.getObject() instanceof Alliance) {
                alliance = (Alliance) pItem.getObject();
            }
            switch(pItem.getSubType()) {
                case TYPE_PROFILE:
                    view.setPrimaryText(context.getString(R.string.profile));
                    view.setRightIcon(R.drawable.clickable_arrow);
                    break;
                case TYPE_MEMBERS:
                    view.setPrimaryText(context.getString(R.string.members));
                    view.setRightIconAndText(R.drawable.clickable_arrow,
                            String.valueOf(alliance.getMemberCount()));
                    break;
                case TYPE_POINTS:
                    view.setPrimaryText(context.getString(R.string.points));
                    view.setRightText(String.valueOf(alliance.getPoints()));
                    break;
                case TYPE_RANK:
                    view.setPrimaryText(context.getString(R.string.rank));
                    view.setRightIconAndText(R.drawable.clickable_arrow,
                            String.valueOf(alliance.getRank()));
                    break;
                case TYPE_FORUM:
                    view.setPrimaryText(context.getString(R.string.forum));
                    view.setRightIconAndText(
                            R.drawable.clickable_arrow,
                            context.session.getUnreadThreadCount() + " / "
                                    + alliance.getCountForumThreads());
                    break;
                case TYPE_REPORTS:
                    view.setPrimaryText(context.getString(R.string.reports));
                    view.setRightIcon(R.drawable.clickable_arrow);
                    break;
                case TYPE_HABITAT_RESERVATIONS:
                    view.setPrimaryText(context.getString(R.string.castle_reservations));
                    view.setRightIconAndText(
                            R.drawable.clickable_arrow,
                            HabitatUtils.getOwnAcceptedReservations(context)
                                        .size()
                                + "/"
                                + HabitatUtils.getOwnNotDeclinedReservations(context)
                                              .size());
                    break;
                case TYPE_DIPLOMACY:
                    view.setPrimaryText(context.getString(R.string.diplomacy));
                    view.setRightIconAndText(R.drawable.clickable_arrow,
                            String.valueOf(alliance.getDiplomacies().size()));
                    break;
                case TYPE_DISBAND_ALLIANCE:
                    view.setPrimaryText(context.getString(R.string.disband_alliance));
                    view.setButtonMode(true);
                    break;
                case TYPE_LEAVE_ALLIANCE:
                    view.setPrimaryText(context.getString(R.string.leave_alliance));
                    view.setButtonMode(true);
                    break;
                case TYPE_INVITATIONS:
                    view.setPrimaryText(context.getString(R.string.invitations));
                    view.setRightIconAndText(R.drawable.clickable_arrow,
                            String.valueOf(alliance.getInvitations().size()));
                    break;
                case TYPE_CREATE_NEW_ALLIANCE:
                    view.setPrimaryText(context.getString(R.string.nickname));
                    view.setLeftIcon(R.drawable.button_alliance);
                    // Starts with an empty editable field, since no alliance exists yet to supply
                    // a name. The label reuses the nickname string, as in the profile's name row.
                    view.setRightTextEditValue("", true);
                    break;
                case TYPE_CLASHES:
                    // This row's object is the clash count as an Integer rather than an Alliance,
                    // so alliance is null here. String.valueOf(Object) is chosen for the Integer
                    // argument and prints "null" if the object is null.
                    Integer clashAmount = (Integer) pItem.getObject();
                    view.setPrimaryText(context.getString(R.string.clashes));
                    view.setRightIconAndText(R.drawable.clickable_arrow, String.valueOf(clashAmount));
                    break;
            }
        }
    }
}
