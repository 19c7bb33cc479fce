/*
 * Reacts to taps on clash rows: when the event's item is a SectionCellView and its item view was
 * clicked, the row's AllianceClash is read and the controller shows its affected habitat on the
 * map.
 */
package com.dorrefen.bk.ui.alliance.controller;

import com.dorrefen.bk.model.alliance.AllianceClash;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

public class AllianceClashEventListener extends DefaultSectionListener {

    public AllianceClashEventListener(ListViewController pController) {
        super(pController);
    }

    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean performed = false;
        if (pEvent.getItem().isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pEvent.getView();
            if (view.isItemViewClicked(pEvent)) {
                AllianceClash clash = (AllianceClash) pEvent.getItem().getObject();
                controller.showOnMap(clash.getAffectedHabitat());
            }
        }
        return performed;
    }
}
