/*
 * Lists the player's pending alliance invitations, one sub type 0 row per alliance under a single
 * header. If there are no invitations, the list is left empty with no header. The edit mode flag
 * is only stored and returned; building the list does not read it.
 */
package com.dorrefen.bk.ui.alliance.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.alliance.Alliances;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

/**
 * Defines the datasource needed to show this players pending alliance invitations.
 */
public class AllianceInvitationDataSource extends DefaultDataSource {
    /**
     * Kept for callers through its getter and setter. generateSectionItemList ignores it.
     */
    private boolean mEditMode;

    public void setEditMode(boolean pEditMode) {
        mEditMode = pEditMode;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        Alliances allianceList = pContext.session.player.getAllianceInvitationArray();
        mItemList = new ArrayList<SectionItem>();

        // The header is added only if there is at least one invitation, so no invitations gives an
        // empty list.
        if (!allianceList.isEmpty()) {
            mItemList.add(SectionItem.createCategoryHeaderItem(pController.getString(R.string.invitations_to_other_alliances)));
            for (PublicAlliance alliance : allianceList) {
                mItemList.add(new SectionItem(SectionCellView.class, alliance, 0));
            }
        }

        return this;
    }

}
