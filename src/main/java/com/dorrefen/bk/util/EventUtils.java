/*
 * Maps a tracking event's server conditions to game objects and checks unit requirements against
 * them. Each method walks event.getConditionList() in order and matches a condition by the prefix
 * of its identifier. It then takes the second dot-separated part as the lookup key: the split uses
 * limit 3, so "unit.X.Y" yields "X". That key is looked up in the session's GameModel or in the
 * selected habitat's buildings. The activity-based methods reach the session through
 * activity.context(), so they need a selected habitat and a loaded model; habitatHasEnoughUnits
 * instead takes the habitat and model as arguments.
 */
package com.dorrefen.bk.util;

import android.util.SparseIntArray;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.event.TrackingEvent;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatBuildings;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.model.server.BkServerTrackableEventCondition;

import java.util.ArrayList;
import java.util.List;

public class EventUtils
{
	/**
	 * Returns the building tied to the first condition that resolves to one. Mission, knowledge
	 * and unit conditions map to the first building of that kind in the selected habitat; a kind
	 * with no such building moves on to the next condition. Throws a RuntimeException instead of
	 * returning null when no condition yields a building.
	 */
	public static Building getBuildingFromCondition(TrackingEvent event, BkActivity activity)
	{
		Building building = null;
		
		for (BkServerTrackableEventCondition condition : event.getConditionList())
		{
			if (condition.identifier.startsWith("building"))
			{
				// An identifier with no dot makes index 1 throw ArrayIndexOutOfBoundsException.
				String buildingBaseIdentifier = condition.identifier.split("\\.", 3)[1];
				building = activity.context().session.getSelectedHabitat().getBuildings().findByBaseClass(buildingBaseIdentifier, activity.context().session.model);
				break;
			}
			else if(condition.identifier.startsWith("mission"))
			{
				HabitatBuildings habitatBuildingList = activity.context().session.getSelectedHabitat().getBuildings();
				List<Building> missionBuildingList = habitatBuildingList.findMissionBuildings(activity.context().session.model);
				if(missionBuildingList == null || missionBuildingList.isEmpty())
				{
					continue;
				}
				building = missionBuildingList.get(0);
			}
			else if(condition.identifier.startsWith("knowledge"))
			{
				HabitatBuildings habitatBuildingList = activity.context().session.getSelectedHabitat().getBuildings();
				List<Building> knowledgeBuildingList =  habitatBuildingList.findKnowledgeBuildings(activity.context().session.model);
				if(knowledgeBuildingList == null || knowledgeBuildingList.isEmpty())
				{
					continue;
				}
				building = knowledgeBuildingList.get(0);
			}
			else if(condition.identifier.startsWith("unit"))
			{
				HabitatBuildings habitatBuildingList= activity.context().session.getSelectedHabitat().getBuildings();
				List<Building> recruitingBuildingList =  habitatBuildingList.findRecruitingBuildings(activity.context().session.model);
				if(recruitingBuildingList == null || recruitingBuildingList.isEmpty())
				{
					continue;
				}
				building = recruitingBuildingList.get(0);
			}
			else if(condition.identifier.startsWith("habitat.rename"))
			{
				Session session = activity.context().session;
				HabitatBuildings habitatBuildingList = session.getSelectedHabitat().getBuildings();
				// Takes the model's definition of the habitat's first building and resolves it
				// back to the habitat's building of the same base class.
				Building aBuilding =  session.model.buildings.findById(habitatBuildingList.get(0));
				building = habitatBuildingList.findByBaseClass(aBuilding, session.model);
				
			}
			else
			{
				// Conditions without a related building are skipped
				continue;
			}
			
			// Reached only after a matched branch has set building, so the first usable condition
			// wins and later conditions are ignored.
			break;
			
		}
		
		if (building == null)
		{
			throw new RuntimeException("Could not find building for event: " + event.getName());
		}

		return building;
	}
	
	/**
	 * Looks up the knowledge named by the first condition starting with "knowledge"; returns null
	 * when the event has no such condition.
	 */
	public static Knowledge getKnowledgeFromCondition(TrackingEvent event, BkActivity activity)
	{
		Knowledge knowledge = null;
		
		for (BkServerTrackableEventCondition condition : event.getConditionList())
		{
			if (condition.identifier.startsWith("knowledge"))
			{
				String knowledgeBaseIdentifier = condition.identifier.split("\\.", 3)[1];
				knowledge = activity.context().session.model.knowledges.findByIdentifier(knowledgeBaseIdentifier);
				break;
			}
			
		}
		
		return knowledge;
	}
	
	
	public static Mission getMissionFromCondition(TrackingEvent event, BkActivity activity)
	{
		Mission mission = null;
		
		for (BkServerTrackableEventCondition condition : event.getConditionList())
		{
			if (condition.identifier.startsWith("mission"))
			{
				String missionIdentifier = condition.identifier.split("\\.", 3)[1];
				for(Mission aMission: activity.context().session.model.missions)
				{
					if(aMission.identifier.equals(missionIdentifier))
					{
						mission = aMission;
						break;
					}
				}
				// Stops after the first mission condition even when no mission matched, and the
				// result is then null.
				break;
			}
			
		}
		
		return mission;
	}
	
	public static Unit getUnitFromCondition(TrackingEvent event, BkActivity activity)
	{
		Unit unit = null;
		
		for (BkServerTrackableEventCondition condition : event.getConditionList())
		{
			if (condition.identifier.startsWith("unit"))
			{
				String unitBaseIdentifier = condition.identifier.split("\\.", 3)[1];
				unit = activity.context().session.model.units.findUnitByBaseIdentifier(unitBaseIdentifier);
				break;
			}
			
		}
		
		return unit;
	}
	
	/**
	 * Builds a list that repeats each unit condition's unit condition.value times: a value of 3
	 * adds the same Unit three times, and a value of 0 or less adds nothing. Returns null, not an
	 * empty list, when the event has no unit condition.
	 */
	public static List<Unit> getUnitListFromCondition(TrackingEvent event, BkActivity activity)
	{
		List<Unit> unitList = null;
		
		for (BkServerTrackableEventCondition condition : event.getConditionList())
		{
			if (condition.identifier.startsWith("unit"))
			{
				String unitBaseIdentifier = condition.identifier.split("\\.", 3)[1];
				Unit unit = activity.context().session.model.units.findUnitByBaseIdentifier(unitBaseIdentifier);
				if(unitList == null)
				{
					unitList = new ArrayList<Unit>();
				}
				
				for(int i = 0; i < condition.value; i++)
				{
					unitList.add(unit);
				}
			}
			
		}
		return unitList;
	}
	 
	
	/**
	 * Returns TRUE if the habitat has at least as many units as the event requires
	 */
	public static boolean habitatHasEnoughUnits(TrackingEvent event, Habitat habitat, GameModel model)
	{
		final boolean HAS_ENOUGH_UNITS = true;

		// Get the Habitat Units
		SparseIntArray units = habitat.getHabitatUnits().getStationedUnit().getHabitatUnitDictionary();
		
		
		// Every unit condition must be met by an entry keyed by the unit's primaryKey with a count
		// of at least condition.value; a requirement of 5 against 3 stationed returns false. An
		// event with no unit condition returns true.
		for (BkServerTrackableEventCondition condition : event.getConditionList())
		{
			if (condition.identifier.startsWith("unit"))
			{
				String[] conditionStringArray = condition.identifier.split("\\.", 3);
				String unitBaseIdentifier = conditionStringArray[1];
				Unit unit = model.units.findUnitByBaseIdentifier(unitBaseIdentifier);

				// Save whether we found this unit.
				boolean unitFound = false;

				// Search the habitats unit array for a unit that matches the event requirements
				for (int i = 0; i < units.size(); i++)
				{
					if (units.keyAt(i) == unit.primaryKey && units.valueAt(i) >= condition.value)
					{
						unitFound = true;
						break;
					}
				}

				// Was a matching unit found?
				if (!unitFound)
				{
					// No! Return
					return false;
				}
			}
		}
		
		return HAS_ENOUGH_UNITS;
	}
	
}
