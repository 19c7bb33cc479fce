/*
 * Fills each row of the alliance report list with the report's title, the time it was sent, the
 * sending player's nick and a clickable arrow. Only SectionCellView items of TYPE_REPORT are
 * handled.
 */
package com.dorrefen.bk.ui.alliance.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

/**
 * Section populates the view for startup page of the alliance office
 */
public class AllianceReportSection extends AbstractSection {
    /**
     * This is the only sub type, so every handled row is a report backed by an AllianceReport
     * object.
     */
    public static final int TYPE_REPORT = 0;

    /**
     * Creates a new instance of AllianceReportSection
     */
    public AllianceReportSection(ISectionDataSource pDataSource, BkActivity pActivity,
                                 IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pListener) {
        super(pDataSource, pActivity, pTimeController, pListener);
    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        if (pItem.isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pView;
            switch (pItem.getSubType()) {
                case TYPE_REPORT:
                    AllianceReport allianceReport = (AllianceReport) pItem.getObject();
                    int reportTitleId = AllianceReport.allianceReportResources
                            .get(allianceReport.type);
                    view.setPrimaryText(context.getString(reportTitleId));
                    // The secondary text joins the time and the parsed nick with " - ". For
                    // example, a time of 14:05 from a player nicknamed Rook gives "14:05 - Rook".
                    // sendingPlayer must be set, because its nick is read directly.
                    view.setSecondaryText(DateTimeUtils.getFormattedTime(context,
                            allianceReport.date) + " - "
                            + context.getTextParser().parseText(allianceReport.sendingPlayer.getNick()));
                    view.setRightIcon(R.drawable.clickable_arrow);
                    break;
            }
        }
    }
}
