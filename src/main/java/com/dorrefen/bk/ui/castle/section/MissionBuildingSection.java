/*
 * Extends the mission list for a single building with group selection. It adds a row that toggles
 * between single and multi selection, a speed-up-all row and a select-all row. Mission rows are
 * shown in full only when the building is at its current level. Those rows go through
 * MissionSection's setup, which calls the overridden setMissionItemState so the right-hand action
 * can follow the selection mode. The multi-selection flag and the selected missions are read from
 * the data source at each setup, so a change only shows once the cells are set up again.
 */
package com.dorrefen.bk.ui.castle.section;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatMission;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.ui.castle.datasource.MissionBuildingDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.bk.util.HabitatUtils;

public class MissionBuildingSection extends MissionSection {
    /**
     * These ids share one space with MissionSection's TYPE_SPEEDUP_ALL_MISSIONS (1) and
     * TYPE_MISSION (3), so 0 to 3 each name a different row.
     */
    public static final int TYPE_MULTI_SELECTION = 0;
    public static final int TYPE_SELECT_ALL_MISSIONS = 2;

    /**
     * Kept with its concrete type because the base section is only given the interface; it
     * supplies the selection state queried below.
     */
    private final MissionBuildingDataSource mDataSource;

    public MissionBuildingSection(MissionBuildingDataSource pDataSource, BkActivity pActivity, IControllerTimer pTimeController,
            SectionListView.OnSectionItemEventListener pClickListener) {
        super(pDataSource, pActivity, pTimeController, pClickListener);
        mDataSource = pDataSource;
    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        if (pItem.isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pView;

            switch (pItem.getSubType()) {
                case TYPE_MULTI_SELECTION:
                    {
                        // The label names the mode the toggle switches to, so with multi selection
                        // off it offers group selection.
                        if (!mDataSource.isMultiSelectionEnabled()) {
                            view.setPrimaryText(this.context.getString(R.string.switch_to_group_selection));
                        } else {
                            view.setPrimaryText(this.context.getString(R.string.switch_to_single_selection));
                        }
                        view.setRightAction(R.drawable.mission_multi, 0);
                        // The group action is enabled only once at least one mission is selected.
                        if (mDataSource.getSelectedMissions().size() > 0) {
                            view.setRightActionEnabled(true);
                        } else {
                            view.setRightActionEnabled(false);
                        }
                    }
                    break;
                case TYPE_SPEEDUP_ALL_MISSIONS:
                    {
                        view.setPrimaryText(this.context.getString(R.string.speedup_all_running_missions));
                        view.setRightAction(R.drawable.mission_multi_speedup, 0);
                        view.setRightActionEnabled(true);
                    }
                    break;
                case TYPE_SELECT_ALL_MISSIONS:
                    {
                        // The data source decides, with the context passed in, whether every
                        // mission is selected; the label then offers the opposite action.
                        if (mDataSource.isAllMissionsSelected(context)) {
                            view.setPrimaryText(this.context.getString(R.string.deselect_all_missions));
                        } else {
                            view.setPrimaryText(this.context.getString(R.string.select_all_missions));
                        }
                        view.setLeftIcon(R.drawable.mission_multi);
                        view.setButtonMode(true);
                    }
                    break;
                case TYPE_MISSION:
                    {
                        // On a building that is not at its current level, mission rows get only
                        // the mission's icon and name, with no timer, check box or action.
                        boolean isCurrentLevel = context.session.getSelectedHabitat().getBuildings()
                                .isCurrentBuildingLevel(mDataSource.getCurrentBuilding().primaryKey);
                        @SuppressWarnings("unchecked")
                        Pair<Mission, HabitatMission> missionPair = (Pair<Mission, HabitatMission>) pItem.getObject();
                        Mission mission = missionPair.first;
                        if (isCurrentLevel) {
                            if (mDataSource.isMultiSelectionEnabled()) {
                                // In multi selection the row gets a check box bound to the
                                // mission's primary key and the set of selected ids; the base
                                // setup then adds the icon, name, timer and action.
                                view.setRightCheckBox(mDataSource.getSelectedIds(), mission.primaryKey, true);
                            }
                            super.setupViewItem(pView, pItem);
                        } else {
                            view.setLeftIcon(mission.iconId);
                            view.setPrimaryText(this.context.getString(mission.nameId));
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void setMissionItemState(SectionCellView pView, Mission pMission, HabitatMission pHabitatMission) {
        super.setMissionItemState(pView, pMission, pHabitatMission);
        Habitat aHabitat = context.session.getSelectedHabitat();
        // In multi selection a mission not yet started gets no action button from here. Every
        // other case gets the mission action button back, including the speeded-up state, where
        // the base had hidden all right items.
        if (!mDataSource.isMultiSelectionEnabled() || pView.getActionState() != DrawableStates.STATE_NOT_STARTED_YET.getValue()) {
            pView.setRightAction(R.drawable.mission, 0);
        }
        if (pView.getActionState() == DrawableStates.STATE_NOT_STARTED_YET.getValue()) {
            if (mDataSource.isMultiSelectionEnabled()) {
                // The currently selected missions are passed along with the habitat's resources;
                // when the check fails, the row shows a clickable arrow icon.
                if (!HabitatUtils.couldStartMission(aHabitat, aHabitat.getResources(), pMission, mDataSource.getSelectedMissions(),
                        context.session)) {
                    pView.setRightIcon(R.drawable.clickable_arrow);
                }
            } else {
                pView.setRightActionIcon(R.drawable.mission);
                if (HabitatUtils.couldStartMission(aHabitat, aHabitat.getResources(), pMission, null, context.session)) {
                    pView.setRightActionEnabled(true);
                } else {
                    pView.setRightActionEnabled(false);
                }
            }
        } else if (pView.getActionState() == DrawableStates.STATE_NORMAL.getValue()) {
            // A running mission that can still be sped up gets an enabled speed-up action.
            pView.setRightActionIcon(R.drawable.mission_speedup);
            pView.setRightActionEnabled(true);
        } else if (pView.getActionState() == DrawableStates.STATE_SPEEDEDUP.getValue()) {
            // Unlike the base, which hides all right items here, a speeded-up mission shows a
            // clickable arrow.
            pView.setRightIcon(R.drawable.clickable_arrow);
        }
    }
}
