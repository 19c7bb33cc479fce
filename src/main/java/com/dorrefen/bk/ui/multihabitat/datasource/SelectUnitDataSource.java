package com.dorrefen.bk.ui.multihabitat.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.game.Units;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.multihabitat.section.SelectUnitSection;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

/**
 * DataSource for unit selection.
 */
public class SelectUnitDataSource extends DefaultDataSource {
    
    /**
     * Determines whether we have the selection of all units.
     */
    private boolean mHasAllUnits;
    
    /**
     * The resource to filter for.
     */
    private int mResourceId;
    
    /**
     * The selected unit.
     */
    private int mUnitId;
    
    /**
     * Sets whether all units are possible to select.
     * 
     * @param pHasAllUnits flag indicating whether select all is possible.
     */
    public void setHasAllUnits(boolean pHasAllUnits) {
        mHasAllUnits = pHasAllUnits;
    }
    
    /**
     * Sets the resource to filter for.
     * 
     * @param pResourceId the id of the resource to filter for.
     */
    public void setResourceId(int pResourceId) {
        mResourceId = pResourceId;
    }
    
    /**
     * @param pUnitId the selected unit.
     */
    public void setUnitId(int pUnitId) {
        mUnitId = pUnitId;
    }
    
    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        // A new list on every build prevents duplicate rows from repeated calls.
        this.mItemList = new ArrayList<SectionItem>();
        
        Units units = null;
        // 0 means no filter and lists every unit. Any other value lists only conquest units; the
        // id itself is not used beyond being non-zero.
        if (mResourceId == 0) {
            // All units
            units = pContext.session.model.units;
        } else {
            units = pContext.session.model.units.filterConquestUnits(pContext.session.defaultvalues);
        }
        
        // Add option all units
        if (mHasAllUnits) {
            // The object -1 marks the all-units row. SelectUnitSection compares the selected unit
            // id against this value.
            mItemList.add(new SectionItem(SectionCellView.class, -1,
                    SelectUnitSection.TYPE_ALL_UNITS));
        }

        for (Unit unit : units) {
            // The object is the unit's primaryKey, boxed as an Integer, which SelectUnitSection
            // casts back to look the unit up.
            mItemList.add(new SectionItem(SectionCellView.class, unit.primaryKey,
                    SelectUnitSection.TYPE_UNIT));
        }

        return this;
    }
    
    /**
     * @return the id of the selected unit.
     */
    public int getSelectedUnitId() {
        // Returns 0 until setUnitId has been called.
        return mUnitId;
    }
}
