/*
 * Passes section events to the base listener first; clicks it leaves unhandled with item subtype 3
 * or 4 become speed-up-all or finish-all recruitments on the recruitment controller.
 */
package com.dorrefen.bk.ui.multihabitat.controller;

import com.dorrefen.bk.ui.common.section.SectionEvent;

public class MultiHabitatRecruitmentEventListener extends MultiHabitatEventListener {
    /**
     * Holds the recruitment controller interface despite its name; its two actions are called on
     * clicks.
     */
    private IMultiHabitatRecruitmentController mMultiHabitatMissionController;

    public MultiHabitatRecruitmentEventListener(MultiHabitatController pMultiHabitatController, IMultiHabitatRecruitmentController pISpecificMultiHabitatController) {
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
                    this.mMultiHabitatMissionController.onSpeedupAllRecruitments();
                    returnValue = true;
                    break;
                case 4:
                    this.mMultiHabitatMissionController.onFinishAllRecruitments();
                    returnValue = true;
                    break;
            }
        }
        // Returns true once a subtype 3 or 4 click is handled, so other subtypes stay unconsumed.
        return returnValue;
    }
}
