/*
 * Fills the cells of an alliance report detail page. setupViewItem handles only SectionCellView
 * items and switches on the sub type to choose what it casts the item's object to. That is the
 * report for the header, a player or alliance for the linked rows, an Integer diplomacy state, or
 * a permission paired with a combined rank used as a bit set.
 */
package com.dorrefen.bk.ui.alliance.section;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.model.server.BkServerAllianceRanking;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.AlliancePermissions;
import com.dorrefen.bk.util.AllianceUtils;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.PermissionUtils;

/**
 * Section populates the view for the detail page of alliance office
 */
public class AllianceReportDetailSection extends AbstractSection {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_PLAYER = 1;
    public static final int TYPE_ALLIANCE = 2;
    public static final int TYPE_CHANGE_STATE = 3;
    public static final int TYPE_PERMISSION_ITEM = 4;

    public AllianceReportDetailSection(ISectionDataSource pDataSource, BkActivity pActivity,
                                       IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
        super(pDataSource, pActivity, pTimeController, pClickListener);
    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        if (pItem.isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pView;
            switch (pItem.getSubType()) {
                // The title string resource is looked up by the report's type in
                // AllianceReport.allianceReportResources. The secondary line shows the full date
                // and time, whereas the report list shows only the time.
                case TYPE_HEADER:
                    AllianceReport report = (AllianceReport) pItem.getObject();
                    int reportTitleId = AllianceReport.allianceReportResources.get(report.type);
                    view.setPrimaryText(context.getString(reportTitleId));
                    view.setSecondaryText(DateTimeUtils.getFormattedDateAndTime(context, report.date));
                    break;
                case TYPE_PLAYER:
                    PublicPlayer player = (PublicPlayer) pItem.getObject();
                    view.setLeftIcon(R.drawable.button_player);
                    view.setPrimaryText(context.getTextParser().parseText(player.getNick()));
                    view.setRightIcon(R.drawable.clickable_arrow);
                    break;
                case TYPE_ALLIANCE:
                    // The alliance name is set only when the object is a BkServerAllianceRanking.
                    // Any other object still gets the alliance icon and the arrow, but no primary
                    // text is set here.
                    if (pItem.getObject() instanceof BkServerAllianceRanking) {
                        BkServerAllianceRanking alliance = (BkServerAllianceRanking) pItem.getObject();
                        view.setPrimaryText(context.getTextParser().parseText(alliance.name));
                    }
                    view.setLeftIcon(R.drawable.button_alliance);
                    view.setRightIcon(R.drawable.clickable_arrow);
                    break;
                case TYPE_CHANGE_STATE:
                    // The same Integer state picks both the icon and the label through
                    // AllianceUtils, so the two stay consistent.
                    Integer state = (Integer) pItem.getObject();
                    view.setLeftIcon(AllianceUtils.getDiplomacyDrawable(state));
                    view.setPrimaryText(context.getString(AllianceUtils.getDiplomacyTranslatedStringId(state)));
                    break;
                case TYPE_PERMISSION_ITEM:
                    // The pair holds a permission and a combined rank whose bits mark granted
                    // permissions. The unchecked cast relies on the data source building exactly
                    // this pair type.
                    Pair<AlliancePermissions, Integer> permissionItem = (Pair<AlliancePermissions, Integer>) pItem.getObject();
                    AlliancePermissions permission = permissionItem.first;
                    Integer combinedRank = permissionItem.second;
                    view.setLeftIcon(PermissionUtils.getPermissionPictureResource(permission
                            .getValue()));
                    view.setPrimaryText(context.getString(PermissionUtils
                            .getPermissionStringResource(permission.getValue())));
                    // The tick appears when the permission's bit is set in the combined rank. For
                    // example, combinedRank 6 (binary 110) with permission value 2 gives 6 & 2 = 2
                    // > 0, so a tick is shown; permission value 1 gives 0, so no tick.
                    if ((combinedRank & permission.getValue()) > 0) {
                        view.setRightIcon(R.drawable.confirmation_action_icon);
                    }
                    break;
            }

        }
    }
}
