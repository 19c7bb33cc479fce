/*
 * Groups buildings by key and matches a habitat's queued upgrades against them, so the castle
 * screen can show the next level's costs and the upgrades in progress. Every match goes through
 * getBuildingClassification: a building and an upgrade belong together when their keys round down
 * to the same hundred. The two container builders read the selected habitat and the building
 * catalogue from the session, and treat the last same-class entry in the habitat's upgrade order
 * as the furthest queued level.
 */
package com.dorrefen.bk.util;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.resources.GameResourceList;
import com.dorrefen.bk.model.habitat.BuildingUpgrade;
import com.dorrefen.bk.model.habitat.BuildingUpgrades;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.castle.section.BuildingBasicInformationSection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class BuildingUtils {
    /**
     * Orders upgrades by ascending getComplete value, using that value's natural ordering.
     */
    static final Comparator<BuildingUpgrade> ORDER_BY_COMPLETE =
    new Comparator<BuildingUpgrade>() {

	@Override
	public int compare(BuildingUpgrade pFirst, BuildingUpgrade pSecond) {
	    return pFirst.getComplete().compareTo(pSecond.getComplete());
	}
    };

    /**
     * Rounds the key down to a multiple of 100, e.g. 347 gives 300; every key below 100 maps to 1,
     * so all such buildings share one class.
     */
    public static Integer getBuildingClassification(Building pBuilding) {
	Integer id = 1;
	if (pBuilding.primaryKey >= 100) {
	    id = pBuilding.primaryKey / 100 * 100;
	}
	return id;
    }

    /**
     * Same rounding applied to the upgrade's target key, so results of both overloads compare with
     * equals.
     */
    public static Integer getBuildingClassification(BuildingUpgrade pBuildingUpgrade) {
	Integer id = 1;
	if (pBuildingUpgrade.getBuildingTargetId() >= 100) {
	    id = pBuildingUpgrade.getBuildingTargetId() / 100 * 100;
	}
	return id;
    }

    /**
     * Filters upgrades by upgrades that only have the same classification of a specific building.
     */
    public static BuildingUpgrades filter(BuildingUpgrades pUpgrades, Building pBuilding) {
	BuildingUpgrades filtered = new BuildingUpgrades();
	// Keeps input order; an empty input yields an empty result.
	for (BuildingUpgrade upgrade : pUpgrades) {
	    if (getBuildingClassification(upgrade).equals(getBuildingClassification(pBuilding))) {
		filtered.add(upgrade);
	    }
	}
	return filtered;
    }

    public static Building getNextUpgradeableBuilding(Building pBuilding, GameModel pModel) {
	Building nextBuilding = null;
	if (!isLastUpgradeLevel(pBuilding)) {
	    nextBuilding = pModel.buildings.findById(pBuilding.upgradeToArray.get(0));
	}
	return nextBuilding;
    }

    /**
     * Finds the last BuildingUpgrade of the habitat that has the same classification as the
     * building, if none can be found null will be returned.
     * 
     * @param pHabitat
     * @param pBuilding
     * @return the last matching BuildingUpgrade or null
     */
    public static BuildingUpgrade findLastUpgrade(Habitat pHabitat, Building pBuilding) {
	BuildingUpgrade lastUpgrade = null;

	// Iterates a copy of the habitat's upgrades; each later match overwrites the earlier one, so
	// the match furthest along the list wins.
	BuildingUpgrades curUpgrades = new BuildingUpgrades();
	curUpgrades.addAll(pHabitat.getUpgrades());

	for (BuildingUpgrade upgrade : curUpgrades) {
	    if (getBuildingClassification(upgrade).equals(getBuildingClassification(pBuilding))) {
		lastUpgrade = upgrade;
	    }
	}
	return lastUpgrade;
    }

    public static Boolean isNextUpgradeOfType(BuildingUpgrades pUpgrades, BuildingUpgrade pUpgrade) {
	// Stays true when no upgrade shares the class; otherwise only the first same-class upgrade
	// decides, true just when it targets the same building key.
	Boolean lastUpgrade = true;
	for (BuildingUpgrade u : pUpgrades) {
	    if (getBuildingClassification(pUpgrade).equals(getBuildingClassification(u))) {
		lastUpgrade = (pUpgrade.getBuildingTargetId() == u.getBuildingTargetId()) ? true : false;
		break;
	    }
	}
	return lastUpgrade;
    }

    public static Boolean isLastUpgradeLevel(Building pBuilding) {
	return pBuilding.upgradeToArray == null || pBuilding.upgradeToArray.size() < 1;
    }

    public static Boolean isUpgradingLastLevel(BuildingUpgrades pUpgrades, Building pBuilding,
	    GameModel pModel) {
	Boolean result = false;
	// True once any same-class upgrade targets a building with no successor, i.e. the class is
	// already being raised to its top level.
	for (BuildingUpgrade upgrade : pUpgrades) {
	    if (getBuildingClassification(upgrade).equals(getBuildingClassification(pBuilding))) {
		Building nextBuilding = pModel.buildings.findById((upgrade.getBuildingTargetId()));
		if (isLastUpgradeLevel(nextBuilding)) {
		    result = true;
		    break;
		}
	    }
	}
	return result;
    }

    public static BuildingBasicInformationSection.BuildCostContainer getBuildCostContainer(BkContext pContext,
	    Building pCurrentBuilding) {
	Habitat currentHabitat = pContext.session.getSelectedHabitat();

	// Defaults returned when no next level with costs exists: level 0, no captions, action removed
	// and disabled, upgrade id 0.
	Integer currentLevel = 0;
	List<Pair<Integer, String>> captionList = null;
	boolean shouldRemoveAction = true;
	boolean shouldEnableAction = false;
	int buildingUpgradeId = 0;

	Building nextUpgradeBuilding = getNextUpgradeableBuilding(pCurrentBuilding,
		pContext.session.model);

	if (currentHabitat.getUpgrades() != null && currentHabitat.getUpgrades().size() > 0) {

	    BuildingUpgrades buildingUpgradeList = BuildingUtils.filter(
		    currentHabitat.getUpgrades(), pCurrentBuilding);
	    if (buildingUpgradeList != null && !buildingUpgradeList.isEmpty()) {
		BuildingUpgrade lastBuildingUpgrade = buildingUpgradeList
			.get(buildingUpgradeList.size() - 1);
		// When queued upgrades reach or pass this building, costs are shown for the level after
		// the last queued target, e.g. current 302 with 303 queued shows 303's successor.
		if (pCurrentBuilding.primaryKey <= lastBuildingUpgrade.getBuildingTargetId()) {
		    nextUpgradeBuilding = getNextUpgradeableBuilding(pContext.session.model.buildings
			    .findById(lastBuildingUpgrade.getBuildingTargetId()), pContext.session.model);
		}
	    }
	}

	if (nextUpgradeBuilding != null && nextUpgradeBuilding.buildResourceDictionary != null
		&& nextUpgradeBuilding.buildResourceDictionary.size() > 0) {

	    currentLevel = nextUpgradeBuilding.level;
	    String amountText;
	    GameResourceList gameResourceList = pContext.session.model.resources;

	    captionList = new ArrayList<Pair<Integer, String>>(
		    nextUpgradeBuilding.buildResourceDictionary.size());

	    // One caption per cost entry: the resource icon with its modifier-adjusted amount.
	    for (Integer resourceKey : nextUpgradeBuilding.buildResourceDictionary.keySet()) {
		amountText = ""
			+ HabitatUtils.getUpdgradeResourceAmountWithModifiers(pContext,
				nextUpgradeBuilding.buildResourceDictionary.get(resourceKey));

		GameResource resource = gameResourceList.findById(resourceKey);
		captionList.add(new Pair<Integer, String>(resource.iconId, amountText));
	    }

	    // Shows only the capacity gain over the previous level, e.g. 1500 against 1000 gives
	    // "500"; without a previous level the full amount is shown.
	    if (nextUpgradeBuilding.volumeResource > 0 && nextUpgradeBuilding.volumeAmount > 0) {
		Integer currentAmount = nextUpgradeBuilding.volumeAmount;
		Building upgradeOfBuilding = pContext.session.model.buildings
			.findById(nextUpgradeBuilding.upgradeOf);
		Integer additionalAmount;
		if (upgradeOfBuilding != null) {
		    additionalAmount = currentAmount - upgradeOfBuilding.volumeAmount;
		} else {
		    additionalAmount = currentAmount;
		}

		GameResource resource = gameResourceList.findById(nextUpgradeBuilding.volumeResource);
		captionList.add(new Pair<Integer, String>(resource.iconId, additionalAmount.toString()));
	    }

	    // buildDuration is treated as seconds and scaled to milliseconds for the hh:mm:ss
	    // formatter.
	    amountText = DateTimeUtils.getFormattedTimeWithSeconds(nextUpgradeBuilding.buildDuration * 1000);
	    captionList.add(new Pair<Integer, String>(R.drawable.duration, amountText));

	    buildingUpgradeId = nextUpgradeBuilding.primaryKey;

	    // The action stays only if the habitat owns the building one key below, or has a queued
	    // upgrade with the previous level's key; only then is affordability checked to enable it.
	    if (currentHabitat.getBuildings().contains(nextUpgradeBuilding.primaryKey - 1)
		    || (currentHabitat.getUpgrades() != null
		    && currentHabitat.getUpgrades().size() > 0
		    && currentHabitat.getUpgrades().findById(nextUpgradeBuilding.upgradeOf) != null)) {
		shouldRemoveAction = false;
		shouldEnableAction = HabitatUtils.couldUpgradeBuilding(pContext, currentHabitat,
			nextUpgradeBuilding);
	    }
	}
	return new BuildingBasicInformationSection.BuildCostContainer(currentLevel, captionList, shouldRemoveAction, shouldEnableAction,
		buildingUpgradeId, pCurrentBuilding);
    }

    public static List<BuildingBasicInformationSection.BuildUpgradeContainer> getBuildUpgradeContainer(BkContext pContext,
	Building pCurrentBuilding) {
	Habitat currentHabitat = pContext.session.getSelectedHabitat();

	List<BuildingBasicInformationSection.BuildUpgradeContainer> upgradeList = new ArrayList<BuildingBasicInformationSection.BuildUpgradeContainer>();
	if (currentHabitat.getUpgrades() != null && currentHabitat.getUpgrades().size() > 0) {

	    BuildingUpgrades buildingUpgradeList = BuildingUtils.filter(
		    currentHabitat.getUpgrades(), pCurrentBuilding);
	    if (buildingUpgradeList != null && !buildingUpgradeList.isEmpty()) {
		for (BuildingUpgrade buildingUpgrade : buildingUpgradeList) {
		    // Lists only upgrades targeting a higher key than the shown building, each paired with
		    // the whole filtered list.
		    if (buildingUpgrade.getBuildingTargetId() > pCurrentBuilding.primaryKey) {
			upgradeList.add(new BuildingBasicInformationSection.BuildUpgradeContainer(buildingUpgradeList, buildingUpgrade,
				pCurrentBuilding));
		    }
		}
	    }
	}
	return upgradeList;
    }
}
