/*
 * Builds the troop overview of the selected habitat as up to six sections: attacking and defending
 * troops in the habitat (types 1 and 2), outbound attacking and defending troops (types 3 and 4),
 * transits, and running missions. The data sources are created once in generateDataSourceList and
 * filled again each time generateSectionList runs. A section is added only when its data source
 * produces at least one item, so empty categories never appear. Each unit section gets a
 * HabitatUnitOverviewListener with the same type, so a tap opens HabitatUnitController for that
 * type.
 */
package com.dorrefen.bk.ui.castle.controller;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatMissions;
import com.dorrefen.bk.model.habitat.HabitatUnitsList;
import com.dorrefen.bk.model.habitat.Transits;
import com.dorrefen.bk.ui.castle.datasource.TransitDataSource;
import com.dorrefen.bk.ui.castle.datasource.UnitOnMissionDataSource;
import com.dorrefen.bk.ui.castle.datasource.UnitStationedDataSource;
import com.dorrefen.bk.ui.castle.section.MissionSection;
import com.dorrefen.bk.ui.castle.section.TransitSection;
import com.dorrefen.bk.ui.castle.section.UnitSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Controller that shows the overview of all units in the selected habitat. */
public class HabitatUnitsOverviewController
	extends ListViewController
{

	/** <code>int</code> type of units. */
	public final static String				KEY_TYPE			= "type";
	/** <code>int</code> destination habitat id. */
	public final static String				KEY_DEST_HABITAT_ID	= "destHabitatId";

	/**
	 * Outbound attacking troops, shown as type 3; the three fields below follow the same pattern
	 * for types 4, 1 and 2.
	 */
	private UnitStationedDataSource			mOutboundAttackingTroopsDataSource;
	private UnitStationedDataSource			mOutboundDefendingTroopsDataSource;
	private UnitStationedDataSource			mAttackingTroopsDataSource;
	private UnitStationedDataSource			mDefendingTroopsDataSource;
	private TransitDataSource				mTransitDataSource;
	private UnitOnMissionDataSource			mUnitOnMissionDataSource;

	@Override
	protected void generateDataSourceList()
	{
		mOutboundAttackingTroopsDataSource = new UnitStationedDataSource();
		mOutboundDefendingTroopsDataSource = new UnitStationedDataSource();
		mAttackingTroopsDataSource = new UnitStationedDataSource();
		mDefendingTroopsDataSource = new UnitStationedDataSource();
		mTransitDataSource = new TransitDataSource();
		mUnitOnMissionDataSource = new UnitOnMissionDataSource();
		// These flags never change, so they are set once here and not on every regeneration.
		mTransitDataSource.setFromUnitOverview(true);
		mTransitDataSource.setMoreTransitsButtonVisible(true);
	}

	@Override
	protected List<SectionListView> generateSectionList()
	{
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();

		// Every section reads the habitat that is selected at the time of generation.
		Habitat aHabitat = session().getSelectedHabitat();
		HabitatUnitsList aUnitsInHabitatList = aHabitat.getHabitatUnits();
		// Habitat units
		if (aUnitsInHabitatList != null && aUnitsInHabitatList.size() > 0)
		{
			// cumulated units from this habitat
			addUnitSection(aSectionList, mAttackingTroopsDataSource, aUnitsInHabitatList.getCumulatedAttackingTroops(),
				getString(R.string.offending_troops), 1);
			// Type 2 is the value for which HabitatUnitController offers the button that sends all
			// troops home.
			addUnitSection(aSectionList, mDefendingTroopsDataSource, aUnitsInHabitatList.getCumulatedDefendingTroops(),
				getString(R.string.defending_troops), 2);
		}

		// External units (outbound)
		HabitatUnitsList anExternalUnitList = aHabitat.getExternalHabitatUnits();
		// Outbound troops are shown only when the external list exists and is non-empty.
		if (anExternalUnitList != null && anExternalUnitList.size() > 0)
		{
			// offending units
			addUnitSection(aSectionList, mOutboundAttackingTroopsDataSource,
				anExternalUnitList.getCumulatedAttackingTroops(), getString(R.string.outbound_attacking_troops),
				3);
			// defending units
			addUnitSection(aSectionList, mOutboundDefendingTroopsDataSource,
				anExternalUnitList.getCumulatedDefendingTroops(), getString(R.string.outbound_defending_troops),
				4);
		}

		// Transits
		Transits aHabitatTransitList = aHabitat.getTransits(context());
		// The transit data source is refilled every time; whether it becomes a section is decided
		// only after its items are generated.
		mTransitDataSource.setTitle(getString(R.string.transits));
		mTransitDataSource.setTransits(aHabitatTransitList);
		mTransitDataSource.setHabitat(session().getSelectedHabitat());
		mTransitDataSource.generateSectionItemList(context(), this);
		List<SectionItem> aTransitList = mTransitDataSource.getSectionItemList();
		// A null or empty item list means there are no transits, and no section is added.
		if (aTransitList != null && !aTransitList.isEmpty())
		{
			aSectionList.add(new TransitSection(mTransitDataSource, session().getSelectedHabitat(), activity(), this,
				this, new TransitEventListener(this)));
		}

		// HabitatMissions
		HabitatMissions aHabitatMissionList = aHabitat.getRunningMissions();
		// The mission data source is refilled only when missions exist; otherwise it keeps its old
		// contents, but no section is added.
		if (aHabitatMissionList != null && !aHabitatMissionList.isEmpty())
		{
			mUnitOnMissionDataSource.setTitle(getString(R.string.missions));
			mUnitOnMissionDataSource.setHabitatMissionList(aHabitatMissionList);
			mUnitOnMissionDataSource.generateSectionItemList(context(), this);
			List<SectionItem> aMissionList = mUnitOnMissionDataSource.getSectionItemList();
			if (aMissionList != null && !aMissionList.isEmpty())
			{
				aSectionList.add(new MissionSection(mUnitOnMissionDataSource, activity(), this,
					new MissionOnItemSectionListener(this)));
			}
		}

		return aSectionList;
	}

	/**
	 * Shared steps for the four unit sections: set the title, type and troop map, generate the
	 * items, then add a section only when items exist.
	 */
	private void addUnitSection(List<SectionListView> pSectionList, UnitStationedDataSource pDataSource,
		Map<Integer, Integer> pUnitMap, String pListHeaderTitle, int pType)
	{
		pDataSource.setTitle(pListHeaderTitle);
		pDataSource.setTroopType(pType);
		pDataSource.setTroopMap(pUnitMap);
		pDataSource.generateSectionItemList(context(), this);
		List<SectionItem> aUnitsList = pDataSource.getSectionItemList();
		if (aUnitsList != null && !aUnitsList.isEmpty())
		{
			// pType sets both the data source's troop type and the listener's type, so a row opens
			// HabitatUnitController with the matching type.
			pSectionList.add(new UnitSection(pDataSource, activity(), this, new HabitatUnitOverviewListener(this,
				pType)));
		}
	}
}
