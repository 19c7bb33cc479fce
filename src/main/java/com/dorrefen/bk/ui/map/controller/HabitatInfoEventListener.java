/*
 * Handles clicks on habitat info rows and routes them to other screens. A click on a
 * SectionCellView item's main view first looks for a PublicHabitat, held directly or as the first
 * value of a Pair. Only if one is found does the item's sub type choose the action: show the
 * habitat on the map, open its owner's player profile, or open the owner's alliance profile. The
 * returned flag tells the caller whether the event was consumed.
 */
package com.dorrefen.bk.ui.map.controller;

import android.util.Pair;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.alliance.controller.AllianceProfileController;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.map.section.HabitatInfoSection;
import com.dorrefen.bk.ui.profile.controller.PlayerProfileController;
import com.dorrefen.bk.ui.view.SectionCellView;

public class HabitatInfoEventListener extends DefaultSectionListener {

    public HabitatInfoEventListener(ListViewController pController) {
        super(pController);
    }

    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        // Stays false for every path not handled below, so the event goes back to the caller
        // unconsumed.
        boolean eventCaptured = false;
        if (pEvent.getItem().isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pEvent.getView();
            // Only clicks on the item view itself count here; other parts of the cell are ignored.
            if (view.isItemViewClicked(pEvent)) {
                PublicHabitat destHabitat = null;
                Object itemObject = pEvent.getItem().getObject();
                if (itemObject instanceof PublicHabitat) {
                    destHabitat = (PublicHabitat) pEvent.getItem().getObject();
                } else if (itemObject instanceof Pair<?, ?>) {
                    Pair<?, ?> pair = (Pair<?, ?>) itemObject;
                    if (pair.first instanceof PublicHabitat) {
                        destHabitat = (PublicHabitat) pair.first;
                    }
                }

                // A null habitat means the item object is neither a PublicHabitat nor a Pair whose
                // first value is one, so nothing happens.
                if (destHabitat != null) {
                    switch (pEvent.getItem().getSubType()) {
                        // Sub type 1 items hold a Pair whose first value is the habitat to show;
                        // its Integer second value is not used here.
                        case 1:
                            @SuppressWarnings("unchecked")
                            Pair<PublicHabitat, Integer> pair = (Pair) pEvent.getItem().getObject();
                            destHabitat = pair.first;
                            controller.showOnMap(destHabitat);
                            eventCaptured = true;
                            break;
                        case 2:
                            destHabitat = (PublicHabitat) pEvent.getItem().getObject();
                            // Free habitats are skipped because the profile id is read from the
                            // habitat's player.
                            if (!destHabitat.isFree()) {
                                PlayerProfileController.onShowPlayerProfile(controller, destHabitat.getPlayer().getId());
                                eventCaptured = true;
                            }
                            break;
                        case 3:
                            destHabitat = (PublicHabitat) pEvent.getItem().getObject();
                            if (!destHabitat.isFree()) {
                                // Two checks apply: free habitats are skipped, and an occupied one
                                // opens the alliance profile only when
                                // HabitatInfoSection.hasAlliance agrees, since the id is read from
                                // the player's alliance.
                                if (HabitatInfoSection.hasAlliance(destHabitat)) {
                                    AllianceProfileController.onShowAllianceProfile(controller, destHabitat.getPlayer().getAlliance().getId());
                                    eventCaptured = true;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return eventCaptured;
    }
}
