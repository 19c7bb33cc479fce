/*
 * Binds one row per building of a habitat fixed at construction. Each row shows the building's
 * icon and name, plus either its level or the target level and completion time of its last
 * upgrade. Unless the building is at its last level or already being upgraded to it, a build
 * action is added. That action is enabled only when every building in the upgrade path passes
 * HabitatUtils.couldUpgradeBuilding. The path is taken from the running upgrade's target when
 * there is one.
 */
package com.dorrefen.bk.ui.castle.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.habitat.BuildingUpgrade;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.BuildingUtils;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.HabitatUtils;

public class BuildingListSection extends AbstractSection {

	/**
	 * This habitat, not the session's selected one, supplies the upgrades and the upgrade checks.
	 */
	private final Habitat mCurrentHabitat;

	public BuildingListSection(ISectionDataSource pDataSource, BkActivity pActivity, IControllerTimer pTimeController, Habitat pCurrentHabitat, SectionListView.OnSectionItemEventListener pClickListener) {
		super(pDataSource, pActivity, pTimeController, pClickListener);
		mCurrentHabitat = pCurrentHabitat;
	}

	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			BuildingBasicInformationSection.BuildCostContainer container = (BuildingBasicInformationSection.BuildCostContainer) pItem.getObject();
			Building building = container.currentBuilding;

			Session session = context.session;
			// Returns null when no upgrade is found for this building in the habitat, and the row
			// then shows the plain level.
			BuildingUpgrade upgrade = BuildingUtils.findLastUpgrade(mCurrentHabitat, building);
			String upgradeText;
			if (upgrade == null) {
				upgradeText = context.getString(R.string.level_xs, building.level);

			} else {
				String formattedDateString = DateTimeUtils.getFormattedDateAndTime(context, upgrade.getComplete());
				Integer upgradeBuildingId = upgrade.getBuildingTargetId();
				Building upgradeBuilding = context.session.model.buildings.findById(upgradeBuildingId);
				// This is the target building's level, that is, the level the building reaches
				// when the upgrade completes.
				Integer currentLevel = upgradeBuilding.level;
				upgradeText = context.getString(R.string.upgrading_to_level_xs_done_x, currentLevel, formattedDateString);
			}
			SectionCellView cellView = (SectionCellView) pView;
			cellView.setLeftIcon(building.iconId);
			cellView.setTag(building.primaryKey);
			cellView.setPrimaryText(context.getString(building.nameId));
			cellView.setSecondaryText(upgradeText);
			// Starts true and is only ever cleared, so a single failing candidate disables the
			// action.
			boolean isNextUpgrade = true;
			// Returning here leaves the cell with no right action at all, not merely a disabled
			// one.
			if(BuildingUtils.isLastUpgradeLevel(building) || BuildingUtils.isUpgradingLastLevel(mCurrentHabitat.getUpgrades(), building, session.model)) {
				return;
			}
			// Check if the next upgrade is possible of the current building or the upgrading one.
			// They can be different if the player is already upgrading the building to a level higher than the current one.
			Building currentUpgradedBuilding = building;
			if (upgrade != null) {
				Integer targetBuildingId = upgrade.getBuildingTargetId();
				currentUpgradedBuilding = session.model.buildings.findById(targetBuildingId);
			}
			// Checks whether the next upgrade is possible or not.
			for (Integer buildingId : currentUpgradedBuilding.upgradeToArray) {
				Building upgradedBuilding = session.model.buildings.findById(buildingId);
				if (!HabitatUtils.couldUpgradeBuilding(context, mCurrentHabitat, upgradedBuilding)) {
					isNextUpgrade = false;
				}
			}

			cellView.setRightAction(R.drawable.build, 0);
			if (isNextUpgrade) {
				cellView.setRightActionEnabled(true);
			} else {
				cellView.setRightActionEnabled(false);
			}
		}
	}
	
}
