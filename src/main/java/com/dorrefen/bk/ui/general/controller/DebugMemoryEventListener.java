/*
 * Handles taps on the memory debug rows and writes the results into the shared context. Each row
 * subtype maps to one action: opening the database state screen, toggling one of two context
 * flags, setting one of four memory states, or overriding the device memory spec. After any event
 * on a memory state row, it asks DebugMemoryController to rebuild its selection set and redraw
 * rows. Because that set holds at most one of the four state subtypes, those checkboxes behave
 * like a single choice. The method returns true only when one of the row actions ran.
 */
package com.dorrefen.bk.ui.general.controller;

import com.dorrefen.bk.ext.DeviceProfile;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

public class DebugMemoryEventListener extends DefaultSectionListener {
    /**
     * Typed as DebugMemoryController so its calculateSelectionMap and updateRowsByType can be
     * called after a change.
     */
    private DebugMemoryController mController;

    public DebugMemoryEventListener(DebugMemoryController pController) {
        super(pController);
        
        mController = pController;
    }
    
    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean clicked = false;
        // Only cell rows are handled; the view is then cast to SectionCellView, so this type check
        // must come first.
        if (pEvent.getItem().isOfType(SectionCellView.class)) {
            SectionCellView item = (SectionCellView) pEvent.getView();
            
            switch (pEvent.getItem().getSubType()) {
                // Subtype 3 reacts to a tap on the row body, while the checkbox subtypes below
                // react only to their right checkbox. A tap elsewhere on a row leaves clicked
                // false.
                case 3:
                    if (item.isItemViewClicked(pEvent)) {
                        controller.showModalController(DebugDatabaseController.class, null);
                        clicked = true;
                    }
                    
                    break;
                case 1:
                    if (item.isRightCheckBoxClicked(pEvent)) {
                        context.setShowDatabaseCleanupToastEnabled(pEvent.isSelected());
                        clicked = true;
                    }
                    
                    break;
                case 4:
                    if (item.isRightCheckBoxClicked(pEvent)) {
                        context.setResetMemoryStateOnStart(pEvent.isSelected());
                        clicked = true;
                    }
                    
                    break;
                // Each of subtypes 5 to 8 stores one memory state, which calculateSelectionMap
                // maps back. For example, a checkbox tap on subtype 6 stores 1, and 1 selects 6
                // again.
                case 5:
                    if (item.isRightCheckBoxClicked(pEvent)) {
                        context.setMemoryState(-1);
                        clicked = true;
                    }
                    
                    break;
                case 6:
                    if (item.isRightCheckBoxClicked(pEvent)) {
                        context.setMemoryState(1);
                        clicked = true;
                    }
                    
                    break;
                case 7:
                    if (item.isRightCheckBoxClicked(pEvent)) {
                        context.setMemoryState(2);
                        clicked = true;
                    }
                    
                    break;
                case 8:
                    if (item.isRightCheckBoxClicked(pEvent)) {
                        context.setMemoryState(3);
                        clicked = true;
                    }
                    
                    break;
                // The row object is cast to DeviceProfile.MemorySpec. After the override, rows of
                // subtypes 9 and 10 are redrawn so they show the new spec.
                case 10:
                    if (item.isItemViewClicked(pEvent)) {
                        context.deviceProfile.overrideMemorySpec((DeviceProfile.MemorySpec) pEvent.getItem().getObject());
                        mController.updateRowsByType(SectionCellView.class, 9);
                        mController.updateRowsByType(SectionCellView.class, 10);
                        clicked = true;
                    }
                    
                    break;
            }
            
            // a memory state row was touched: refresh the selection of all rows
            if (pEvent.getItem().getSubType() >= 5
                    && pEvent.getItem().getSubType() <= 8) {
                // The rebuild comes before the redraw so the redrawn rows read the new set. It
                // runs for any event on subtypes 5 to 8, not only for checkbox taps.
                mController.calculateSelectionMap();
                mController.updateRowsByType(SectionCellView.class, -1);
            }
        }
        
        return clicked;
    }
}
