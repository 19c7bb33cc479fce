package com.dorrefen.bk.ui.multihabitat.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.multihabitat.controller.IMultiHabitatMissionController;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

/**
 * The section to show the multi habitat mission selection view.
 */
public class MultiHabitatMissionSection extends MultiHabitatSection {
    
    /**
     * The type which supports speeding up all running missions.
     */
    public static final int TYPE_SPEEDUP_MISSIONS = 4;
    
    /**
     * The type which supports selecting all missions in all habitats.
     */
    public static final int TYPE_SELECT_ALL_MISSIONS = 3;
    
    /**
     * The controller for selecting multiple habitats.
     */
    private IMultiHabitatMissionController mMultiHabitatMissionController;
    
    /**
     * Constructor.
     * 
     * @param pDataSource the data source for this section.
     * @param pActivity the activity to enable internationalized strings.
     * @param pTimeController the tick timer from the parent controller.
     * @param pClickListener the click listener with callback methods when a section item is
     *            clicked.
     * @param pMultiHabitatMissionController the parent controller.
     */
    public MultiHabitatMissionSection(ISectionDataSource pDataSource, BkActivity pActivity,
            IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener,
            IMultiHabitatMissionController pMultiHabitatMissionController) {
        super(pDataSource, pActivity, pTimeController, pClickListener,
                pMultiHabitatMissionController);
        mMultiHabitatMissionController = pMultiHabitatMissionController;
    }
    
    /**
     * The base class handles the shared subtypes 0 to 2, then this switch fills only the
     * mission-specific rows.
     */
    @Override
    public void setupViewItem(View view, SectionItem sectionItem) {
        super.setupViewItem(view, sectionItem);
        
        if (sectionItem.isOfType(SectionCellView.class)) {
            SectionCellView sectionCellView = (SectionCellView) view;
            
            switch (sectionItem.getSubType()) {
                // Types 3 and 4 follow the base types 0 to 2 and must stay distinct from them
                // within this section.
                case TYPE_SELECT_ALL_MISSIONS: {
                    sectionCellView.setLeftIcon(R.drawable.mission_multi);
                    sectionCellView.setPrimaryText(context
                            .getString(R.string.select_all_missions));
                    break;
                }
                
                case TYPE_SPEEDUP_MISSIONS: {
                    sectionCellView.setLeftIcon(R.drawable.mission_multi_speedup);
                    sectionCellView.setPrimaryText(context
                            .getString(R.string.speedup_all_running_missions));
                    // The count comes from the controller, not from this section's data source.
                    sectionCellView.setRightText(String.valueOf(mMultiHabitatMissionController
                            .getSpeedupMissionAmount()));
                    break;
                }
                default:
                    break;
            }
        }
    }
}
