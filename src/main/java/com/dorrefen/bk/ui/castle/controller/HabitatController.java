/*
 * Builds the sections shown on the habitat screen from the session's selected habitat.
 * generateSectionList yields at most two sections in a fixed order. The upgrade section comes
 * first and is added only when its data source produced items; the building list follows and is
 * always added. Each section is paired with the listener that matches its row objects, and
 * generateDataSourceList has an empty body.
 */
package com.dorrefen.bk.ui.castle.controller;

import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.castle.datasource.BuildingListDataSource;
import com.dorrefen.bk.ui.castle.datasource.BuildingUpgradeDataSource;
import com.dorrefen.bk.ui.castle.section.BuildingListSection;
import com.dorrefen.bk.ui.castle.section.BuildingUpgradeSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.section.SectionListView;

import java.util.ArrayList;
import java.util.List;

public class HabitatController {
	private final ListViewController mController;

	public HabitatController(ListViewController pController) {
		mController = pController;
	}

	public void generateDataSourceList() {
	}

	public List<SectionListView> generateSectionList() {
		// The habitat is read once, so both data sources and both sections describe the same
		// habitat.
		Habitat currentHabitat = mController.session().getSelectedHabitat();
		// A capacity of two matches the largest number of sections this method adds.
		List<SectionListView> sectionList = new ArrayList<SectionListView>(2);
		ISectionDataSource dataSource = null;
		// First add upgrades.
		dataSource =
				new BuildingUpgradeDataSource(currentHabitat).generateSectionItemList(mController
						.context(), mController);
		// An empty upgrade queue produces no section at all, not an empty one, so the result can
		// start with the building list.
		if (!dataSource.getSectionItemList().isEmpty()) {
			SectionListView section =
					new BuildingUpgradeSection(dataSource, mController.activity(), mController,
							currentHabitat, new HabitatBuildingUpgradeSectionListener(mController));

			sectionList.add(section);

		}

		// Now add buildings.
		dataSource =
				new BuildingListDataSource(currentHabitat).generateSectionItemList(mController
						.context(), mController);
		SectionListView section =
				new BuildingListSection(dataSource, mController.activity(), mController,
						currentHabitat, new HabitatBuildingSectionListener(mController));
		sectionList.add(section);
		return sectionList;
	}
}
