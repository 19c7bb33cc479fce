package com.dorrefen.bk.ui.multihabitat.datasource;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.Habitats;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.IPersistentValue;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.multihabitat.controller.IMultiHabitatController;
import com.dorrefen.bk.ui.view.HabitatSectionCellView;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generic class to create MultiHabitatSelections 
 */
public class MultiHabitatDataSource extends DefaultDataSource {

	/** Unique persistend variables */
	protected Set<Integer> saveSet = new HashSet<Integer>();
	/** Map containing all selected habitats. This map is used to return the habitats to be executed. */
	private Map<Integer, IPersistentValue<HabitatContainer>> mSelectionMap = new HashMap<Integer, IPersistentValue<HabitatContainer>>();

	/** Collects information about all habitats. */
	protected Map<Integer, HabitatContainer> habitatContainerMap = new HashMap<Integer, HabitatContainer>();
	
	/**
	 * -1 means "not counted yet". getSumOfAllSelectableHabitats then recounts and caches the
	 * value.
	 */
	private int mSumOfAllSelectableHabitats = -1;
	/** Sum of the actions of all selected habitats */
	private int mSumOfAllHabitatActions;
	private boolean mAreAllHabitatsSelected;
	/** Context */
	protected BkContext context;
	/** Controller instance which is holding current state */
	private IMultiHabitatController mIMultiHabitatController;
	
	/**
	 * Constructor
	 * @param pContext
	 * 			Current context
	 * @param pIMultiHabitatController
	 * 			Controller holding current state 
	 */
	public  MultiHabitatDataSource(BkContext pContext, IMultiHabitatController pIMultiHabitatController) {
		context = pContext;
		mIMultiHabitatController = pIMultiHabitatController;
	}
	
	@Override
	public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
        mItemList = new ArrayList<SectionItem>();
        // Containers are rebuilt below, so selectability may have changed and the cached count
        // must be dropped.
        mSumOfAllSelectableHabitats = -1;
        // Checkbox
        IPersistentValue<Boolean> areAllHabitatsSelected = new IPersistentValue<Boolean>() {

            @Override
            public Boolean getValue() {
                return mAreAllHabitatsSelected;
            }

            @Override
            public void setValue(Boolean value) {
                mAreAllHabitatsSelected = value;
            }
        };
		mItemList.add(new SectionItem(SectionCellView.class, areAllHabitatsSelected, 0));
        mItemList.add(new SectionItem(SectionCellView.class, null, 1));
        // Spacer
        mItemList.add(SectionItem.createSeparatorItem());
        // All habitats
		Habitats habitats = context.session.player.getPrivateHabitats();
		int [] habitatIds = habitats.getSortedListOfIds();
        habitatContainerMap.clear();
        for (int habitatId :habitatIds) { 
            Habitat habitat = habitats.get(habitatId);
                MultiHabitatContainer container = new MultiHabitatContainer(context, habitat, mIMultiHabitatController);
                // Cache the container
                habitatContainerMap.put( container.getHabitat().getId(), container);
                // Add the SectionItem, enabled if it is selectable
                mItemList.add(new SectionItem(HabitatSectionCellView.class, container, mIMultiHabitatController.isHabitatSelectable(container), 2));
        }
        // Spacer
        mItemList.add(SectionItem.createSeparatorItem());
        // Label multi habitats
        mItemList.add(new SectionItem(SectionCellView.class, null, 1));
        // Must run after habitatContainerMap is refilled, because stored ids are resolved through
        // it.
        loadSelectedHabitats();
        
        return this;
	}
	
	/**
	 * Loads the currently selected habitats from the cache.
	 * It also sums up the selected habitats actions and determines if all habitats are selected
	 */
	protected void loadSelectedHabitats() {
		final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context); 
		mSumOfAllHabitatActions = 0;
		final BkServerWorld world = context.worlds.getSelected();
		final String worldKey = world.id;
		final String playerKey = String.valueOf(context.session.player.getId());
		// Same key format as saveSelectedHabitats; both must match or saved selections are not
		// found.
		final String worldAndPlayerKey = worldKey + '_' + playerKey + '_'
				+ mIMultiHabitatController.getSharedPreferencesKey();
		
		final String options = p.getString(worldAndPlayerKey, "");
		// With nothing stored, the existing selection map and saveSet are left as they are.
		if (!"".equals(options)) {
			mSelectionMap.clear();
			saveSet.clear();
			// Used for checking if the selected habitat still exists
			Habitats playerHabitatList = context.session.player.getPrivateHabitats();
			List<Integer> habitatIdList = StringUtils.idListFromString(options);
			for (Integer habitatId: habitatIdList) {
				// Take habitat only if it is actually available
				if (playerHabitatList.get(habitatId) != null) {
					// First add it to the selected habitat container list
					if (mIMultiHabitatController.isHabitatSelectable(habitatContainerMap.get(habitatId))) {
						// Only selectable habitats enter the selection map. saveSet keeps the
						// others, so they are restored once they become selectable again.
						mSelectionMap.put(habitatId, createHabitatContainer( habitatId, habitatContainerMap));
					}
					// Add the action amount of the current habitat to the sum
					mSumOfAllHabitatActions += habitatContainerMap.get(habitatId).getRightSummaryCount();
					saveSet.add(habitatId);
				}
			}
		}
		
		// Determine if all selectable habitats are condidered selected for alternating the select all button
		mAreAllHabitatsSelected = getSumOfAllSelectableHabitats() == mSelectionMap.size();
	}
	
	/**
	 * Saves the currently selected habitats to the shared preferences.
	 */
	private void saveSelectedHabitats() {
		final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context); 
		final BkServerWorld world = context.worlds.getSelected();
		final String worldKey = world.id;
		final String playerKey = String.valueOf(context.session.player.getId());
		final String worldAndPlayerKey = worldKey + '_' + playerKey + '_'
				+ mIMultiHabitatController.getSharedPreferencesKey();
		// Stores saveSet rather than the selection map, so saved but unselectable ids survive.
		// commit() writes synchronously.
		p.edit().putString(worldAndPlayerKey, StringUtils.urlArray(new ArrayList<Integer>(saveSet))).commit();
	}
	
	/**
	 * Returns the number of all habitat actions sum up
	 */
	public int getSumOfAllHabitatActions() {
		return mSumOfAllHabitatActions;
	}

	/**
	 * false clears and saves an empty selection. true selects every selectable habitat but saves
	 * the ids of all habitats.
	 */
	public void selectAllHabitats(boolean select) {
		mSelectionMap.clear();
		saveSet.clear();
		mSumOfAllHabitatActions = 0;
		if (select) {
			// Recounted here because the loop already visits every container. On deselect the
			// cached count is kept.
			mSumOfAllSelectableHabitats = 0;
			for (HabitatContainer habitatContainer: habitatContainerMap.values()) {
				if (mIMultiHabitatController.isHabitatSelectable(habitatContainer)) {
					mSelectionMap.put(habitatContainer.getHabitat().getId(), createHabitatContainer( habitatContainer ));
					mSumOfAllHabitatActions += habitatContainer.getRightSummaryCount();
					mSumOfAllSelectableHabitats++;
				}
				saveSet.add(habitatContainer.getHabitat().getId());
			}
		}
		saveSelectedHabitats();
	}
	
	/**
	 * Lazily computed and cached until generateSectionItemList or selectAllHabitats(true) resets
	 * it.
	 */
	private int getSumOfAllSelectableHabitats() {
		int sum = mSumOfAllSelectableHabitats;
		if (sum == -1) {
			sum = 0;
			for (HabitatContainer habitatContainer : habitatContainerMap.values()) {
				if (mIMultiHabitatController.isHabitatSelectable(habitatContainer)) {
					sum++;
				}
			}
			mSumOfAllSelectableHabitats = sum;
		}
		return sum;
	}
	
	/**
	 * @return the map of selected habitat containers
	 */
	public Map<Integer, IPersistentValue<HabitatContainer>> getSelectedHabitatContainerMap() {
		return mSelectionMap;
	}
	
	private IPersistentValue<HabitatContainer> createHabitatContainer(
			Integer habitatId, Map<Integer, HabitatContainer> pHabitatContainerMap) {
		final HabitatContainer lHabitatContainer = pHabitatContainerMap.get(habitatId);
		// Read-only wrapper; setValue ignores writes.
		IPersistentValue<HabitatContainer> container = new IPersistentValue<HabitatContainer>() {

			@Override
			public HabitatContainer getValue() {
				return lHabitatContainer;
			}

			@Override
			public void setValue(HabitatContainer pValue) {
				// DO NOTHING
			}
		};
		return container;
	}
	
	
	private IPersistentValue<HabitatContainer> createHabitatContainer(
			final HabitatContainer pHabitatContainer) {
		IPersistentValue<HabitatContainer> container = new IPersistentValue<HabitatContainer>() {

			@Override
			public HabitatContainer getValue() {
				return pHabitatContainer;
			}

			@Override
			public void setValue(HabitatContainer pValue) {
				// DO NOTHING
			}
		};
		return container;
	}
	
	/**
	 * Inner class so that toggling a cell updates this data source's selection map, sums and saved
	 * ids directly.
	 */
	public class MultiHabitatContainer extends HabitatContainer {
		
		private final IPersistentValue<Boolean> mSelected = new IPersistentValue<Boolean>() {

			@Override
			public Boolean getValue() {
				// The selected state is derived from membership in the selection map, not stored
				// separately.
				return mSelectionMap.containsKey(mHabitat.getId());
			}

			@Override
			public void setValue(Boolean pValue) {
				if (pValue) {
					mSelectionMap.put(mHabitat.getId(), createHabitatContainer( MultiHabitatContainer.this));
					// The running sum uses the counter cached when the container was built.
					mSumOfAllHabitatActions += MultiHabitatContainer.this.getRightSummaryCount();
					saveSet.add(mHabitat.getId());
				} else {
					mSelectionMap.remove(mHabitat.getId());
					mSumOfAllHabitatActions -= MultiHabitatContainer.this.getRightSummaryCount();
					saveSet.remove(mHabitat.getId());
				}

				// Determine if all selectable habitats are condidered selected for alternating the select all button
				mAreAllHabitatsSelected = getSumOfAllSelectableHabitats() == mSelectionMap.size();

				// Persistence
				saveSelectedHabitats();
			}
		};
		
		public MultiHabitatContainer(BkContext pContext, Habitat pHabitat,
				IMultiHabitatController pIMultiHabitatController) {
			super(pContext, pHabitat, pIMultiHabitatController);
		}

		@Override
		public IPersistentValue<Boolean> getSelected() {
			return mSelected;
		}
	}
}
