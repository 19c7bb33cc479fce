/*
 * Builds the detail list for a single building from the arguments bundle. initializeFromBundle
 * resolves the building by primary key. When the screen is opened from the overview, it instead
 * uses the selected habitat's building of the same base class and clears the upgrade-preview flag.
 * generateSectionList resolves the building again on every call, gives it to each data source
 * whose building data is non-empty, and appends the matching sections in a fixed order. Along the
 * way it assigns the multi-castle right and secondary right buttons.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.Buildings;
import com.dorrefen.bk.ui.castle.datasource.BuffDataSource;
import com.dorrefen.bk.ui.castle.datasource.BuildingBasicInformationDataSource;
import com.dorrefen.bk.ui.castle.datasource.HabitatNameDataSource;
import com.dorrefen.bk.ui.castle.datasource.KnowledgeDataSource;
import com.dorrefen.bk.ui.castle.datasource.MarketRatesDataSource;
import com.dorrefen.bk.ui.castle.datasource.MarketRestockDataSource;
import com.dorrefen.bk.ui.castle.datasource.MissionBuildingDataSource;
import com.dorrefen.bk.ui.castle.datasource.RecruitmentOrderDataSource;
import com.dorrefen.bk.ui.castle.datasource.TradeNobleResourceBuildingDetailDataSource;
import com.dorrefen.bk.ui.castle.datasource.UnitDataSource;
import com.dorrefen.bk.ui.castle.section.BuffSection;
import com.dorrefen.bk.ui.castle.section.BuildingBasicInformationSection;
import com.dorrefen.bk.ui.castle.section.BuildingUnitsSection;
import com.dorrefen.bk.ui.castle.section.HabitatNameSection;
import com.dorrefen.bk.ui.castle.section.KnowledgesSection;
import com.dorrefen.bk.ui.castle.section.MarketRatesSection;
import com.dorrefen.bk.ui.castle.section.MarketRestockSection;
import com.dorrefen.bk.ui.castle.section.MissionBuildingSection;
import com.dorrefen.bk.ui.castle.section.RecruitmentOrderSection;
import com.dorrefen.bk.ui.castle.section.TradeNobleResourceBuildingDetailSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.multihabitat.controller.MultiHabitatBuffController;
import com.dorrefen.bk.ui.multihabitat.controller.MultiHabitatMissionController;
import com.dorrefen.bk.ui.multihabitat.controller.MultiHabitatRestockController;
import com.dorrefen.bk.ui.multihabitat.controller.SelectUnitController;

import java.util.ArrayList;
import java.util.List;

/**
 * Each section pairs a data source held in the fields below with a listener bound to this
 * controller.
 */
public class BuildingDetailsController extends ListViewController {
	
	/*************************************
	 * Instance Variables
	 *************************************/
	
	/* Data sources */
	private BuildingBasicInformationDataSource mCurrentBuildingBasicInformationDataSource;
	/**
	 * A second basic-information source lets the store building's section appear next to the
	 * current building's section, since each source holds its own building.
	 */
	private BuildingBasicInformationDataSource mStoreBuildingBasicInformationDataSource;	
	private MarketRatesDataSource mMarketRatesDataSource;
	private MarketRestockDataSource mMarketRestockDataSource;
	private BuffDataSource mBuffDataSource;
	private KnowledgeDataSource mKnowledgeDataSource;
	private UnitDataSource mUnitDataSource;
	private RecruitmentOrderDataSource mRecruitmentOrderDataSource;
	private MissionBuildingDataSource mMissionBuildingDataSource;
	private HabitatNameDataSource mHabitatNameDataSource;
	private TradeNobleResourceBuildingDetailDataSource mTradeNobleResourceBuildingDetailDataSource;
	
	/**
	 * Set by initializeFromBundle in onViewCreated and again at the start of every
	 * generateSectionList, so sections always follow the current arguments and selected habitat.
	 */
	private Building mCurrentBuilding;
	
	/* Helpers */
	private boolean mIsUpgradePreview = false;

	/**
	 * Read with Bundle.getInt, so a missing key yields 0 rather than an error.
	 */
	public static final String KEY_CURRENT_BUILDING_PK = "buildingPk";
	/**
	 * Only the presence of this key is checked with containsKey; its stored value is never read.
	 */
	public static final String KEY_FROM_OVERVIEW = "fromOverview";

	public static final String KEY_CURRENT_HABITAT = "currentHabitat";
	public static final String KEY_CURRENT_BUILDING = "currentBuilding"; 
	
	/*************************************
	 * Lifecycle Methods
	 *************************************/

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		
		// The building must be resolved before the sound check below dereferences it.
		initializeFromBundle(getArguments());
		
		//play the building's sound if it has one
		if (mCurrentBuilding.soundId != -1) {
			context().getSoundManager().playSfxSound(mCurrentBuilding.soundId);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Registers for BUILDING_DETAILS observer notifications.
		addNotificationType(Controller.OBSERVER_TYPE.BUILDING_DETAILS);
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
		// Stops any effect that onViewCreated started, so it does not keep playing after the
		// screen is gone.
		context().getSoundManager().stopSfx();
    }
	
	@Override
	protected void generateDataSourceList() {		
		// Only creates the sources; none has a building until generateSectionList calls its
		// setter.
		mCurrentBuildingBasicInformationDataSource = new BuildingBasicInformationDataSource();
		mStoreBuildingBasicInformationDataSource = new BuildingBasicInformationDataSource();
		mMarketRatesDataSource = new MarketRatesDataSource();
		mTradeNobleResourceBuildingDetailDataSource = new TradeNobleResourceBuildingDetailDataSource();
		mBuffDataSource = new BuffDataSource();
		mMissionBuildingDataSource = new MissionBuildingDataSource();
		mRecruitmentOrderDataSource = new RecruitmentOrderDataSource();
		mUnitDataSource = new UnitDataSource();
		mKnowledgeDataSource = new KnowledgeDataSource();
		mHabitatNameDataSource = new HabitatNameDataSource();
		mMarketRestockDataSource = new MarketRestockDataSource();
		
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		// Re-resolving here also resets mIsUpgradePreview, which the button branches below depend
		// on.
		initializeFromBundle(getArguments());
		
		// Records that the primary right button holds the recruitment action, so the buff block
		// must use the secondary slot instead.
		boolean isSecondRightButtonShown = false;
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();
		
		// Recruitment takes precedence over mission. For example, with massRecruitmentCastleCount
		// at 3 and only 2 habitats, the mission branch is tried next. Both multi-castle branches
		// are skipped in upgrade preview.
		if(mCurrentBuilding.unitFactoryArray != null && mCurrentBuilding.unitFactoryArray.size() > 0 && 
				session().player.getHabitats().size() >= session().defaultvalues.massRecruitmentCastleCount && 
				mIsUpgradePreview == false) {
				//only 1 multi castle button possible here, Recruit and Mission
				isSecondRightButtonShown = true;
				setRightButton(R.drawable.button_multi_castle, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle arguments = new Bundle();						
						parent().openController(SelectUnitController.class, arguments);
					}
				});
		}
		else if(mCurrentBuilding.missionFactoryArray != null && mCurrentBuilding.missionFactoryArray.size() > 0 && 
				session().player.getHabitats().size() >= session().defaultvalues.massMissionCastleCount && 
				mIsUpgradePreview == false) {
			setRightButton(R.drawable.button_multi_castle, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle arguments = new Bundle();						
					parent().openController(MultiHabitatMissionController.class, arguments);
				}
			});
		}
		else {
			// Clears a button left over from an earlier generation, because this method can run
			// again for the same controller.
			setRightButton(0, null);
		}
		
		//
		// Basic Information about the building
		//

		mCurrentBuildingBasicInformationDataSource.setCurrentBuilding(mCurrentBuilding);
		// Items are generated before the section is built, so the section receives a filled
		// source.
		mCurrentBuildingBasicInformationDataSource.generateSectionItemList(context(), this);
		aSectionList.add(new BuildingBasicInformationSection(mCurrentBuildingBasicInformationDataSource, 
			activity(), this, new BuildingBasicSectionListener(this)));
		
		//
		// Store Building
		//
		
		//show the store building for the generated resources if the selected habitat has this building
		if (mCurrentBuilding.generateResourceDictionary != null 
				&& mCurrentBuilding.generateResourceDictionary.size() > 0
				&& session().getSelectedHabitat().getBuildings().contains(mCurrentBuilding.primaryKey)) {
			// Runs only when the selected habitat owns this building. It asks the habitat for
			// store buildings that hold any resource this building generates.
			Buildings storeResourceBuildings = session().getSelectedHabitat().getBuildings().getStoreBuildingsForResources(
					mCurrentBuilding.generateResourceDictionary.keySet(), session().model);

			if (storeResourceBuildings != null && storeResourceBuildings.size() > 0) {
				// take the first store building appropriate for given resource				
				Building storeBuilding = storeResourceBuildings.get(0);
				
				mStoreBuildingBasicInformationDataSource.setCurrentBuilding(storeBuilding);
				mStoreBuildingBasicInformationDataSource.generateSectionItemList(context(), this);
				aSectionList.add(new BuildingBasicInformationSection(mStoreBuildingBasicInformationDataSource, 
						activity(), this, new BuildingBasicSectionListener(this)));
			}
		}
		
		//
		// Market Building
		//
		
		if (mCurrentBuilding.marketRateDictionary != null && mCurrentBuilding.marketRateDictionary.size() > 0) {
			// The market rates section appears only when the building has market rate entries.
			mMarketRatesDataSource.setCurrentBuilding(mCurrentBuilding);
			mMarketRatesDataSource.generateSectionItemList(context(), this);
			aSectionList.add(new MarketRatesSection(mMarketRatesDataSource, 
					activity(), this, new MarketRatedSectionListener(this)));
		}	
		
		// Needs both the feature flag and special exchange entries on the building. The section
		// also receives the building's primary key.
		if (session().defaultvalues.featureSpecialExchange
				&& !mCurrentBuilding.specialExchangeArray.isEmpty()) {
			mTradeNobleResourceBuildingDetailDataSource.setCurrentBuilding(mCurrentBuilding);
			mTradeNobleResourceBuildingDetailDataSource.generateSectionItemList(context(), this);
			aSectionList.add(new TradeNobleResourceBuildingDetailSection(mTradeNobleResourceBuildingDetailDataSource,
					activity(), this, new TradeNobleResourceBuildingDetailSectionListener(this),
					mCurrentBuilding.primaryKey));
		}

		//
		// Buffs
		//
		
		if (context().session.defaultvalues.activationOfBuffs && !mCurrentBuilding.buffFactoryArray.isEmpty()) {
			// Counts only private habitats against massBuffCastleCount, unlike the recruitment
			// check, which counts all habitats.
			if (session().player.getPrivateHabitats().size() >= session().defaultvalues.massBuffCastleCount) {
				View.OnClickListener multiBuffListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle arguments = new Bundle();						
						parent().openController(MultiHabitatBuffController.class, arguments);
					}
				};
				
				// When the primary slot is free it takes the buff action, and the secondary slot
				// is set with a null listener. Otherwise the buff action goes to the secondary
				// slot beside recruitment.
				if (!isSecondRightButtonShown) {
					this.setRightButton(R.drawable.button_multi_castle, multiBuffListener);
					this.setSecondaryRightButton(R.drawable.button_multi_castle, null);
				} else {
					this.setSecondaryRightButton(R.drawable.button_multi_castle, multiBuffListener);
				}
			}
		
			// The buff section is added even when the multi-castle button is not shown.
			mBuffDataSource.setCurrentBuilding(mCurrentBuilding);
			mBuffDataSource.generateSectionItemList(context(), this);
			aSectionList.add(new BuffSection(mBuffDataSource, 
					activity(), this, new BuffSectionListener(this)));
		}				
		
		//
		// Mission Building (if any)
		//
		
		if(mCurrentBuilding.missionFactoryArray != null && mCurrentBuilding.missionFactoryArray.size() > 0) {
			// Unlike the other sources, this one is updated with the context when it receives the
			// building.
			mMissionBuildingDataSource.setCurrentBuildingAndUpdate(mCurrentBuilding, context());
			mMissionBuildingDataSource.generateSectionItemList(context(), this);
				
	        // The click listener receives the data source as well as the controller.
	        MissionBuildingSection section = new MissionBuildingSection(mMissionBuildingDataSource, activity(), this, new MissionBuildingOnItemClickListener(this, mMissionBuildingDataSource));
	        aSectionList.add(section);
		}		
		
		// 
		// Recruitment Order
		//
		
		if(mCurrentBuilding.unitFactoryArray != null && mCurrentBuilding.unitFactoryArray.size() > 0 && 
		   session().getSelectedHabitat().getUnitOrders() != null && session().getSelectedHabitat().getUnitOrders().size() > 0) {
			// Sorts the habitat's unit orders in place before the recruitment source reads them.
			// The section appears only when the building trains units and orders exist.
			session().getSelectedHabitat().getUnitOrders().sort();
			
			mRecruitmentOrderDataSource.setCurrentBuilding(mCurrentBuilding);
			mRecruitmentOrderDataSource.generateSectionItemList(context(), this);
			aSectionList.add(new RecruitmentOrderSection(mRecruitmentOrderDataSource, 
				activity(), this, new RecruitmentOrdersSectionListener(this)));
		}

		//
		// Unit
		//
		
		if (mCurrentBuilding.unitFactoryArray != null && mCurrentBuilding.unitFactoryArray.size() > 0) {
			// Unit rows are listed after the recruitment orders for the same building.
			mUnitDataSource.setCurrentBuilding(mCurrentBuilding);
			mUnitDataSource.generateSectionItemList(context(), this);
			aSectionList.add(new BuildingUnitsSection(mUnitDataSource, activity(), this, new BuildingUnitsSectionListener(this)));
		}

		//
		// Knowledge
		//
		
		if (mCurrentBuilding.knowledgeFactoryArray != null && mCurrentBuilding.knowledgeFactoryArray.size() > 0) {
			// The knowledge section appears only when the building has knowledge entries.
			mKnowledgeDataSource.setCurrentBuilding(mCurrentBuilding);
			mKnowledgeDataSource.generateSectionItemList(context(), this);
			aSectionList.add(new KnowledgesSection(mKnowledgeDataSource, activity(), this, new KnowledgeSectionListener(this)));
		}
		
		//
		// Habitat Name
		//
		
		if (mCurrentBuilding.order == 1) {
			mHabitatNameDataSource.setCurrentBuilding(mCurrentBuilding);
			mHabitatNameDataSource.generateSectionItemList(context(), this);
			// Only buildings whose order equals 1 get the habitat name section. Its listener is
			// given the building's primary key.
			aSectionList.add(new HabitatNameSection(mHabitatNameDataSource, activity(), this, new HabitatSectionListener(this, mCurrentBuilding.primaryKey)));
		}
		
		//
		// Restock
		//
		
		if (this.context().session.defaultvalues.restockResourcesEnabled() && mCurrentBuilding.functionArray.contains("RestockResourceStore")) {
			// This block runs last, so any primary right button set earlier in this method is
			// replaced here. It requires enough private habitats and a building that either
			// generates or stores resources.
			if (context().session.player.getPrivateHabitats().size() >= context().session.defaultvalues.massRestockCastleCount
					&& (!mCurrentBuilding.generateResourceDictionary.isEmpty() || !mCurrentBuilding.storeResourceArray.isEmpty())) {
				
				this.setRightButton(R.drawable.button_multi_castle, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle arguments = new Bundle();						
						parent().openController(MultiHabitatRestockController.class, arguments);
					}
				});
			}			
							
			// This source is never given the building; its items are generated from the context
			// alone.
			mMarketRestockDataSource.generateSectionItemList(context(), this);
			aSectionList.add(new MarketRestockSection(mMarketRestockDataSource, 
					activity(), this, new MarketRestockSectionListener(this)));
		}
						
		// List order is display order: basic info, store, market, special exchange, buffs,
		// missions, orders, units, knowledge, name, restock.
		return aSectionList;
	}
	
	/**
	 * Requires a non-null bundle, since containsKey is called on it directly. Any opening other
	 * than from the overview is treated as an upgrade preview.
	 */
	private void initializeFromBundle(Bundle bundle) {
		mIsUpgradePreview = true;
		if(bundle.containsKey(KEY_FROM_OVERVIEW))
		{
			//controller is opened from the overview, use the habitat's building of the same base class
			mIsUpgradePreview = false;
			// The overview passes a primary key obtained through the habitat's getPk, and it is
			// resolved in the model first.
			Integer referenceId = bundle.getInt(KEY_CURRENT_BUILDING_PK);
			Building referenceBuilding = session().model.buildings.findById(referenceId);
			// Maps the model building to the habitat's own building of the same base class, which
			// can differ from the one with the passed key.
			mCurrentBuilding = session().getSelectedHabitat().getBuildings().findByBaseClass(referenceBuilding, session().model);
		}
		else{
			int buildingId = bundle.getInt(KEY_CURRENT_BUILDING_PK); 
			// Uses the model's building for the key directly, without consulting the habitat.
			mCurrentBuilding = session().model.buildings.findById(buildingId);
		}
	}
}
