/*
 * Lists the selected habitat's unit orders under a header, followed by a footer showing when the
 * last order in the list completes. A null or empty order list gives an empty item list.
 * setCurrentBuilding has to be called first, because the list capacity is read from the building's
 * buffFactoryArray.
 */
package com.dorrefen.bk.ui.castle.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.habitat.UnitOrder;
import com.dorrefen.bk.model.habitat.UnitOrders;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.ArrayList;

/**
 * Data source for unit orders.
 */
public class RecruitmentOrderDataSource extends DefaultDataSource {
    /**
     * The current building.
     */
    private Building mCurrentBuilding;

    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        // The size is only a capacity hint; the rows added here are unit orders, not buffs.
        mItemList = new ArrayList<>(mCurrentBuilding.buffFactoryArray.size());
        if (pContext.session.getSelectedHabitat().getUnitOrders() != null
                && pContext.session.getSelectedHabitat().getUnitOrders().size() > 0) {
            mItemList.add(SectionItem.createCategoryHeaderItem(pContext.getString(R.string.unit_orders)));
            UnitOrders orders = pContext.session.getSelectedHabitat().getUnitOrders();
            // One row per order, in the collection's iteration order.
            for (UnitOrder order : orders) {
                mItemList.add(new SectionItem(SectionCellView.class, order));
            }

            // last recruitment done
            UnitOrder lastOrder = pContext.session.getSelectedHabitat().getUnitOrders()
                    .get(pContext.session.getSelectedHabitat().getUnitOrders().size() - 1);
            // The footer uses the final order, at index size minus one (index 2 of three orders),
            // and formats its completion time as date and time.
            String durationString = DateTimeUtils.getFormattedDateAndTime(pContext, lastOrder.getComplete());
            mItemList.add(SectionItem.createCategoryFooterItem(pContext.getString(R.string.last_recruitment_done_x,
                    durationString)));
        }
        return this;
    }

    /**
     * Sets the current building.
     * 
     * @param pCurrentBuilding The current building.
     */
    public void setCurrentBuilding(Building pCurrentBuilding) {
        mCurrentBuilding = pCurrentBuilding;
    }
}
