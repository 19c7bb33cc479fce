/*
 * Builds the mission rows shown for one building of the selected habitat and tracks which missions
 * the player has picked to start. setCurrentBuildingAndUpdate has to run before
 * generateSectionItemList. It loads the saved picks and selection mode, recomputes the building's
 * available missions, and narrows the saved picks to ones still available and executable. Later
 * changes through selectMission or onSelectAllMissions update the saved list, the selected list
 * and the id set together. After each change the saved list is written back through the account
 * manager under a world, player and habitat key.
 */
package com.dorrefen.bk.ui.castle.datasource;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatMission;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.model.habitat.MissionList;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.HabitatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Data source for missions. Uses a {@link com.dorrefen.bk.ui.view.SectionCellView} to draw each {@link Mission}.
 */
public class MissionBuildingDataSource extends DefaultDataSource {
    /**
     * The missions of the habitat.
     */
    private MissionList mAvailableMissionList;

    /**
     * The current building.
     */
    private Building mCurrentBuilding;

    /**
     * Ids of the selected missions.
     */
    private final Set<Integer> mSelectedMissionsIdList = new HashSet<Integer>();

    /**
     * List with missions that are loaded by {@link #loadMissionsFromSharedPreferences(BkContext context)} and
     * saved by {@link #saveMissionsToSharedPreferences(BkContext)}
     */
    private MissionList mSavedMissionList = new MissionList();

    /**
     * The missions that will be started. This is a subset of {@link #mSavedMissionList}.
     */
    private MissionList mSelectedMissionList = new MissionList();

    /**
     * <code>true</code> if multiple selection is enabled on this view.
     */
    private boolean mIsMultiSelectionEnabled;

    /**
     * mCurrentBuilding stays null until setCurrentBuildingAndUpdate runs, and
     * generateSectionItemList reads it on its first line.
     */
    public MissionBuildingDataSource() {
        mAvailableMissionList = new MissionList();
    }

    /**
     * Rebuilds mItemList in this order: an optional daily section, the available-missions header,
     * then a type 0 row, an optional type 1 row, the sorted permanent missions and a trailing type
     * 2 row. The rows after the header are added only when the building has mission factories.
     * Each mission row carries a Pair of the mission and its running HabitatMission, or null when
     * it is not running.
     */
    @Override
    public MissionBuildingDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        // The size is only a capacity hint; headers and rows are appended beyond it as needed.
        mItemList = new ArrayList<>(mCurrentBuilding.missionFactoryArray.size());
        Habitat aHabitat = pContext.session.getSelectedHabitat();
        // Add daily missions if available
        if (pContext.getResources().getBoolean(R.bool.has_daily_missions)
                && (mCurrentBuilding.missionFactoryArray != null && mCurrentBuilding.missionFactoryArray.size() > 0)) {
            mItemList.add(SectionItem.createCategoryHeaderItem(pContext.getString(R.string.dailymissionssectiontitle)));
            // Daily rows come from mAvailableMissionList, which setCurrentBuildingAndUpdate
            // computed, filtered to DAILY occurrence and to the session player.
            for (Mission mission : mAvailableMissionList.filterByOccurence(Mission.Occurrence.DAILY).filterByPlayer(
                    pContext.session.player)) {
                HabitatMission habitatMission = null;
                // The running entry is looked up only when the habitat has running missions and
                // this one is among them; otherwise the pair's second value stays null.
                if (aHabitat.getRunningMissions() != null && aHabitat.getRunningMissions().size() > 0
                        && aHabitat.getRunningMissions().contains(mission)) {
                    habitatMission = aHabitat.getRunningMissions().findById(mission.primaryKey);
                }
                // Daily rows use the same row type 3 as the permanent mission rows further down.
                mItemList.add(new SectionItem(SectionCellView.class, new Pair<Mission, HabitatMission>(mission, habitatMission),
                        3));
            }
        }

        // Add available missions
        mItemList.add(SectionItem.createCategoryHeaderItem(pContext.getString(R.string.available_missions)));
        // The visible list is fetched again here with the same call used in
        // setCurrentBuildingAndUpdate, so it reflects the session at render time.
        MissionList mVisibleMissionList = HabitatUtils.getHabitatMissions(pContext.session.getSelectedHabitat(),
                pContext.session, pContext.session.player, mCurrentBuilding);
        boolean isCurrentLevel = pContext.session.getSelectedHabitat().getBuildings()
                .isCurrentBuildingLevel(mCurrentBuilding.primaryKey);
        if ((mCurrentBuilding.missionFactoryArray != null && mCurrentBuilding.missionFactoryArray.size() > 0)) {
            MissionList aNormalMissionList = mVisibleMissionList.filterByOccurence(Mission.Occurrence.PERMANENT);
            // Control rows need the building at its current level and more than one permanent
            // mission. With exactly one permanent mission the else branch turns multi-selection
            // off, so the trailing rows at the end are skipped as well.
            if (isCurrentLevel && aNormalMissionList.size() > 1) {
                mItemList.add(new SectionItem(SectionCellView.class, null, 0));
                // The type 1 row appears only in multi-selection mode while at least one running
                // mission is unspeeded.
                if (mIsMultiSelectionEnabled && aHabitat.getRunningMissions().getUnspeededMissionsCount() > 0) {
                    mItemList.add(new SectionItem(SectionCellView.class, null, false, 1));
                }
            } else {
                // Going through the setter persists the switch-off, so the next
                // loadMissionsFromSharedPreferences also reads it as off.
                this.setMultiSelectionEnabled(false, pContext);
            }

            if (aNormalMissionList != null) {
                // Sorts the filtered list in place with MissionList.MISSION_COMPARATOR before the
                // rows are added, so row order follows that comparator.
                Collections.sort(aNormalMissionList, MissionList.MISSION_COMPARATOR);
                for (Mission mission : aNormalMissionList) {
                    HabitatMission habitatMission = null;
                    // Only missions produced by this building's own mission factories get a row,
                    // even if the visible list holds others.
                    if (mCurrentBuilding.missionFactoryArray.contains(mission.primaryKey)) {
                        // find the running mission if exists
                        if (aHabitat.getRunningMissions() != null && aHabitat.getRunningMissions().size() > 0
                                && aHabitat.getRunningMissions().contains(mission)) {
                            habitatMission = aHabitat.getRunningMissions().findById(mission.primaryKey);
                        }

                        mItemList.add(new SectionItem(SectionCellView.class, new Pair<Mission, HabitatMission>(mission,
                                habitatMission), 3));
                    }
                }
            }
            // mIsMultiSelectionEnabled may already have been cleared earlier in this same call,
            // which suppresses the separator and type 2 row.
            if (isCurrentLevel && mIsMultiSelectionEnabled) {
                mItemList.add(SectionItem.createSeparatorItem());
                mItemList.add(new SectionItem(SectionCellView.class, null, 2));
            }
        }
        return this;
    }

    /**
     * The key joins world id, player id and habitat id with underscores, for example world "w1",
     * player 42 and habitat 7 give "w1_42_7". It must match the key built in
     * saveMissionsToSharedPreferences.
     */
    private void loadMissionsFromSharedPreferences(BkContext context) {
        BkServerWorld world = context.worlds.getSelected();
        String worldKey = world.id;
        String playerKey = String.valueOf(context.session.player.getId());
        String habitatKey = String.valueOf(context.session.getSelectedHabitat().getId());
        String worldAndPlayerKey = worldKey + "_" + playerKey + "_" + habitatKey;
        String options = context.accountManager.loadMissionsForHabitat(worldAndPlayerKey);

        // Clearing first means an empty stored value leaves no missions over from an earlier load.
        mSavedMissionList.clear();

        // A non-empty value is parsed against the session's mission model and player, and the
        // result replaces the list object.
        if (!"".equals(options)) {
            mSavedMissionList = HabitatUtils.getSavedMissionsFrom(options, context.session.model.missions,
                    context.session.player);
        }

        // The selection mode is read without the habitat key built above.
        mIsMultiSelectionEnabled = context.accountManager.loadMissionSelectionModeForHabitat();
    }

    /**
     * Writes mSavedMissionList as its valuesNamedOccurrencesString under the same composite key
     * the load uses.
     */
    public void saveMissionsToSharedPreferences(BkContext context) {
        BkServerWorld world = context.worlds.getSelected();
        String worldKey = world.id;
        String playerKey = String.valueOf(context.session.player.getId());
        String habitatKey = String.valueOf(context.session.getSelectedHabitat().getId());
        String worldAndPlayerKey = worldKey + "_" + playerKey + "_" + habitatKey;
        context.accountManager.saveMissionsForHabitat(worldAndPlayerKey, mSavedMissionList.valuesNamedOccurrencesString());
    }

    /**
     * A mission is added to all three collections only when couldStartMission accepts it, given
     * the habitat's resources and the missions already selected. Otherwise a mission already in
     * the selected list is removed from all three, and this also happens when a select request is
     * rejected.
     */
    public void selectMission(Mission pMission, boolean pSelected, BkContext context) {
        if (pSelected
                && HabitatUtils.couldStartMission(context.session.getSelectedHabitat(), context.session.getSelectedHabitat()
                        .getResources(), pMission, mSelectedMissionList, context.session)) {
            mSelectedMissionsIdList.add(pMission.primaryKey);
            mSelectedMissionList.add(pMission);
            mSavedMissionList.add(pMission);
        } else if (mSelectedMissionList.contains(pMission)) {
            mSelectedMissionsIdList.remove(pMission.primaryKey);
            mSelectedMissionList.remove(pMission);
            mSavedMissionList.remove(pMission);
        }

        // Persists on every call, even when neither branch changed anything.
        saveMissionsToSharedPreferences(context);
    }

    /**
     * @return the multiSelection
     */
    public boolean isMultiSelectionEnabled() {
        return mIsMultiSelectionEnabled;
    }

    /**
     * @param enabled the multiSelection to set
     */
    public void setMultiSelectionEnabled(boolean enabled, BkContext context) {
        // The new mode is kept in memory and saved at once through the account manager.
        this.mIsMultiSelectionEnabled = enabled;
        context.accountManager.saveMissionSelectionModeForHabitat(mIsMultiSelectionEnabled);
    }

    /**
     * Retrieves the currently selected missions.
     * 
     * @return a list with the currently selected missions.
     */
    public MissionList getSelectedMissions() {
        // Returns the field itself, so callers see later changes made by selectMission and the
        // other update methods.
        return mSelectedMissionList;
    }

    /**
     * Ids of the selected list, rebuilt by synchronizeSelectedMissions and changed directly by
     * selectMission.
     */
    public Set<Integer> getSelectedIds() {
        return mSelectedMissionsIdList;
    }

    /**
     * The flag lives in the account manager, not in this object, so it outlasts this data source.
     */
    public boolean isAllMissionsSelected(BkContext mContext) {
        return mContext.accountManager.isAllMissionsSelected(mContext);
    }

    public void setIsAllMissionsSelected(boolean pSelected, BkContext mContext) {
        mContext.accountManager.setIsSelectAllMissions(mContext, pSelected);
    }

    /**
     * Toggles the stored flag, then rebuilds both lists. When the flag is now on, the saved list
     * gets every available mission but the selected list only the executable subset. When it is
     * off both stay empty.
     */
    public void onSelectAllMissions(BkContext context) {
        setIsAllMissionsSelected(!isAllMissionsSelected(context), context);

        mSavedMissionList.clear();
        mSelectedMissionList.clear();

        if (isAllMissionsSelected(context)) {
            mSavedMissionList.addAll(mAvailableMissionList);
            mSelectedMissionList.addAll(HabitatUtils.getAllExecutableMissionsForHabitat(
                    context.session.getSelectedHabitat(), context.session.getSelectedHabitat().getResources(),
                    mAvailableMissionList, context.session));
        }

        // Both lists were replaced wholesale, so the id set must be rebuilt from the selected list
        // or it would hold stale ids.
        synchronizeSelectedMissions();
        saveMissionsToSharedPreferences(context);
    }

    private void synchronizeSelectedMissions() {
        mSelectedMissionsIdList.clear();
        for (Mission m : mSelectedMissionList) {
            mSelectedMissionsIdList.add(m.primaryKey);
        }
    }

    /**
     * The building is set first because getHabitatMissions uses it. Saved picks are loaded before
     * the filtering. For example, saved {A,B,C} with available {A,C} gives {A,C}; if only A is
     * executable, the selected list and ids hold only A.
     */
    public void setCurrentBuildingAndUpdate(Building currentBuilding, BkContext context) {
        mCurrentBuilding = currentBuilding;

        loadMissionsFromSharedPreferences(context);
        mAvailableMissionList = HabitatUtils.getHabitatMissions(context.session.getSelectedHabitat(), context.session,
                context.session.player, mCurrentBuilding);

        // Do not consider missions that are saved but aren't available anymore.
        MissionList aSavedMissionMergedWithVisibleList = new MissionList(mSavedMissionList);
        // retainAll runs on the new MissionList built from the saved one; mSavedMissionList itself
        // is not filtered here, so it may still hold B from the example.
        aSavedMissionMergedWithVisibleList.retainAll(mAvailableMissionList);

        Habitat aHabitat = context.session.getSelectedHabitat();
        mSelectedMissionList = HabitatUtils.getAllExecutableMissionsForHabitat(aHabitat, aHabitat.getResources(),
                aSavedMissionMergedWithVisibleList, context.session);
        // Runs after mSelectedMissionList is replaced so the id set matches it.
        synchronizeSelectedMissions();
    }

    public Building getCurrentBuilding() {
        return mCurrentBuilding;
    }
}
