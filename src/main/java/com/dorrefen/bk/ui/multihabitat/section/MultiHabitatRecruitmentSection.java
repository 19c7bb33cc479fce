package com.dorrefen.bk.ui.multihabitat.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.multihabitat.controller.IMultiHabitatRecruitmentController;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

/**
 * The section to show the multi habitat recruitment selection view.
 */
public class MultiHabitatRecruitmentSection extends MultiHabitatSection {
    
    /**
     * The type which supports speeding up all recruitments.
     */
    public static final int TYPE_SPEEDUP_ALL_RECRUITMENTS = 3;
    
    /**
     * The type which supports finishing all recruitments.
     */
    public static final int TYPE_FINISH_ALL_RECRUITMENTS = 4;
    
    /**
     * The controller for the multi habitat recruitment.
     */
    private IMultiHabitatRecruitmentController mMultiHabitatMissionController;
    
    /**
     * Constructor.
     * 
     * @param pDataSource the data source for this section.
     * @param pActivity the activity to enable internationalized strings.
     * @param pTimeController the tick timer from the parent controller.
     * @param pClickListener the click listener with callback methods when a section item is
     *            clicked.
     * @param pMultiHabitatController the parent controller.
     */
    public MultiHabitatRecruitmentSection(ISectionDataSource pDataSource, BkActivity pActivity,
            IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener,
            IMultiHabitatRecruitmentController pMultiHabitatController) {
        super(pDataSource, pActivity, pTimeController, pClickListener, pMultiHabitatController);
        this.mMultiHabitatMissionController = pMultiHabitatController;
    }
    
    /**
     * The base class handles the shared subtypes 0 to 2, then this switch fills only the
     * recruitment rows.
     */
    @Override
    public void setupViewItem(View view, SectionItem sectionItem) {
        super.setupViewItem(view, sectionItem);
        
        if (sectionItem.isOfType(SectionCellView.class)) {
            SectionCellView sectionCellView = (SectionCellView) view;
            
            switch (sectionItem.getSubType()) {
                // Types 3 and 4 follow the base types 0 to 2. They overlap the mission section's
                // values, which is harmless because each section reads only its own data source.
                case TYPE_SPEEDUP_ALL_RECRUITMENTS: {
                    sectionCellView.setLeftIcon(R.drawable.recruit_speedup);
                    sectionCellView.setPrimaryText(context.getString(R.string.speedup_recruiting));
                    // Both totals are read from the controller when the cell is set up, not from
                    // the data source.
                    sectionCellView.setRightText(String.valueOf(mMultiHabitatMissionController
                            .getSpeedupAmount()));
                    break;
                }
                case TYPE_FINISH_ALL_RECRUITMENTS: {
                    sectionCellView.setLeftIcon(R.drawable.recruit_finish);
                    sectionCellView.setPrimaryText(context.getString(R.string.finish_recruiting));
                    sectionCellView.setRightText(String.valueOf(mMultiHabitatMissionController
                            .getFinishAmount()));
                    break;
                }
                default:
                    break;
            }
        }
    }
}
