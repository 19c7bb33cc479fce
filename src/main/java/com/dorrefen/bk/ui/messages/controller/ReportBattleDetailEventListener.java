/*
 * Reacts to taps on separator rows of the battle report: when the row's object is a Pair whose
 * second value is a ReportHabitat, the map is shown at that habitat's map coordinates.
 */
package com.dorrefen.bk.ui.messages.controller;

import android.graphics.Point;
import android.util.Pair;

import com.dorrefen.bk.model.ReportHabitat;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionSeparatorViewSection;

public class ReportBattleDetailEventListener extends DefaultSectionListener {

    public ReportBattleDetailEventListener(ListViewController pController) {
        super(pController);
    }

    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean isEventHandled = false;
        
            
        if (pEvent.getItem().isOfType(SectionSeparatorViewSection.class)) {
            // The item object is taken to be a Pair without a check; only its second value is
            // type-tested.
            @SuppressWarnings("unchecked")
            Pair<CharSequence, Object> pair = (Pair<CharSequence, Object>)pEvent.getItem().getObject();
            // Separators carrying any other second value leave the event unhandled, so false is
            // returned for them.
            if (pair.second instanceof ReportHabitat) {
                ReportHabitat habitat = (ReportHabitat)pair.second;
                // show the map at the given position.
                controller.showOnMap(new Point(habitat.getMapX(), habitat.getMapY()));
                isEventHandled = true;
            }
        }
        
        return isEventHandled;
    }
}
