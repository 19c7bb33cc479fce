/*
 * Builds the list behind the multi-habitat mission screen and keeps per-habitat mission data for
 * its controller. generateSectionItemList counts each private habitat's unspeeded running
 * missions, lets the superclass build the base list, then inserts a select-all-missions row and,
 * only when the count is above zero, a speed-up row. loadSelectedHabitats refills two maps keyed
 * by habitat id: missions executable with the resources in habitatContainerMap, and running
 * missions not yet sped up. selectAllMissionInAllHabitats stores every habitat's missions as its
 * selection and notifies player observers so views recount.
 */
package com.dorrefen.bk.ui.multihabitat.datasource;

import android.util.SparseArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatMissions;
import com.dorrefen.bk.model.habitat.Habitats;
import com.dorrefen.bk.model.habitat.MissionList;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.multihabitat.controller.IMultiHabitatMissionController;
import com.dorrefen.bk.ui.multihabitat.section.MultiHabitatMissionSection;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.HabitatUtils;

/**
 * Datasource for selecting missions for multiple habitats.
 */
public class MultiHabitatMissionDataSource extends MultiHabitatDataSource {
    
    /**
     * Holds all possible missions for a certain habitat.
     */
    private final SparseArray<MissionList> mExecutableHabitatMissionMap;
    
    /**
     * Holds the running missions of a certain habitat which are not sped up yet.
     */
    private final SparseArray<HabitatMissions> mRunningHabitatMissionMap;
    
    /**
     * The amount of missions that can be sped up.
     */
    private int mSpeedupMissionAmount;
    
    /**
     * Constructor.
     * 
     * @param pContext the bk context.
     * @param pIMultiHabitatMissionController the parent controller.
     */
    public MultiHabitatMissionDataSource(BkContext pContext,
            IMultiHabitatMissionController pIMultiHabitatMissionController) {
        super(pContext, pIMultiHabitatMissionController);
        mExecutableHabitatMissionMap = new SparseArray<MissionList>();
        mRunningHabitatMissionMap = new SparseArray<HabitatMissions>();
        mSpeedupMissionAmount = 0;
    }
    
    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        Habitats habitats = pContext.session.player.getPrivateHabitats();
        final int size = habitats.size();
        // Reset before summing so that calling this again rebuilds the total instead of adding to
        // the previous one.
        mSpeedupMissionAmount = 0;
        for (int i = 0; i < size; i++) {
            Habitat habitat = habitats.valueAt(i);
            HabitatMissions missions = habitat.getRunningMissions();
            mSpeedupMissionAmount += missions.getUnspeededMissionsCount();
        }
        
        // The base list must exist before the inserts below: add(1) needs at least one row, and
        // add(3) runs after that insert has shifted later rows down one place, so the base list
        // needs at least two rows for it.
        super.generateSectionItemList(pContext, pController);
        
        mItemList.add(1, new SectionItem(SectionCellView.class, null,
                MultiHabitatMissionSection.TYPE_SELECT_ALL_MISSIONS));
        
        // Example: habitats with 3 and 0 unspeeded missions give 3, so the speed-up row goes in at
        // index 3; a total of 0 leaves it out.
        if (mSpeedupMissionAmount > 0) {
            mItemList.add(3, new SectionItem(SectionCellView.class, null,
                    MultiHabitatMissionSection.TYPE_SPEEDUP_MISSIONS));
        }
        return this;
    }
    
    /**
     * @return the sum of all missions which can be sped up.
     */
    public int getSumAllSpeedupableMissions() {
        return mSpeedupMissionAmount;
    }
    
    @Override
    protected void loadSelectedHabitats() {
        // The superclass runs first; the loop then looks up each habitat's container in
        // habitatContainerMap, so every private habitat id needs an entry there or getResources()
        // throws a NullPointerException.
        super.loadSelectedHabitats();
        
        Player aPlayer = context.session.player;
        mExecutableHabitatMissionMap.clear();
        mRunningHabitatMissionMap.clear();
        Habitats habitats = aPlayer.getPrivateHabitats();
        final int size = habitats.size();
        for (int i = 0; i < size; i++) {
            Habitat habitat = habitats.valueAt(i);
            MissionList executableMissionList = HabitatUtils.getExecutableMissionsForHabitat(
                    context, habitat, habitatContainerMap.get(habitat.getId()).getResources());
            mExecutableHabitatMissionMap.put(habitat.getId(), executableMissionList);

            HabitatMissions unspededMissions = habitat.getRunningMissions()
                    .getUnspedMissionListFromRunningMissions();
            mRunningHabitatMissionMap.put(habitat.getId(), unspededMissions);
        }
    }
    
    /**
     * Marks all possible missions of all habitats as selected.
     */
    public void selectAllMissionInAllHabitats() {
        Player aPlayer = context.session.player;
        
        // The stored selection key is world id, player id and habitat id joined by underscores,
        // e.g. world "w1", player 42 and habitat 7 give "w1_42_7".
        String aWorldKey = context.worlds.getSelected().id;
        String aPlayerKey = String.valueOf(aPlayer.getId());
        String aCombinedStringKey = aWorldKey + "_" + aPlayerKey + "_";
        
        Habitats habitats = aPlayer.getPrivateHabitats();
        final int size = habitats.size();

        for (int i = 0; i < size; i++) {

            Habitat habitat = habitats.valueAt(i);

            // getting all available missions based on resources
            HabitatContainer habitatContainer = this.habitatContainerMap.get(habitat.getId());
            // The executable map is refreshed here too, so it follows the current resources; the
            // running-mission map is left as it is.
            MissionList executableMissions = HabitatUtils.getExecutableMissionsForHabitat(context,
                    habitat, habitatContainer.getResources());
            mExecutableHabitatMissionMap.put(habitat.getId(), executableMissions);

            // saving all available missions of the habitat as its selection
            String aHabitatKey = String.valueOf(habitat.getId());
            // The saved selection is the habitat's full list from getHabitatMissions, not only the
            // executable subset above, written as its valuesNamedOccurrencesString.
            MissionList allMissions = HabitatUtils.getHabitatMissions(habitat, context.session,
                    context.session.player, null);
            context.accountManager.saveMissionsForHabitat(aCombinedStringKey + aHabitatKey,
                    allMissions.valuesNamedOccurrencesString());
        }
        // executing observer tasks that refer to the player -> thus update sum on view
        context.session.notifyObservers(Controller.OBSERVER_TYPE.PLAYER);
    }

    /**
     * Returns null when the habitat's id has no entry, as SparseArray.get does for a missing key.
     */
    public MissionList getExecutableMissions(Habitat pHabitat) {
        return mExecutableHabitatMissionMap.get(pHabitat.getId());
    }

    /**
     * These getters hand out the live arrays, so callers see the contents replaced on the next
     * loadSelectedHabitats.
     */
    public SparseArray<MissionList> getExecutableHabitatMissionMap() {
        return mExecutableHabitatMissionMap;
    }

    public SparseArray<HabitatMissions> getRunningHabitatMissionMap() {
        return mRunningHabitatMissionMap;
    }
}
