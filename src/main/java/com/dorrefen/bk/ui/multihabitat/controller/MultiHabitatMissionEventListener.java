/*
 * Passes section events to the base listener first; clicks it leaves unhandled with item subtype 3
 * or 4 become select-all-missions or speed-up-all-missions on the mission controller.
 */
package com.dorrefen.bk.ui.multihabitat.controller;

import com.dorrefen.bk.ui.common.section.SectionEvent;

public class MultiHabitatMissionEventListener extends MultiHabitatEventListener {

    private IMultiHabitatMissionController mMultiHabitatMissionController;

    /**
     * Both parameters are normally the same controller, passed once as the base type and once as
     * the mission interface.
     */
    public MultiHabitatMissionEventListener(MultiHabitatController pMultiHabitatController, IMultiHabitatMissionController pISpecificMultiHabitatController) {
        super(pMultiHabitatController, pISpecificMultiHabitatController);
        this.mMultiHabitatMissionController = pISpecificMultiHabitatController;
    }

    @Override
    public boolean onActionPerformed(SectionEvent mEvent) {
        // The base listener has priority; subtypes 3 and 4 are only looked at when it returns
        // false.
        boolean returnValue = super.onActionPerformed(mEvent);
        if (!returnValue && mEvent.isClick()) {
            switch (mEvent.getItem().getSubType()) {
                case 3:
                    this.mMultiHabitatMissionController.onSelectAllMissions();
                    returnValue = true;
                    break;
                case 4:
                    this.mMultiHabitatMissionController.onSpeedupAllMissions();
                    returnValue = true;
                    break;
            }
        }
        // Returns true once a subtype 3 or 4 click is handled, so other subtypes stay unconsumed.
        return returnValue;
    }

}
