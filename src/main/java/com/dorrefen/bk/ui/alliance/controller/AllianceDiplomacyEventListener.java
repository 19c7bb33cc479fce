/*
 * Opens an alliance profile when the item view of a SectionCellView row is clicked, passing the
 * row's PublicAlliance id to AllianceProfileController.onShowAllianceProfile; the event counts as
 * handled only in that case.
 */
package com.dorrefen.bk.ui.alliance.controller;

import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

public class AllianceDiplomacyEventListener extends DefaultSectionListener {

    public AllianceDiplomacyEventListener(ListViewController controller) {
        super(controller);
    }

    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean performed = false;
        if (pEvent.getItem().isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pEvent.getView();
            // The cast runs before the click check, so every SectionCellView row handled here must
            // carry a PublicAlliance.
            PublicAlliance alliance = (PublicAlliance) pEvent.getItem().getObject();
            if (view.isItemViewClicked(pEvent)) {
                AllianceProfileController.onShowAllianceProfile(controller, alliance.getId());
                performed = true;
            }
        }
        return performed;
    }

}
