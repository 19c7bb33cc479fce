/*
 * Fills the alliance rows of an invitation list. For subtype TYPE_ALLIANCE a row shows the parsed
 * alliance name and then, depending on the data source's edit mode, either a checkbox bound to the
 * selection set by alliance id or the alliance's points. The selection set is the one passed to
 * the constructor and is shared with the caller, so checkbox changes show up in the caller's set.
 */
package com.dorrefen.bk.ui.alliance.section;

import android.view.View;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.alliance.datasource.AllianceInvitationDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.Set;

public class AllianceInvitationSection extends AbstractSection {

    private AllianceInvitationDataSource mDataSource;
    /**
     * The same set the caller passed in, not a copy, so the caller reads the chosen alliance ids
     * from it.
     */
    private Set<Integer> mSelectionMap;
    /**
     * Subtype value for an alliance row, checked against getSubType in setupViewItem.
     */
    public static final int TYPE_ALLIANCE = 0;

    public AllianceInvitationSection(AllianceInvitationDataSource dataSource, BkActivity pActivity, IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener, Set<Integer> pSelectionMap) {
        super(dataSource, pActivity, pTimeController, pClickListener);
        mDataSource = dataSource;
        this.mSelectionMap = pSelectionMap;
    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        if (pItem.isOfType(SectionCellView.class)) {

            SectionCellView view = (SectionCellView) pView;
            // Subtypes other than TYPE_ALLIANCE are left as they are.
            switch (pItem.getSubType()) {
                case TYPE_ALLIANCE:
                    final PublicAlliance alliance = (PublicAlliance) pItem.getObject();
                    view.setPrimaryText(context.getTextParser().parseText(alliance.getName()));
                    // Edit mode is read each time a row is set up, so rows switch between checkbox
                    // and points only when they are set up again.
                    if (this.mDataSource.isEditMode()) {
                        view.setRightCheckBox(mSelectionMap, alliance.getId(), true);

                    } else {
                        view.setRightText(String.valueOf(alliance.getPoints()));
                    }
                    break;
                default:
                    break;
            }

        }
    }

}
