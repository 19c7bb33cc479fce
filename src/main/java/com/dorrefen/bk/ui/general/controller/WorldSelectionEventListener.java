/*
 * Handles a tap on a world row by storing that row's world as the selected one in the context's
 * world list and closing the selection screen.
 */
package com.dorrefen.bk.ui.general.controller;

import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

public class WorldSelectionEventListener extends DefaultSectionListener {
    
    /**
     * Accepts any ListViewController and reaches it only through the inherited controller field,
     * to close the screen.
     */
    public WorldSelectionEventListener(ListViewController pController) {
        super(pController);
    }
    
    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean clicked = false;
        // Only body taps on subtype 0 rows act. The row object is cast to BkServerWorld, so each
        // such row must carry one. Every other event returns false.
        if (pEvent.getItem().isOfType(SectionCellView.class)) {
            SectionCellView item = (SectionCellView) pEvent.getView();
            
            switch (pEvent.getItem().getSubType()) {
                case 0:
                    if (item.isItemViewClicked(pEvent)) {
                        BkServerWorld world = (BkServerWorld) pEvent.getItem().getObject();
                        context.worlds.setSelected(world);
                        controller.close();
                        clicked = true;
                    }
                    
                    break;
            }
        }
        
        return clicked;
    }
}
