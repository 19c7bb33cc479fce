/*
 * Builds the recruitment screen for one unit: a header with the unit's name, two cell rows and a
 * BkSlider row. Progress is held in two places, mProgress and the separate mSliderPosition store,
 * and each starts at 1.
 */
package com.dorrefen.bk.ui.castle.datasource;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.IPersistentValue;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import java.util.ArrayList;

/**
 * Data source for unit recruitment.
 */
public class RecruitDataSource extends DefaultDataSource {
    /**
     * Read and written only through getProgress and setProgress.
     */
    private int mProgress = 1;
    private Unit mUnit;

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int mProgress) {
        this.mProgress = mProgress;
    }

    /**
     * Persistent store for slider position.
     */
    IPersistentValue<Integer> mSliderPosition = new IPersistentValue<Integer>() {
        // The anonymous store keeps its own counter, separate from the outer mProgress; writing
        // one does not change the other.
        int mProgress = 1;

        @Override
        public Integer getValue() {
            return mProgress;
        }

        @Override
        public void setValue(Integer value) {
            mProgress = value;
        }
    };

    @Override
    public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
        mItemList = new ArrayList<>();
        // With no unit set the list stays empty.
        if (mUnit != null) {
            mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(mUnit.nameId)));
            // The pair's second value equals the row type, 0 here and 1 in the next row.
            mItemList.add(new SectionItem(SectionCellView.class, Pair.create(mUnit, 0), false, 0));
            mItemList.add(new SectionItem(SectionCellView.class, Pair.create(mUnit, 1), false, 1));
            mItemList.add(new SectionItem(BkSlider.class, mUnit, 1));
        }

        return this;
    }

    public void setUnit(Unit pUnit) {
        mUnit = pUnit;
    }
}
