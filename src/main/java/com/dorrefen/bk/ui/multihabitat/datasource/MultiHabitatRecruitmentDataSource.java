/*
 * Builds the list behind the multi-habitat recruitment screen and records, per habitat id, the
 * unit orders that can be sped up and those that can be finished. generateSectionItemList rebuilds
 * both maps and their totals from every private habitat, lets the superclass build the base list,
 * then inserts a speed-up row and a finish row only for totals above zero; the section reads the
 * totals for the counters on those rows.
 */
package com.dorrefen.bk.ui.multihabitat.datasource;

import android.util.SparseArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.Habitats;
import com.dorrefen.bk.model.habitat.UnitOrders;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.multihabitat.controller.IMultiHabitatRecruitmentController;
import com.dorrefen.bk.ui.multihabitat.section.MultiHabitatRecruitmentSection;
import com.dorrefen.bk.ui.view.SectionCellView;

/**
 * Datasource for the multi habitat recruitment menu.
 */
public class MultiHabitatRecruitmentDataSource extends MultiHabitatDataSource {
    
    private int mSpeedupAmount;
    
    private int mFinishAmount;
    
    /**
     * The unit orders which can be speeded up.
     */
    private final SparseArray<UnitOrders> mSpeedupHabitatRecruitmentMap;
    
    /**
     * The unit orders which can be finished.
     */
    private final SparseArray<UnitOrders> mFinishHabitatRecruitmentMap;
    
    /**
     * Constructor.
     * 
     * @param pContext the bk context.
     * @param pIMultiHabitatrecruitmentController the parent controller.
     */
    public MultiHabitatRecruitmentDataSource(BkContext pContext,
            final IMultiHabitatRecruitmentController pIMultiHabitatrecruitmentController) {
        super(pContext, pIMultiHabitatrecruitmentController);
        mSpeedupAmount = 0;
        mFinishAmount = 0;
        
        mSpeedupHabitatRecruitmentMap = new SparseArray<UnitOrders>();
        mFinishHabitatRecruitmentMap = new SparseArray<UnitOrders>();
    }
    
    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        // Counters and maps are all reset so each call reflects the current orders rather than
        // adding to the previous run.
        mSpeedupAmount = 0;
        mFinishAmount = 0;
        mSpeedupHabitatRecruitmentMap.clear();
        mFinishHabitatRecruitmentMap.clear();
        Habitats habitats = pContext.session.player.getPrivateHabitats();
        final int size = habitats.size();
        for (int i = 0; i < size; i++) {
            Habitat habitat = habitats.valueAt(i);
            UnitOrders speedupableOrders = habitat.getUnitOrders().getSpeedUpableOrders(pContext);
            mSpeedupHabitatRecruitmentMap.put(habitat.getId(), speedupableOrders);
            mSpeedupAmount += speedupableOrders.getOrderAmount();

            UnitOrders finishableOrders = habitat.getUnitOrders().getFinishableOrders(pContext);
            mFinishHabitatRecruitmentMap.put(habitat.getId(), finishableOrders);
            mFinishAmount += finishableOrders.getOrderAmount();
        }

        super.generateSectionItemList(pContext, pController);

        // Rows are inserted at index 2, so the base list needs at least two rows. With both totals
        // above zero, e.g. 4 and 1, speed-up takes index 2 and finish index 3; with only finish
        // above zero, e.g. 0 and 2, finish takes index 2.
        if (mSpeedupAmount > 0) {
            mItemList.add(2, new SectionItem(
                    SectionCellView.class, null,
                    MultiHabitatRecruitmentSection.TYPE_SPEEDUP_ALL_RECRUITMENTS));
            if (mFinishAmount > 0) {
                mItemList.add(3, new SectionItem(
                        SectionCellView.class, null,
                        MultiHabitatRecruitmentSection.TYPE_FINISH_ALL_RECRUITMENTS));
            }
        } else if (mFinishAmount > 0) {
            mItemList.add(2, new SectionItem(
                    SectionCellView.class, null,
                    MultiHabitatRecruitmentSection.TYPE_FINISH_ALL_RECRUITMENTS));
        }

        return this;
    }
    
    /**
     * Both totals are 0 until generateSectionItemList first runs and otherwise hold the sums from
     * its last run.
     */
    public int getSpeedupAmount() {
        return mSpeedupAmount;
    }
    
    public int getFinishAmount() {
        return mFinishAmount;
    }
    
    /**
     * @return the map of speedupable orders.
     */
    public SparseArray<UnitOrders> getSpeedupableMap() {
        // Returns the live map, which is cleared and refilled on each generateSectionItemList
        // call.
        return mSpeedupHabitatRecruitmentMap;
    }
    
    /**
     * @return the map of finishable orders.
     */
    public SparseArray<UnitOrders> getFinishableMap() {
        return mFinishHabitatRecruitmentMap;
    }
}
