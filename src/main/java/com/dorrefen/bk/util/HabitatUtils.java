package com.dorrefen.bk.util;

import android.util.Pair;
import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.Buildings;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Modifiers;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.game.artifact.MagicEffect;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatBuildings;
import com.dorrefen.bk.model.habitat.HabitatMission;
import com.dorrefen.bk.model.habitat.HabitatMissions;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.Habitats;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.model.habitat.MissionList;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.ResourceList;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.Transits;
import com.dorrefen.bk.model.habitat.UnitOrder;
import com.dorrefen.bk.model.server.BkServerWorld;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HabitatUtils {

	/**
	 * Checks if the given habitat knowledges and resources are enough for the buildup
	 * 
	 * @param context
	 * @param habitat
	 * @param building
	 * @return true if resource amount is ok false otherwise
	 */
	public static Boolean couldUpgradeBuilding(BkContext context, Habitat habitat,
		Building building) {
		boolean result = true;
		GameModel model = context.session.model;

		// If habitat does not have required knowledge the user cannot buildup
		// this building
		if ((building.requiredKnowledgeArray != null) && (building.requiredKnowledgeArray.size() > 0)) {
			if (!habitat.getKnowledges().containsAll(building.requiredKnowledgeArray)) {
				return false;
			}
		}

		// check if we have enough resources
		for (Integer resIndex : building.buildResourceDictionary.keySet()) {
			Resource res = habitat.getResources().get(resIndex);

			// A resource the habitat lacks counts as not affordable.
			if ((res == null)
				|| (res.amount(context.session) < getUpdgradeResourceAmountWithModifiers(context,
					building.buildResourceDictionary.get(resIndex)))) {
				return false;
			}
		}
		// now check the volume
		if (building.volumeResource > 0) {
			// The building with the previous id already occupies part of the volume,
			// so only the difference to it is required for the upgrade
			Integer amount = building.volumeAmount;
			Integer requiredUnits = building.volumeResource;
			// Relies on the previous level of a building having a primary key one lower.
			Integer currentBuildingID = building.primaryKey - 1;
			// here we check the current id - 1, to get what the required units
			// were before the upgrade, so to speak : the difference is what is needed
			Building previousBuilding = model.buildings.findById(currentBuildingID);
			// take the current resources
			Resource res = habitat.getResources().get(requiredUnits);
			Integer previousAmount = 0;
			if (previousBuilding.volumeAmount != 0) {
				previousAmount = previousBuilding.volumeAmount;
			}
			// Only the extra volume is needed: a level with volumeAmount 30 over a previous level
			// at 20 needs 10 available.
			return (res.amount(context.session) >= (amount - previousAmount));
		}

		// Reached only when the building has no volume requirement.
		return result;
	}

	/**
	 * Checks if the given habitat knowledges and resources are enough for the buildup of the given
	 * knowledge
	 * 
	 * @param habitat
	 * @param knowledge
	 * @param session
	 * 
	 * @return true if knowledge could be afforded and researched false if not
	 */
	public static Boolean couldResearchKnowledge(Habitat habitat, Knowledge knowledge,
		Session session) {
		Boolean result = true;
		// If habitat already has this knowledge
		// we cannot research it again

		if (habitat.getKnowledges().contains(knowledge.primaryKey)) {
			return false;
		}

		// If habitat does not have required knowledge the user cannot research
		// this knowledge
		if ((knowledge.requiredKnowledgeArray != null)
			&& (knowledge.requiredKnowledgeArray.size() > 0)) {
			if (!habitat.getKnowledges().containsAll(knowledge.requiredKnowledgeArray)) {
				return false;
			}
		}

		// check if we have enough resources
		for (Integer resIndex : knowledge.buildResourceDictionary.keySet()) {
			Resource res = habitat.getResources().get(resIndex);
			if (res.amount(session) < getKnwoledgeResourceAmountWithModifiers(session,
				knowledge.buildResourceDictionary.get(resIndex))) {
				return false;
			}
		}

		// now check the volume
		if (knowledge.volumeResource > 0) {
			// Unlike the building check, the volume amount here is scaled by the same artifact
			// modifier as the costs.
			Integer amount = getKnwoledgeResourceAmountWithModifiers(session,
				knowledge.volumeAmount);
			Integer requiredUnits = knowledge.volumeResource;

			Resource res = habitat.getResources().get(requiredUnits);
			return (res.amount(session) >= amount);
		}

		return result;
	}

	/**
	 * Checks if the mission could be started in the given habitat, taking into account the costs
	 * of the selected missions listed after it
	 * 
	 * @param selectedHabitat
	 * @param selectedHabitatResources
	 * @param mission Mission object
	 * @param selectedMissionList
	 * @param aSession
	 * @return true if mission could be started
	 */
	public static Boolean couldStartMission(Habitat selectedHabitat,
		ResourceList selectedHabitatResources, Mission mission,
		MissionList selectedMissionList, Session aSession) {
		// Check for running missions
		if ((selectedHabitat.getRunningMissions() != null)
			&& (selectedHabitat.getRunningMissions().size() > 0)) {
			// A mission cannot be started a second time while it runs.
			if (selectedHabitat.getRunningMissions().findById(mission.primaryKey) != null) {
				return false; // The mission is already running
			}
		}

		Map<Integer, Integer> summedUnitPicks = new HashMap<Integer, Integer>();
		Map<Integer, Integer> summedResPicks = new HashMap<Integer, Integer>();

		if (selectedMissionList != null && selectedMissionList.size() > 0) {
			// Sum up the costs of the selected missions after this one
			int selectedMissionIndex = selectedMissionList.indexOf(mission);

			// Walks from the end down to just after this mission, so only missions listed after it
			// reserve units and resources. If the mission is not in the list, indexOf is -1 and
			// every listed mission counts.
			for (int i = (selectedMissionList.size() - 1); i > selectedMissionIndex; i--) {
				Mission pMission = selectedMissionList.get(i);
				// If this is already running mission do not include cost
				if ((selectedHabitat.getRunningMissions() != null)
					&& (selectedHabitat.getRunningMissions().size() > 0)) {
					if (selectedHabitat.getRunningMissions().contains(pMission)) {
						// Missions of the list that are already running reserve nothing here.
						continue;
					}
				}

				// Include mission unit picks
				if ((pMission.unitConsumption != null) && (pMission.unitConsumption.size() > 0)) {

					for (Integer unitIndex : pMission.unitConsumption.keySet()) {
						int unitPick = pMission.unitConsumption.get(unitIndex);
						if (summedUnitPicks.containsKey(unitIndex)) {
							unitPick += summedUnitPicks.get(unitIndex);
						}
						summedUnitPicks.put(unitIndex, unitPick);
					}
				}

				if ((pMission.resourceConsumption != null)
					&& (pMission.resourceConsumption.size() > 0)) {
					// Include mission resources picks
					for (Integer resIndex : pMission.resourceConsumption.keySet()) {
						int resPick = pMission.resourceConsumption.get(resIndex);
						if (summedResPicks.containsKey(resIndex)) {
							resPick += summedResPicks.get(resIndex);
						}
						// Initialize the item with the new amount
						summedResPicks.put(resIndex, resPick);
					}
				}
			}
		}

		if ((mission.unitConsumption != null) && (mission.unitConsumption.size() > 0)) {
			HabitatUnits habUnit = selectedHabitat.getHabitatUnits().getStationedUnit();
			if ((habUnit != null) && (habUnit.getHabitatUnitDictionary() != null)
				&& (habUnit.getHabitatUnitDictionary().size() > 0)) {
				for (Integer unitIndex : mission.unitConsumption.keySet()) {
					int pickAmount = 0;

					if (summedUnitPicks.containsKey(unitIndex)) {
						pickAmount = summedUnitPicks.get(unitIndex);
					}

					Integer unitAmount = habUnit.getHabitatUnitDictionary().get(unitIndex);

					// A unit type missing from the stationed units fails the check. Otherwise
					// stock must cover the reserved picks plus this mission's own need.
					if ((unitAmount == null) || (unitAmount < (pickAmount + mission.unitConsumption.get(unitIndex)))) {
						return false;
					}
				}
			} else {
				// A mission that consumes units always fails when nothing is stationed.
				return false;
			}
		}

		if ((mission.resourceConsumption != null) && (mission.resourceConsumption.size() > 0)) {
			// Include mission resources picks
			for (Integer resIndex : mission.resourceConsumption.keySet()) {
				int pickAmount = 0;
				if (summedResPicks.containsKey(resIndex)) {
					pickAmount = summedResPicks.get(resIndex);
				}
				Resource res = selectedHabitatResources.get(resIndex);

				if (res.amount(aSession) < (pickAmount + mission.resourceConsumption.get(resIndex))) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Calculates the maximum amount of units possible with current habitat resource amount
	 * and houses capacity.
	 * 
	 * @param selectedHabitat
	 * @param selectedHabitatResources
	 * @param unit
	 * @param aModel
	 * @param context
	 * @return the maximum amount of units possible
	 */
	public static int getMaxPossibleRecruitments(Habitat selectedHabitat,
		ResourceList selectedHabitatResources, Unit unit, GameModel aModel,
		BkContext context) {
		// -1 means no limit found yet. It is returned unchanged when the unit lists no build
		// resources.
		Integer result = -1;

		// If it is not possbile to create this unit
		if ((unit.requiredKnowledgeArray != null) && (unit.requiredKnowledgeArray.size() > 0)) {
			for (Integer i : unit.requiredKnowledgeArray) {
				if ((selectedHabitat.getKnowledges() == null) || (selectedHabitat.getKnowledges().size() == 0)
					|| !selectedHabitat.getKnowledges().contains(i)) {
					return 0; // Cannot recruit
				}
			}
		}

		boolean isFactoryFound = false;

		// If no building of the habitat can build the unit, return 0
		for (Integer bi : selectedHabitat.getBuildings()) {
			Building habBuildings = aModel.buildings.findById(bi);
			// If the builidng level is available in unit factory break the loop
			if ((habBuildings.unitFactoryArray != null) && habBuildings.unitFactoryArray.contains(unit.primaryKey)) {
				isFactoryFound = true;
				break;
			}
		}

		if (!isFactoryFound) {
			return 0;
		}

		for (Integer resIndex : unit.buildResourceDictionary.keySet()) {
			Integer aMax = 0;
			Resource resource = selectedHabitatResources.get(resIndex);
			Integer resAmount = unit.buildResourceDictionary.get(resIndex);
			Integer amount = getUnitResourceAmountWithModifiers(context, resAmount);
			// Integer division floors: 1000 available at a cost of 30 gives 33. The smallest value
			// across resources wins.
			aMax = resource.amount(context.session) / amount;

			if ((result == -1) || (aMax < result)) {
				result = aMax;
			}

		}

		if (unit.volumeResource > 0) {

			// The volume amount is not scaled by the artifact modifier, unlike the build costs.
			Integer amount = unit.volumeAmount;
			Integer requiredUnits = unit.volumeResource;
			Resource res = selectedHabitatResources.get(requiredUnits);
			Integer aMax = res.amount(context.session) / amount;
			if (aMax < result) {
				result = aMax;
			}
		}

		// Else return minimum value from arrays
		return result;
	}

	/**
	 * @param habitat
	 * @param model
	 * 
	 * @return A modifier instance containing the values of the all habitat buildings and knowledges combined.
	 */
	public static Modifiers getModifierForHabitat(Habitat habitat, GameModel model) {
		Modifiers modifiers = new Modifiers();

		// first get building modifers
		if ((habitat.getBuildings() != null) && (habitat.getBuildings().size() > 0)) {
			// Building modifiers come before knowledge modifiers. A modifier listed by several
			// buildings or knowledges is passed to add once per listing.
			for (Integer bPK : habitat.getBuildings()) {
				Building habBuilding = model.buildings.findById(bPK);
				if ((habBuilding.modifierArray != null) && (habBuilding.modifierArray.size() > 0)) {
					for (Integer mPK : habBuilding.modifierArray) {
						modifiers.add(model.modifiers.findById(mPK.intValue()));
					}
				}
			}
		}

		// then knowledge modifiers
		if ((habitat.getKnowledges() != null) && (habitat.getKnowledges().size() > 0)) {
			for (Integer kPK : habitat.getKnowledges()) {
				Knowledge habKnowledge = model.knowledges.findById(kPK);
				if ((habKnowledge.modifierArray != null) && (habKnowledge.modifierArray.size() > 0)) {
					for (Integer mPK : habKnowledge.modifierArray) {
						modifiers.add(model.modifiers.findById(mPK.intValue()));
					}
				}
			}
		}
		return modifiers;
	}

	/**
	 * Calculates the value after an modifier has been applied on it.
	 * 
	 * @param modifierType the type of modification which is applied. Can be "add" or "multiply"
	 * @param value the value on which is applied.
	 * @param modifierValue the value which is applied on value.
	 * @return the value which is the result of the operation.
	 */
	public static double calculateModifier(String modifierType, double value, double modifierValue) {
		double ret = value;

		// A modifier value of 0 leaves the value unchanged whatever the type.
		if (modifierValue != 0.0d) {
			if ("add".equals(modifierType)) {
				// The excess over 1 is added, or subtracted when value is below 1 and the modifier
				// above 1. Value 1.0 with 0.9 gives 0.9; value 0.8 with 1.2 gives 0.6.
				if ((value < 1.0d) && (modifierValue > 1.0d)) {
					ret -= (modifierValue - 1.0d);
				} else {
					ret += (modifierValue - 1.0d);
				}

			} else if ("multiply".endsWith(modifierType)) {
				// For a negative value the factor is negated: -2 with 1.5 gives 3.
				if (value < 0) {
					ret *= (-modifierValue);
				} else {
					ret *= modifierValue;
				}
			}
		}

		return ret;
	}

	public static int getUnitResourceAmountWithModifiers(BkContext context, int amount) {
		// Without the magic effect, percent stays 1.0 and the amount is returned unchanged.
		double percent = 1.0d;
		MagicEffect me = context.session.player.getPlayerArtifacts().getMagicEffectByIdentifier(0, 1);
		if (me != null) {
			percent = calculateModifier(context.session.defaultvalues.battleSystemValues.artifactOperator, percent,
				me.getPercent());
		}

		// Rounds down: 155 at percent 0.9 is 139.5 and gives 139.
		return (int) Math.floor(amount * percent);

	}

	public static int getKnwoledgeResourceAmountWithModifiers(Session session, int amount) {
		double percent = 1.0d;
		MagicEffect me = session.player.getPlayerArtifacts().getMagicEffectByIdentifier(0, 4);
		if (me != null) {
			percent = calculateModifier(session.defaultvalues.battleSystemValues.artifactOperator, percent,
				me.getPercent());
		}

		return (int) Math.floor(amount * percent);
	}

	public static int getUpdgradeResourceAmountWithModifiers(BkContext context, int amount) {
		double percent = 1.0d;
		MagicEffect me = context.session.player.getPlayerArtifacts().getMagicEffectByIdentifier(0, 2);
		if (me != null) {
			percent = calculateModifier(context.session.defaultvalues.battleSystemValues.artifactOperator, percent,
				me.getPercent());
		}

		return (int) Math.floor(amount * percent);
	}

	public static Integer[] getSmartResultForExchange(GameResource wantedResourceType, Habitat habitat, ResourceList resourceArray, Unit selectedUnit, Session session){
		MultiHabitatResourceExchangeObject res = getSmartResourcesForExchangeData(wantedResourceType, habitat, resourceArray, selectedUnit, session);
		// Returns {wanted amount obtained, units used}. The per-resource amounts taken are not
		// returned.
		return new Integer[]{res.mWantedResourceTotal, res.mUnitsPicked.second};
	}

	/**
	 * Keys the exchange result by habitat id.
	 */
	public static Pair<Integer, MultiHabitatResourceExchangeObject> getSmartResourcesForExchange(GameResource wantedResourceType, Habitat habitat, ResourceList resourceArray, Unit selectedUnit, Session session) {
		return new Pair<Integer, MultiHabitatResourceExchangeObject>(habitat.getId(),
			getSmartResourcesForExchangeData(wantedResourceType, habitat, resourceArray, selectedUnit, session));
	}

	private static MultiHabitatResourceExchangeObject getSmartResourcesForExchangeData(GameResource wantedResourceType, Habitat habitat, ResourceList resourceArray, Unit selectedUnit, Session session) {
		if (habitat.getHabitatUnits() == null) {
			return MultiHabitatResourceExchangeObject.emptyObject();
		}

		HabitatUnits healthyUnits = habitat.getHabitatUnits().getStationedUnit();
		//if there are no stationed units we cannot trade
		if (healthyUnits == null){
			return MultiHabitatResourceExchangeObject.emptyObject();
		}

		Integer availableWantedUnitTypeAmount = healthyUnits.getHabitatUnitDictionary().get(selectedUnit.primaryKey);
		//also no units of the wanted type > no exchanges
		if (availableWantedUnitTypeAmount == null) {
			return MultiHabitatResourceExchangeObject.emptyObject();
		}

		Map<Integer, Integer> rates = habitat.getBuildings().getMarketRatesForResource(wantedResourceType.primaryKey, session.model);
		if (rates == null) {
			return MultiHabitatResourceExchangeObject.emptyObject();
		}

		if (resourceArray == null || resourceArray.size() == 0) {
			return MultiHabitatResourceExchangeObject.emptyObject();
		}

		MultiHabitatResourceExchangeObject result = new MultiHabitatResourceExchangeObject();
		Resource neededResource = resourceArray.get(wantedResourceType.primaryKey);
		// Carrying capacity is the stationed count of the chosen unit times its storeAmount. Every
		// source unit traded takes one unit of it.
		int availableStorageAmount = availableWantedUnitTypeAmount * selectedUnit.storeAmount;
		// Free storage of the wanted resource caps how many units are worth buying. A full or
		// overfull store buys nothing.
		int targetAmount = neededResource.getStoreAmount() - neededResource.amount(session);
		int wantedResourcesObtained = 0;
		int storageStillAvailable = availableStorageAmount;
		//the wanted resource itself cannot be traded for
		List<Resource> resourcesCollection = new ArrayList<Resource>(resourceArray.tradable());
		// Only the first entry matching the wanted resource is removed.
		for (int i = 0;i < resourcesCollection.size();i++) {
			if (resourcesCollection.get(i).getResourceId() == neededResource.getResourceId()) {
				resourcesCollection.remove(i);
				break;
			}
		}
		//get a pure java array (so we can sort it)
		Resource[] traddableResources = new Resource[resourcesCollection.size()];
		for (int i = 0;i < resourcesCollection.size();i++) {
			traddableResources[i] = resourcesCollection.get(i);
		}
		//sort the traddable resources by rate first, by amount second and by id last
		final Map<Integer, Integer> ratesMap = rates;
		// Ascending rate puts the cheapest source first. On equal rates the smaller stock sorts
		// first and the id breaks ties, so the order is total and repeatable.
		Arrays.sort(traddableResources, new Comparator<Resource>() {
			@Override
			public int compare(Resource t1, Resource t2) {
				int rate1 = ratesMap.get(t1.getResourceId());
				int rate2 = ratesMap.get(t2.getResourceId());
				if (rate1 == rate2) {
					int amountComparison = t1.amount(session) - t2.amount(session);
					if (amountComparison == 0) {
						return t1.getResourceId() - t2.getResourceId();
					} else {
						return amountComparison;
					}
				} else {
					return (rate1 - rate2);
				}
			}
		});

		//helper arrays
		int[] amountsTaken = new int[traddableResources.length];
		Arrays.fill(amountsTaken, 0);
		int[] rateArray = new int[traddableResources.length];
		int[] availableAmount = new int[traddableResources.length];
		for (int i = 0;i < traddableResources.length;i++) {
			rateArray[i] = ratesMap.get(traddableResources[i].getResourceId());
			availableAmount[i] = traddableResources[i].amount(session);
		}
		//get the resource we will be using from the arrays
		int currentIndex = 0;
		// Picks the source for the next trade. The array is sorted by rate and then by stock, so
		// the scan skips entries that cannot pay one rate. Among adjacent equal rates it moves on
		// while the next entry holds more stock and can pay. With two sources at rate 2 holding 6
		// and 10, trades take from the 10 until both are at 6, then draw from them in turn.
		while (currentIndex < traddableResources.length - 1
			&& (availableAmount[currentIndex] < rateArray[currentIndex] ||
				rateArray[currentIndex] == rateArray[currentIndex + 1] && availableAmount[currentIndex + 1] > availableAmount[currentIndex]
				&& availableAmount[currentIndex + 1] >= rateArray[currentIndex + 1])) {
			currentIndex++;
		}
		// Each pass buys one unit of the wanted resource for rateArray[currentIndex] of the chosen
		// source, and that amount also uses up carrying capacity. The scan only ends on an entry
		// that cannot pay once no source can pay, so the loop stops when free storage is filled,
		// capacity runs short, or every source is drained below its rate.
		while (wantedResourcesObtained < targetAmount
			&& storageStillAvailable - rateArray[currentIndex] >= 0 && availableAmount[currentIndex] >= rateArray[currentIndex]) {
			wantedResourcesObtained += 1;
			amountsTaken[currentIndex] += rateArray[currentIndex];
			availableAmount[currentIndex] -= rateArray[currentIndex];
			storageStillAvailable -= rateArray[currentIndex];
			//get the resource we will be using from the arrays
			currentIndex = 0;
			while (currentIndex < traddableResources.length - 1
				&& (availableAmount[currentIndex] < rateArray[currentIndex] ||
					rateArray[currentIndex] == rateArray[currentIndex + 1] && availableAmount[currentIndex + 1] > availableAmount[currentIndex]
					&& availableAmount[currentIndex + 1] >= rateArray[currentIndex + 1])) {
				currentIndex++;
			}
		}
		// Used capacity is rounded up to whole units: 250 used with storeAmount 100 gives 2 + 1 =
		// 3 units.
		int unitsUsedCount = ((availableStorageAmount - storageStillAvailable) / selectedUnit.storeAmount) + (((availableStorageAmount - storageStillAvailable) % selectedUnit.storeAmount) != 0 ? 1 : 0);
		result.mWantedResourceTotal = wantedResourcesObtained;
		result.mUnitsPicked = new Pair<Integer, Integer>(selectedUnit.primaryKey, unitsUsedCount);
		Map<Integer, Integer> resourceMap = new HashMap<Integer, Integer>();
		for(int i = 0;i < amountsTaken.length;i++) {
			if (amountsTaken[i] > 0) {
				resourceMap.put(traddableResources[i].getResourceId(), amountsTaken[i]);
			}
		}
		result.mResourceDictionary = resourceMap;
		return result;
	}

	/***
	 * Returns the possible amount of the wanted resource and the units needed for it
	 * for selected habitat according to the available market rates and all other resources.
	 * @param selectedHabitat
	 * @param selectedUnit
	 * @param wantedResource
	 * @param session
	 * @return the obtainable amount and the units used
	 */
	public static Integer[] getResultAmountForExchange(Habitat selectedHabitat,
		Unit selectedUnit, GameResource wantedResource, Session session) {
		return getResultAmountForExchange(selectedHabitat,
				selectedHabitat.getResources(), selectedUnit, wantedResource, session);
	}

	public static Integer[] getResultAmountForExchange(Habitat selectedHabitat,
		ResourceList fromResource, Unit selectedUnit, GameResource wantedResource, Session session) {
		if (selectedHabitat.getHabitatUnits() == null) {
			return new Integer[]{0, 0};
		}

		HabitatUnits habUnits = selectedHabitat.getHabitatUnits().getStationedUnit();

		if (habUnits == null) {
			return new Integer[]{0, 0};
		}
		SparseIntArray stationedUnitsArray = habUnits.getHabitatUnitDictionary();
		// Unit is not in habitat
		if (stationedUnitsArray.get(selectedUnit.primaryKey, -1) == -1) {
			return new Integer[]{0, 0};
		}

		Map<Integer, Integer> marketRates = selectedHabitat.getBuildings().getMarketRatesForResource(wantedResource.primaryKey, session.model);
		if (marketRates == null) {
			return new Integer[]{0, 0};
		}

		if (fromResource == null || fromResource.size() == 0) {
			return new Integer[]{0, 0};
		}

		int unitCount = stationedUnitsArray.get(selectedUnit.primaryKey);
		Resource neededResource = fromResource.get(wantedResource.primaryKey);
		int availableStorageAmount = unitCount * selectedUnit.storeAmount;
		int targetAmount = neededResource.getStoreAmount() - neededResource.amount(session);
		int wantedResourcesObtained = 0;
		int storageStillAvailable = availableStorageAmount;
		// Unlike the sorted variant, sources are used in list order and each is drained before the
		// next. The outcome therefore depends on that order, not on which rate is cheapest.
		for (Resource res : fromResource.tradable()) {
			//we do not need our own wanted resource
			if (res.getResourceId() == wantedResource.primaryKey) {
				continue;
			}
			Integer currentRate = marketRates.get(res.getResourceId());
			int obtainedAmount = 0;
			int resourceAmount = res.amount(session);
			// Each pass buys one wanted unit for currentRate of this source. It stops on capacity,
			// stock or free storage: 25 in stock at rate 4 with ample capacity buys 6 and leaves
			// 1.
			while (storageStillAvailable >= currentRate && obtainedAmount + currentRate <= resourceAmount && wantedResourcesObtained < targetAmount) {
				obtainedAmount += currentRate;
				storageStillAvailable -= currentRate;
				wantedResourcesObtained += 1;
			}
		}
		int unitsUsedCount = ((availableStorageAmount - storageStillAvailable) / selectedUnit.storeAmount)
			+ (((availableStorageAmount - storageStillAvailable) % selectedUnit.storeAmount) != 0 ? 1 : 0);
		return new Integer[]{wantedResourcesObtained, unitsUsedCount};
	}

	public static Integer getResultAmountForExchange(Habitat selectedHabitat, GameResource wantedResource, Session session) {
		return getResultAmountForExchange(selectedHabitat, selectedHabitat.getResources(), wantedResource, session);
	}

	/***
	 * Returns the possible amount of the wanted resource for selected habitat (with infinite amount of units)
	 * according to the available market rates and all other resources.
	 *
	 * @param selectedHabitat
	 * @param fromResource
	 * @param wantedResource
	 * @param session
	 * @return the obtainable amount of the wanted resource
	 */
	public static Integer getResultAmountForExchange(Habitat selectedHabitat, ResourceList fromResource, GameResource wantedResource, Session session) {
		int wantedResourcesObtained = 0;

		Map<Integer, Integer> marketRates = selectedHabitat.getBuildings().getMarketRatesForResource(wantedResource.primaryKey, session.model);
		if (marketRates == null) {
			//probably the wanted resource is conquer points
			marketRates = selectedHabitat.getBuildings().getConquestPointsRates(session.model);
			if (marketRates == null) {
				return wantedResourcesObtained;
			}
		}

		if (fromResource == null || fromResource.size() == 0) {
			return wantedResourcesObtained;
		}

		for (Resource res : fromResource.tradable()) {
			//we do not need our own wanted resource
			if (res.getResourceId() == wantedResource.primaryKey) {
				continue;
			}
			Integer currentRate = marketRates.get(res.getResourceId());
			int obtainedAmount = 0;
			// With unlimited units, neither carrying capacity nor free storage limits the result.
			// Every full multiple of the rate counts, so 25 at rate 4 gives 6.
			while (obtainedAmount + currentRate <= res.amount(session)) {
				obtainedAmount += currentRate;
				wantedResourcesObtained += 1;
			}
		}
		return wantedResourcesObtained;
	}

	/**
	 * Calculates the gold amount for auto restocking the resources of the selected habitat
	 * 
	 * @param pContext
	 * @return integer representing the sum
	 */
	public static int calculateRestockGoldAmount(BkContext pContext) {
		return calculateRestockGoldAmount(pContext, pContext.session.getSelectedHabitat().getResources());
	}

	/**
	 * Calculates the gold amount for auto restocking the given resources
	 * 
	 * @param context
	 * @param pResources
	 * @return integer representing the sum
	 */
	public static int calculateRestockGoldAmount(BkContext context, ResourceList pResources) {
		int neededResourceAmount = 0;

		for (int i : pResources.keySet()) {
			if (i < 4) {
				// Only resource keys below 4 are counted. Each adds its free storage, capacity
				// minus current amount.
				Resource pResource = pResources.get(i);
				neededResourceAmount += pResource.getStoreAmount() - pResource.amount(context.session);
			}
		}

		return (int) (Math.ceil(neededResourceAmount
			/ context.session.defaultvalues.restockingResourcesUnit) * context.session.defaultvalues.restockingResourcesCostPerUnit);
	}

	/**
	 * Calculates the gold amount for auto restocking the given resources, which is 0 while
	 * restocking is not yet allowed again
	 * 
	 * @param pContext
	 * @param pHabitat
	 * @param pResources
	 * @return integer representing the sum
	 */
	public static int calculateRestockGoldAmountWithDateCheck(BkContext pContext, Habitat pHabitat,
		ResourceList pResources) {
		int goldAmount = calculateRestockGoldAmount(pContext, pResources);

		// If the habitat's next legal restock date is in the future, price is 0
		if (goldAmount > 0
			&& (pHabitat.getNextLegalRestockDate() != null && pHabitat.getNextLegalRestockDate().after(
				new Date()))) {
			goldAmount = 0;
		}

		return goldAmount;
	}

	/**
	 * @param context
	 * @param pHabitat
	 * @return List of buffs which are ready to be executed
	 */
	public static List<Integer> getExecutableBuffs(BkContext context, Habitat pHabitat) {
		List<Integer> executableBuff = new ArrayList<Integer>();
		for (int buildingId : pHabitat.getBuildings()) {
			Building building = context.session.model.buildings.findById(buildingId);
			// A buff listed by several buildings appears once per building.
			for (int buffId : building.buffFactoryArray) {
				executableBuff.add(buffId);
			}
		}
		return executableBuff;
	}

	/**
	 * Util function for converting String identifier list to MissionList
	 * 
	 * @param pIdentifierList Missions in String format
	 * @param pAllMissionList MissionList to search in
	 * @param pPlayer
	 * @return MissionList containing all mission found within pIdentifierList
	 */
	public static MissionList getSavedMissionsFrom(String pIdentifierList, MissionList pAllMissionList, Player pPlayer) {
		List<String> savedMissionIds = StringUtils.stringListFromString(pIdentifierList);
		NumberFormat formatter = NumberFormat.getInstance();
		ParsePosition position = new ParsePosition(0);
		MissionList aSavedMissionArray = new MissionList();

		for (String str : savedMissionIds) {
			// The parse position is shared, so it is reset for every entry. An entry counts as a
			// mission id only when the whole string parses as a number.
			position.setIndex(0);
			formatter.parseObject(str, position);
			Mission aMission = null;
			// If we are successfully parse whole string, it means it is real
			// mission id
			if (position.getIndex() == str.length()) {
				aMission = pAllMissionList.findById(Integer.valueOf(str));
			} else { // We are dealing with only occurrence
				// Take the first mission of the player with the same occurrence
				Mission.Occurrence anOccurrence = Mission.Occurrence.valueOf(str);
				// An occurrence entry yields at most one mission, the first match.
				MissionList aMissionList = pAllMissionList.filterByOccurence(anOccurrence).filterByPlayer(pPlayer);
				if (aMissionList != null && aMissionList.size() > 0) {
					aMission = aMissionList.get(0);
				}
			}

			// Ids not found in pAllMissionList, and occurrences with no mission for the player,
			// are dropped.
			if (aMission != null) {
				aSavedMissionArray.add(aMission);
			}
		}
		return aSavedMissionArray;
	}

	/**
	 * Returns the list of all executable missions.
	 * 
	 * @param pSelectedHabitat
	 * @param habitatResources
	 * @param pAvailableMissionList
	 * @param pSession
	 * @return the missions that could be started together
	 */
	public static MissionList getAllExecutableMissionsForHabitat(Habitat pSelectedHabitat,
		ResourceList habitatResources, MissionList pAvailableMissionList, Session pSession) {
		MissionList aSelectedMissionArray = new MissionList();

		// Loop occurrence
		for (int i = Mission.Occurrence.ANNUALLY.ordinal(); i >= 0; i--) {
			Mission.Occurrence anOccurrence = Mission.Occurrence.valueOf(i);

			MissionList filteredMissionList = pAvailableMissionList.filterByOccurence(anOccurrence);

			if (filteredMissionList.isEmpty()) {
				continue;
			}

			for (int j = filteredMissionList.size() - 1; j >= 0; j--) {
				Mission aMission = filteredMissionList.get(j);
				// Each accepted mission is added to the list passed back in. The candidate is
				// never in that list, so indexOf gives -1 and the costs of all missions accepted
				// so far are reserved against it.
				if (HabitatUtils.couldStartMission(pSelectedHabitat, habitatResources, aMission,
					aSelectedMissionArray, pSession)) {
					aSelectedMissionArray.add(aMission);
				}
			}
		}

		return aSelectedMissionArray;
	}

	/**
	 * Get missions for the current habitat
	 * 
	 * @return MissionList items
	 */
	public static MissionList getHabitatMissions(Habitat pSelectedHabitat, Session pSession,
		Player pPlayer, Building pMissionBuilding) {
		MissionList anAllMissionList = pSession.model.missions;
		HabitatBuildings aHabitatBuildingArray = pSelectedHabitat.getBuildings();

		Buildings aBuildingWithMissionsList;

		// A null building means all mission buildings of the habitat. Otherwise only the given
		// building is used.
		if (pMissionBuilding == null) {
			// Load all buildings with missions
			aBuildingWithMissionsList = aHabitatBuildingArray.findMissionBuildings(pSession.model);
		} else {
			aBuildingWithMissionsList = new Buildings(1);
			aBuildingWithMissionsList.add(pMissionBuilding);
		}

		MissionList aMissionList = null;

		for (int i = 0; i < aBuildingWithMissionsList.size(); i++) {
			// Filter mission with this building levele
			if (aMissionList == null) {
				aMissionList = anAllMissionList.filterByBuilding(aBuildingWithMissionsList.get(i));
			} else {
				aMissionList.addAll(anAllMissionList.filterByBuilding(aBuildingWithMissionsList.get(i)));
			}
		}

		// The player filter applies only when the player has a non-empty list of available mission
		// ids. Otherwise all missions of the buildings are kept.
		if (pPlayer != null && pPlayer.getAvailableMissionIds() != null
			&& !pPlayer.getAvailableMissionIds().isEmpty() && aMissionList != null) {
			aMissionList = aMissionList.filterByPlayer(pPlayer);
		}

		// Never returns null, even when no building has missions.
		if (aMissionList == null) {
			aMissionList = new MissionList();
		}

		return aMissionList;
	}

	public static MissionList getAvailableMissionsForVisibleMissions(Habitat pSelectedHabitat,
		MissionList pVisibleMissionList, Session pSession) {
		MissionList anAvailableMissionList = new MissionList();

		for (Mission aMission : pVisibleMissionList) {
			// Each mission is checked on its own with no selected list. The result can hold
			// missions that cannot all run together.
			if (couldStartMission(pSelectedHabitat, pSelectedHabitat.getResources(), aMission, null,
				pSession)) {
				anAvailableMissionList.add(aMission);
			}
		}

		return anAvailableMissionList;

	}

	public static boolean isPossibleToSetHabitatAsActive(PublicHabitat pHabitat, Session pSession) {
		// Only a habitat the player owns that is not already selected can be made active.
		return pSession.getSelectedHabitat().getId() != pHabitat.getId()
			&& pSession.player.getPrivateHabitats().get(pHabitat.getId()) != null;
	}

	/**
	 * @param context
	 * @param habitat
	 * @return if the feature for buying free castles in this world is enabled
	 */
	public static boolean isFeatureBuyFreeCastleEnabled(PublicHabitat habitat, BkContext context) {
		// A price of 0 or less turns the feature off even for free habitats.
		return habitat.isFree() && context.session.defaultvalues.freeHabitatPurchasePrice > 0;
	}

	/**
	 * @param context
	 * @return if the player can buy the free habitat.
	 */
	public static boolean canBuyFreeCastle(BkContext context) {
		Date nextBuyDate = context.session.player.getNextLegalFreeHabitatPurchaseDate();
		// A missing date means no wait. A date equal to the session time already allows buying.
		return nextBuyDate == null || !nextBuyDate.after(new Date(context.session.getTime()));
	}

	/**
	 * @param context
	 * @return a list of all accepted reservations of the player.
	 */
	public static List<HabitatReservation> getOwnAcceptedReservations(BkContext context) {
		List<HabitatReservation> ownReservations = new ArrayList<HabitatReservation>();

		for (HabitatReservation r : context.session.database.getHabitatReservations()) {
			// Reservations with no player are skipped. Ownership is compared by player id.
			if (HabitatReservation.Type.ACCEPTED.equals(r.getStatus()) && r.getPlayer() != null
				&& r.getPlayer().getId() == context.session.player.getId()) {
				ownReservations.add(r);
			}
		}

		return ownReservations;
	}

	/**
	 * @param context
	 * @return a list of all reservations of the player that have not been declined
	 */
	public static List<HabitatReservation> getOwnNotDeclinedReservations(BkContext context) {
		List<HabitatReservation> ownReservations = new ArrayList<HabitatReservation>();

		for (HabitatReservation r : context.session.database.getHabitatReservations()) {
			if (!HabitatReservation.Type.DECLINED.equals(r.getStatus()) && r.getPlayer() != null
				&& r.getPlayer().getId() == context.session.player.getId()) {
				ownReservations.add(r);
			}
		}

		return ownReservations;
	}

	public static Integer getAllMissionsTotalCost(Session aSession) {
		HabitatMissions runningMissions = aSession.getSelectedHabitat().getRunningMissions();
		Integer totalCost = 0;
		for (HabitatMission runningMission : runningMissions) {
			Mission mission = aSession.model.missions.findById(runningMission.getMissionId());
			// Only running missions that can still be sped up add their cost.
			if (runningMission.canSpeedUp()) {
				totalCost += mission.buildSpeedupCost;
			}
		}
		return totalCost;
	}

	/**
	 * Get a map of special exchanges rates and exchange resource ids for the given building
	 * 
	 * @param pContext
	 * @param buildingId
	 * @return Map<Integer, Map<Integer, Integer>> HashMap keys are exchangeResourceIDs
	 */
	public static Map<Integer, Map<Integer, Integer>> getSpecialExchangeRates(BkContext pContext, int buildingId) {

		Map<Integer, Map<Integer, Integer>> mExchangeRates = new HashMap<Integer, Map<Integer, Integer>>();
		Building mBuilding = pContext.session.model.buildings.findById(buildingId);

		// Unrecognized names are ignored. A repeated name replaces its entry with an equal map.
		for (String exchangeItem : mBuilding.specialExchangeArray) {
			if ("conquerItemExchange".equals(exchangeItem)) {
				Map<Integer, Integer> tmpRate = new HashMap<Integer, Integer>();
				tmpRate.put(7,
					pContext.session.defaultvalues.exchangeRateConquerItem);
				mExchangeRates.put(6, tmpRate);
			}
			if ("spyItemExchange".equals(exchangeItem)) {
				Map<Integer, Integer> tmpRate = new HashMap<Integer, Integer>();
				tmpRate.put(7,
					pContext.session.defaultvalues.exchangeRateSpyItem);
				mExchangeRates.put(5, tmpRate);

			}
		}

		return mExchangeRates;
	}

	/**
	 * Get orders left for unit order
	 * 
	 * @param context
	 * @param pOrder UnitOrder item
	 * @return remaining orders left
	 */
	public static int getUnitOrdersLeft(BkContext context, UnitOrder pOrder) {
		int amount = pOrder.getOrderAmount();
		long builtTimePerUnit = getBuildTimePerUnit(pOrder);
		// The order started at completion time minus the build time of all current units, so this
		// is the time spent since then.
		long millisGone = context.session.getTime()
			- (pOrder.getComplete().getTime() - amount * builtTimePerUnit);

		// Every full period passed, except one that ends exactly now, removes one unit. 5 units at
		// 60000 ms after 150000 ms leave 3; after exactly 120000 ms, 4 are still left.
		while (millisGone > 0) {
			millisGone -= builtTimePerUnit;
			if (millisGone > 0) {
				amount--;
			}
		}

		return amount;
	}

	/**
	 * Get next unit order formatted time
	 * 
	 * @param context
	 * @param pOrder
	 * @return the formatted time until the next unit of the order is complete
	 */
	public static String getNextUnitOrderComplete(BkContext context, UnitOrder pOrder) {
		long builtTimePerUnit = getBuildTimePerUnit(pOrder);
		int ordersLeft = getUnitOrdersLeft(context, pOrder);

		UnitOrder orderZero = null;
		long firstUnitTime = 0;

		for (UnitOrder aUnitOrder : context.session.getSelectedHabitat().getUnitOrders()) {
			orderZero = aUnitOrder;
			if (aUnitOrder.equals(pOrder)) {
				break;
			}
		}

		if (orderZero != null && !orderZero.equals(pOrder)) {
			firstUnitTime += pOrder.getComplete().getTime() - ordersLeft * builtTimePerUnit
					- orderZero.getComplete().getTime();
		}

		// Time to the next unit is the time to completion minus the later units. 150000 ms left
		// with 3 units at 60000 ms gives 30000 ms.
		return DateTimeUtils.getFormattedTimeWithSeconds(Math.round(DateTimeUtils.getDeltaTimeMillisLeft(new Date(
			pOrder.getComplete().getTime() + firstUnitTime), context.session)
				- (ordersLeft - 1) * builtTimePerUnit));
	}

	public static long getBuildTimePerUnit(UnitOrder pOrder) {
		// Seconds times factor, in milliseconds: 90 s with factor 0.5 gives 45000 ms.
		return Math.round(pOrder.getDurationPerUnitInSeconds() * pOrder.getDurationFactor() * 1000);
	}

	public static Transits getTransitsForHabitat(BkContext pContext, PublicHabitat pHabitat, Player pPlayer) {
		Transits aHabitatTransitList = new Transits();
		Set<String> addedTransitIdSet = new HashSet<String>();
		Habitats playerHabitatList = pPlayer.getPrivateHabitats();

		for (int i = 0; i < playerHabitatList.size(); i++) {
			Habitat habitat = playerHabitatList.valueAt(i);

			for (Transit transit : habitat.getTransits(pContext)) {
				if ((pHabitat.equals(transit.getSource()) || pHabitat.equals(transit.getDestination()))
					&& !addedTransitIdSet.contains(transit.getId())) {
					aHabitatTransitList.add(transit);
					addedTransitIdSet.add(transit.getId());
				}
			}
		}
		aHabitatTransitList.sort();
		return aHabitatTransitList;
	}

	public static boolean canFinishOrder(BkContext pContext, UnitOrder pOrder) {
		Long timeToFinish = DateTimeUtils.getDeltaTimeMillisLeft(pOrder.getComplete(), pContext.session);
		// Seconds per unit times units left times 500 is half the remaining time in milliseconds,
		// without the duration factor: 60 s and 4 units give 120000.
		Integer halfTotalTime = pOrder.getDurationPerUnitInSeconds()
			* getUnitOrdersLeft(pContext, pOrder) * 500;
		// Finishing is offered once the factor is in (0, 0.5] or less than half the time remains.
		return ((pOrder.getDurationFactor() != 0) && (pOrder.getDurationFactor() <= .5)) || (timeToFinish < halfTotalTime);
	}

	public static int getResourceColor(BkContext pContext, Resource pResource) {
		return getResourceColor(pContext, pResource, 0);
	}

	public static int getResourceColor(BkContext pContext, Resource pResource, int pAdditionalAmount) {
		int color;
		// pAdditionalAmount lets the level be judged as if that much were added.
		switch (pResource.level(pContext.session, pAdditionalAmount)) {
			case FULL:
				color = pContext.getResources().getColor(R.color.red);
				break;

			case WARNING:
				color = pContext.getResources().getColor(R.color.orange);
				break;
			default:
				color = pContext.getResources().getColor(R.color.text_black);
				break;
		}
		return color;
	}

	public static MissionList getExecutableMissionsForHabitat(BkContext pContext, Habitat pHabitat, ResourceList pResources) {
		BkServerWorld world = pContext.worlds.getSelected();

		String worldKey = world.id;
		String playerKey = String.valueOf(pContext.session.player.getId());

		// Saved missions are stored per world, player and habitat under this key.
		String worldAndPlayerKey = worldKey + "_" + playerKey + "_" + pHabitat.getId();

		String options = pContext.accountManager.loadMissionsForHabitat(worldAndPlayerKey);

		MissionList habitatMissionList = HabitatUtils.getHabitatMissions(pHabitat, pContext.session, pContext.session.player, null);
		MissionList aLoadedMissionList = HabitatUtils.getSavedMissionsFrom(options, habitatMissionList, pContext.session.player);
		return HabitatUtils.getAllExecutableMissionsForHabitat(pHabitat, pResources, aLoadedMissionList, pContext.session);
	}

	public static boolean canSpeedupOrder(BkContext pContext, UnitOrder pOrder) {
		Long timeToFinish = DateTimeUtils.getDeltaTimeMillisLeft(pOrder.getComplete(), pContext.session);
		Integer halfTotalTime = pOrder.getDurationPerUnitInSeconds()
			* getUnitOrdersLeft(pContext, pOrder) * 500;
		// Speeding up is offered while the factor is above 0.5 or more than half the time remains.
		// A factor of 0 falls back to the time test.
		return ((pOrder.getDurationFactor() != 0) && (pOrder.getDurationFactor() > .5)) || (timeToFinish > halfTotalTime);
	}

	public static boolean shouldDisplayMoreTransitsSection(BkContext pContext, PublicHabitat pHabitat, Transits pTransits) {
		boolean shouldDisplay = true;
		// Shown only when no transits are given, and then only if transits are delivered or the
		// owned habitat has no transits. Given transits, or an unowned habitat while transits are
		// undelivered, hide it.
		if (pTransits != null && !pTransits.isEmpty()) {
			shouldDisplay = false;
		} else if (pContext.session.isEntityNotDelivered("Transit")) {
			Habitat habitat = pContext.session.player.getPrivateHabitats().get(pHabitat.getId());
			if (habitat == null || habitat.getTransitCount() >= 1) {
				shouldDisplay = false;
			}
		}
		return shouldDisplay;
	}

	public static int getTransitCount(BkContext pContext, PublicHabitat pHabitat) {
		Habitat habitat = pContext.session.player.getPrivateHabitats().get(pHabitat.getId());
		return habitat != null ? habitat.getTransitCount() : 0;
	}

}
