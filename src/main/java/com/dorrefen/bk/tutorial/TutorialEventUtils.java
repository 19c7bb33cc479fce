/*
 * Builds the ordered lists of tutorial steps that guide a player through each stage of the
 * onboarding flow: an opening question, general information, starting, halving and completing
 * production, warehouse, mission, research and recruitment work, an attack, renaming the castle,
 * registration and closing. Every public method is static and independent, and each call makes a
 * new list and new Bundles. Event-driven methods read the TrackingEvent through EventUtils to get
 * the building, mission, knowledge or unit involved, and read the session from the activity. Each
 * step is configured through a TutorialEventStepBuilder with its text, dialog position,
 * highlighted view, and the controller, tab and Bundle it requires. The "success" variants run
 * after a stage is done: they show the reward list and then a final step marked for
 * acknowledgement.
 */
package com.dorrefen.bk.tutorial;

import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.event.TrackingEvent;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.BuildingUpgrade;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.Transits;
import com.dorrefen.bk.model.habitat.UnitOrder;
import com.dorrefen.bk.tutorial.TutorialEventStep.TutorialEventStepBuilder;
import com.dorrefen.bk.ui.castle.controller.BuildingDetailsController;
import com.dorrefen.bk.ui.castle.controller.HabitatAndCanvasController;
import com.dorrefen.bk.ui.castle.section.BuildingBasicInformationSection;
import com.dorrefen.bk.ui.castle.section.BuildingListSection;
import com.dorrefen.bk.ui.castle.section.BuildingUnitsSection;
import com.dorrefen.bk.ui.castle.section.BuildingUpgradeSection;
import com.dorrefen.bk.ui.castle.section.HabitatNameSection;
import com.dorrefen.bk.ui.castle.section.KnowledgesSection;
import com.dorrefen.bk.ui.castle.section.MissionBuildingSection;
import com.dorrefen.bk.ui.castle.section.RecruitSection;
import com.dorrefen.bk.ui.castle.section.RecruitmentOrderSection;
import com.dorrefen.bk.ui.castle.section.TransitSection;
import com.dorrefen.bk.ui.castle.section.UnitAndResourceSection;
import com.dorrefen.bk.ui.map.controller.MapController;
import com.dorrefen.bk.ui.map.section.MapCastleActionSection;
import com.dorrefen.bk.util.EventUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class contains the definitions for each tutorial step.
 * <p/>
 * You can edit the information for each tutorial step in this file.
 */
public class TutorialEventUtils {

	/**
	 * This method returns the tutorial steps for the start question.
	 * 
	 * @return The tutorial steps.
	 */
	public static List<TutorialEventStep> getStepsForQuestion() {
		// The list capacity matches the single step added below; the capacity only pre-sizes the
		// ArrayList and does not limit it.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				1);
		// Unlike the event-driven steps, this one sets both a next and a cancel button text,
		// placing the dialog at Gravity.BOTTOM over the habitat canvas controller on the habitat
		// tab.
		subStepList.add(new TutorialEventStepBuilder()
				.setDialogLocation(Gravity.BOTTOM)
				.setContentTextId(R.string.tutorial_start_1)
				.setNextButtonTextId(R.string.ok)
				.setCancelButtonTextId(R.string.cancel)
				.setRequiredTabController(R.id.bar_habitat_button)
				.setRequiredController(HabitatAndCanvasController.class)
				.build());
		return subStepList;
	}

	/**
	 * This method returns the tutorial steps that provide some general
	 * information.
	 * 
	 * @return The tutorial steps.
	 */
	public static List<TutorialEventStep> getStepsForInformation() {
		// Four steps are added below, although the list is pre-sized for five; the capacity is a
		// hint only and does not change the result.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				5);

		// One builder is shared by all four steps, and each build() call is made on that same
		// instance. Later steps set only the text, position, highlight and arrow, and they never
		// call the controller, tab or Bundle setters again, so those setters are applied only on
		// the first step.
		TutorialEventStepBuilder builder = new TutorialEventStepBuilder();

		// The "preferredView" value 1 goes into the Bundle handed to HabitatAndCanvasController as
		// the first step's requirement. Other methods in this class put either 1 or 2 under this
		// key before they require the same controller.
		Bundle turnBackBundle = new Bundle();
		turnBackBundle.putInt("preferredView", 1);

		subStepList
				.add(builder
						.setContentTextId(R.string.tutorial_generalinformation_1)
						.setDialogLocation(Gravity.BOTTOM)
						.setRequiredBundleForController(turnBackBundle)
						.setRequiredController(HabitatAndCanvasController.class)
						.setRequiredTabController(R.id.bar_habitat_button)
						.build());

		// The title bar is highlighted twice in a row, first with the dialog below it and an
		// arrow, then with the dialog at the top and the arrow turned off.
		subStepList
				.add(builder
						.setContentTextId(R.string.tutorial_generalinformation_2)
						.setDialogLocation(Gravity.BOTTOM)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(R.id.title_bar))
						.setArrowShown(true).build());

		// setArrowShown(false) is called explicitly here because the previous step on this shared
		// builder turned the arrow on.
		subStepList
				.add(builder
						.setContentTextId(R.string.tutorial_generalinformation_3)
						.setDialogLocation(Gravity.TOP)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(R.id.title_bar))
						.setArrowShown(false).build());

		// The last informational step highlights the tab bar. It makes no arrow call, so the arrow
		// flag is whatever the shared builder was last given.
		subStepList
				.add(builder
						.setContentTextId(R.string.tutorial_generalinformation_4)
						.setDialogLocation(Gravity.BOTTOM).setHighlightDefinition(new ViewToHighlightDefinition(R.id.tabs))
						.build());

		return subStepList;
	}

	/**
	 * This method returns the tutorial steps for starting an production
	 * facility upgrade.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The activity.
	 * @return The tutorial steps.
	 */
	public static List<TutorialEventStep> getStepsForProductionFacilityStart(
			TrackingEvent trackingEvent, BkActivity activity) {
		// Three steps are built. The first is on the habitat canvas, where the player taps the
		// building taken from the event's condition. The other two are in that building's details
		// screen.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				3);

		// Controller and tab requirements are set once on the shared builder before any step is
		// built, so the first step picks them up without a per-step call. Step two later switches
		// the required controller to BuildingDetailsController.
		TutorialEventStepBuilder builder = new TutorialEventStepBuilder();
		builder.setRequiredController(HabitatAndCanvasController.class);
		builder.setRequiredTabController(R.id.bar_habitat_button);

		// The building comes from the tracking event's condition. Its baseIdentifier() picks the
		// highlighted view on the canvas, and its primaryKey fills the Bundle for the details
		// screen; nothing here checks it for null.
		Building building = EventUtils.getBuildingFromCondition(
				trackingEvent, activity);

		// The -1 passed for the next button text comes with a clickable highlighted view and an
		// arrow, and the step points at the building through its baseIdentifier().
		subStepList
				.add(builder
						.setContentTextId(R.string.tutorial_productionfacilitystart_1)
						.setNextButtonTextId(-1)
						.setDialogLocation(Gravity.TOP)
						.setHighlightedViewClickable(true)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(building
										.baseIdentifier())).setArrowShown(true)
						.build());
		// The building's primaryKey is stored under both "currentBuilding" and "buildingPk". The
		// same pair of keys is used wherever this class requires BuildingDetailsController. For
		// example, a building with primary key 12 gives {currentBuilding=12, buildingPk=12}.
		Bundle bundle = new Bundle();
		bundle.putInt("currentBuilding",
				building.primaryKey);
		bundle.putInt("buildingPk",
				building.primaryKey);
		// This step turns clickability and the arrow off and sets a real next button text. Those
		// values were switched on for the previous step on the same builder, so they are reset
		// here explicitly.
		subStepList
				.add(builder
						.setContentTextId(R.string.tutorial_productionfacilitystart_2)
						.setNextButtonTextId(R.string.next)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										BuildingBasicInformationSection.class,
										Integer.valueOf(9)))
						.setHighlightedViewClickable(false)
						.setRequiredController(BuildingDetailsController.class)
						.setRequiredBundleForController(bundle)
						.setArrowShown(false)
						.build());
		// The highlight uses the same BuildingBasicInformationSection entry as the previous step,
		// narrowed to the view with id right_action. Clickability and the arrow are switched back
		// on for it.
		subStepList
				.add(builder
						.setContentTextId(R.string.tutorial_productionfacilitystart_3)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										BuildingBasicInformationSection.class,
										Integer.valueOf(9),
										R.id.right_action)).setNextButtonTextId(-1)
						.setHighlightedViewClickable(true).setArrowShown(true)
						.build());

		return subStepList;
	}

	/**
	 * This method returns the tutorial steps for halfing an production
	 * facility.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The activity.
	 * @return The tutorial steps.
	 */
	public static List<TutorialEventStep> getStepsForProductionFacilityHalve(
			TrackingEvent trackingEvent, BkActivity activity) {
		// The single step built here goes straight to the building's details screen.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				1);

		Building building = EventUtils.getBuildingFromCondition(
				trackingEvent, activity);

		// The Bundle is built before the builder so that it can be attached together with the
		// required controller a few lines below.
		Bundle bundle = new Bundle();
		bundle.putInt("currentBuilding",
				building.primaryKey);
		bundle.putInt("buildingPk",
				building.primaryKey);

		TutorialEventStepBuilder builder = new TutorialEventStepBuilder();
		builder.setRequiredController(HabitatAndCanvasController.class);
		builder.setRequiredTabController(R.id.bar_habitat_button);
		// setRequiredController is called twice on this builder. The second call, with
		// BuildingDetailsController and the building Bundle, comes last; the earlier
		// HabitatAndCanvasController call is the same line used in the start method.
		builder.setRequiredController(BuildingDetailsController.class).setRequiredBundleForController(bundle);

		// setContinuesHandlingTicksAfterClick(true) is set on this step, as on the other halve and
		// complete steps in this class. The highlight key passed here differs from the one used by
		// the start steps.
		subStepList
				.add(builder
						.setContentTextId(R.string.tutorial_productionfacilityhalve)
						.setDialogLocation(Gravity.TOP)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										BuildingBasicInformationSection.class,
										Integer.valueOf(8),
										R.id.right_action))
						.setNextButtonTextId(-1).setHighlightedViewClickable(true).setContinuesHandlingTicksAfterClick(true)
						.setArrowShown(true)
						.build());

		return subStepList;
	}

	/**
	 * This method returns the tutorial steps for completing an production
	 * facility.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The activity.
	 * @return The tutorial steps.
	 */
	public static List<TutorialEventStep> getStepsForProductionFacilityComplete(
			TrackingEvent trackingEvent, BkActivity activity) {
		// The structure is the same as getStepsForProductionFacilityHalve, with different text. It
		// also makes no setArrowShown call on its freshly created builder.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				1);

		Building building = EventUtils.getBuildingFromCondition(
				trackingEvent, activity);

		Bundle bundle = new Bundle();
		bundle.putInt("currentBuilding",
				building.primaryKey);
		bundle.putInt("buildingPk",
				building.primaryKey);

		TutorialEventStepBuilder builder = new TutorialEventStepBuilder();
		builder.setRequiredController(HabitatAndCanvasController.class);
		builder.setRequiredTabController(R.id.bar_habitat_button);
		builder.setRequiredController(BuildingDetailsController.class)
				.setRequiredBundleForController(bundle);

		// The highlight definition is identical to the halve step: the same section class, the
		// same Integer key and the same right_action view.
		subStepList
				.add(builder
						.setContentTextId(
								R.string.tutorial_productionfacilitycomplete_1)
						.setDialogLocation(Gravity.TOP)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										BuildingBasicInformationSection.class,
										Integer.valueOf(8),
										R.id.right_action))
						.setNextButtonTextId(-1).setHighlightedViewClickable(true).setContinuesHandlingTicksAfterClick(true)
						.build());

		return subStepList;
	}

	/**
	 * This method returns the tutorial steps of the production facility
	 * complete tutorial that will be shown only if all steps before have been
	 * processed.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The activity.
	 * @return The tutorial steps.
	 */
	public static Collection<? extends TutorialEventStep> getSuccessStepsForProductionFacilityComplete(
			TrackingEvent trackingEvent, BkActivity activity) {

		// Two steps are built, each from its own new builder, so no setting carries over between
		// them. The first shows the reward, and the second leads the player back to the habitat
		// tab.
		List<TutorialEventStep> tutorialStepList = new ArrayList<TutorialEventStep>(
				2);

		// The Bundle below repeats the building keys, so both steps stay on the same building's
		// details screen while the reward is shown.
		Building building = EventUtils.getBuildingFromCondition(
				trackingEvent, activity);

		Bundle bundle = new Bundle();
		bundle.putInt("currentBuilding",
				building.primaryKey);
		bundle.putInt("buildingPk",
				building.primaryKey);

		// The rewards come from trackingEvent.getRewardListParsed, given the session model. The
		// cancel bubble is hidden, and setShouldAcknowledge(false) is passed so that only the last
		// step of the list asks for acknowledgement.
		tutorialStepList
				.add(new TutorialEventStepBuilder()
						.setContentTextId(R.string.received_reward)
						.setNextButtonTextId(R.string.ok)
						.setRequiredTabController(R.id.bar_habitat_button)
						.setRequiredBundleForController(bundle)
						.setRequiredController(BuildingDetailsController.class)
						.setRewardList(
								trackingEvent.getRewardListParsed(activity
										.context().session.model))
						.setShowsCancelBubble(false).setShouldAcknowledge(false).build());

		// This closing step sets setShouldAcknowledge(true). It highlights the habitat tab button
		// as a clickable target with an arrow, and it shows no next button text.
		tutorialStepList
				.add(new TutorialEventStepBuilder()
						.setContentTextId(
								R.string.tutorial_productionfacilitycomplete_2)
						.setDialogLocation(Gravity.TOP).setNextButtonTextId(-1)
						.setRequiredTabController(R.id.bar_habitat_button)
						.setRequiredBundleForController(bundle)
						.setRequiredController(BuildingDetailsController.class)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										R.id.bar_habitat_button))
						.setHighlightedViewClickable(true).setArrowShown(true)
						.setShowsCancelBubble(false).setShouldAcknowledge(true).build());

		return tutorialStepList;
	}

	//
	// Warehouse section
	// //////////////////////////////

	/**
	 * This method returns the tutorial steps for upgrading the warehouse.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The activity.
	 * @return The tutorial steps.
	 */
	public static List<TutorialEventStep> getStepsForWarehouseStart(
			TrackingEvent trackingEvent, BkActivity activity) {
		// The warehouse flow starts on the habitat canvas with "preferredView" 1. The second step
		// asks for "preferredView" 2 on the same controller, where a BuildingListSection row is
		// highlighted.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				2);
		TutorialEventStepBuilder builder = new TutorialEventStepBuilder();

		{
			// The braces only limit the scope of each Bundle variable. The first step highlights
			// the view with id button_left as a clickable target; the success steps for the
			// warehouse highlight the same id.
			Bundle turnBackBundle = new Bundle();
			turnBackBundle.putInt("preferredView", 1);
			subStepList
					.add(builder
							.setContentTextId(R.string.tutorial_warehousestart_1)
							.setDialogLocation(Gravity.BOTTOM)
							.setHighlightDefinition(
									new ViewToHighlightDefinition(
											R.id.button_left)).setArrowShown(true)
							.setHighlightedViewClickable(true)
							.setRequiredBundleForController(turnBackBundle)
							.setRequiredController(
									HabitatAndCanvasController.class)
							.setRequiredTabController(R.id.bar_habitat_button)
							.setNextButtonTextId(-1).build());
		}

		// The building is fetched after the first step is built, because only the second step's
		// highlight needs it, as the key for its BuildingListSection row.
		Building building = EventUtils.getBuildingFromCondition(
				trackingEvent, activity);
		{
			Bundle bundle = new Bundle();
			bundle.putInt("preferredView", 2);
			// Only the text, position, arrow, Bundle, highlight and clickability change here. The
			// controller, tab and -1 next text were set on the first step of this reused builder
			// and are not set again.
			subStepList
					.add(builder
							.setContentTextId(R.string.tutorial_warehousestart_2)
							.setDialogLocation(Gravity.TOP)
							.setArrowShown(true)
							.setRequiredBundleForController(bundle)
							.setHighlightDefinition(
									new ViewToHighlightDefinition(
											BuildingListSection.class, building,
											R.id.right_action))
							.setHighlightedViewClickable(true).build());
		}
		return subStepList;
	}

	/**
	 * This method returns the tutorial steps for halfing the warehouse.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The activity.
	 * @return The tutorial steps.
	 */
	public static List<TutorialEventStep> getStepsForWarehouseHalve(
			TrackingEvent trackingEvent, BkActivity activity) {
		// Finds the upgrade entry that belongs to the event's building, so that its row in
		// BuildingUpgradeSection can be highlighted.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				1);
		TutorialEventStepBuilder builder = new TutorialEventStepBuilder();

		// The habitat is the one currently selected in the session, not one derived from the
		// event.
		Building building = EventUtils.getBuildingFromCondition(
				trackingEvent, activity);
		Habitat currentHabitat = activity.context().session
				.getSelectedHabitat();
		BuildingUpgrade buildingUpgrade = null;
		// The loop does not break, so if several upgrades match, the last one in iteration order
		// is kept.
		for (BuildingUpgrade currentBuildingUpgrade : currentHabitat
				.getUpgrades()) {
			// The match rule is target id equals the building's primaryKey + 1. For example, a
			// building with primary key 40 matches an upgrade whose getBuildingTargetId() returns
			// 41.
			if (currentBuildingUpgrade.getBuildingTargetId() == building.primaryKey + 1) {
				buildingUpgrade = currentBuildingUpgrade;
			}
		}

		// When no upgrade matches, a session update is fired and a newly constructed
		// BuildingUpgrade is used, so the highlight definition below is still built with a
		// non-null object and the method still returns one step.
		if (buildingUpgrade == null) {
			activity.context().session.fireSessionUpdate();
			buildingUpgrade = new BuildingUpgrade();
		}

		Bundle bundle = new Bundle();
		bundle.putInt("preferredView", 2);
		// The Bundle is attached here and again inside the step chain below; both calls pass the
		// same object.
		builder.setRequiredController(HabitatAndCanvasController.class)
				.setRequiredBundleForController(bundle)
				.setRequiredTabController(R.id.bar_habitat_button);
		
		// The step takes ticks after the click and highlights the matched upgrade's right_action
		// view with an arrow, placing the dialog at the bottom.
		subStepList
				.add(builder
						.setContentTextId(R.string.tutorial_warehousehalve_1)
						.setDialogLocation(Gravity.BOTTOM)						
						.setArrowShown(true)
						.setRequiredBundleForController(bundle)						
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										BuildingUpgradeSection.class,
										buildingUpgrade, R.id.right_action))
						.setHighlightedViewClickable(true)
						.setNextButtonTextId(-1).setContinuesHandlingTicksAfterClick(true).build());
		return subStepList;
	}

	/**
	 * This method returns the tutorial steps for completing the warehouse.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The activity.
	 * @return The tutorial steps.
	 */
	public static List<TutorialEventStep> getStepsForWarehouseComplete(
			TrackingEvent trackingEvent, BkActivity activity) {
		// Uses the same upgrade lookup, primaryKey + 1 target rule and fallback as
		// getStepsForWarehouseHalve, so the two methods resolve the same row for the same session
		// state.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				1);
		TutorialEventStepBuilder builder = new TutorialEventStepBuilder();

		Building building = EventUtils.getBuildingFromCondition(
				trackingEvent, activity);
		Habitat currentHabitat = activity.context().session
				.getSelectedHabitat();
		// As in the halve method, the last matching upgrade wins. With no match, a session update
		// is fired and a new BuildingUpgrade is used.
		BuildingUpgrade buildingUpgrade = null;
		for (BuildingUpgrade currentBuildingUpgrade : currentHabitat
				.getUpgrades()) {
			if (currentBuildingUpgrade.getBuildingTargetId() == building.primaryKey + 1) {
				buildingUpgrade = currentBuildingUpgrade;
			}
		}

		if (buildingUpgrade == null) {
			activity.context().session.fireSessionUpdate();
			buildingUpgrade = new BuildingUpgrade();
		}

		Bundle bundle = new Bundle();
		bundle.putInt("preferredView", 2);
		// The controller requirements are the same as the halve step: the habitat canvas
		// controller with "preferredView" 2, on the habitat tab.
		builder.setRequiredBundleForController(bundle)
				.setRequiredController(HabitatAndCanvasController.class)
				.setRequiredTabController(R.id.bar_habitat_button);
		// The highlight uses the resolved buildingUpgrade with right_action, and ticks keep being
		// handled after the click.
		subStepList
				.add(builder
						.setContentTextId(R.string.tutorial_warehousecomplete_1)
						.setNextButtonTextId(-1)
						.setDialogLocation(Gravity.BOTTOM)						
						.setArrowShown(true)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										BuildingUpgradeSection.class,
										buildingUpgrade, R.id.right_action))
						.setHighlightedViewClickable(true).setContinuesHandlingTicksAfterClick(true).build());
		return subStepList;
	}

	/**
	 * This method returns the tutorial steps for the warehouse complete
	 * tutorial that will be shown only if all steps before have been processed.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The activity.
	 * @return The tutorial steps.
	 */
	public static List<TutorialEventStep> getSuccessStepsForWarehouseComplete(
			TrackingEvent trackingEvent, BkActivity activity) {
		// Neither step needs the building: both stay on the habitat canvas controller with
		// "preferredView" 2 rather than a details screen.
		List<TutorialEventStep> tutorialStepList = new ArrayList<TutorialEventStep>(
				2);

		Bundle bundle = new Bundle();
		bundle.putInt("preferredView", 2);

		// This is the reward step. setShouldAcknowledge(false) leaves acknowledgement to the
		// following step.
		tutorialStepList
				.add(new TutorialEventStepBuilder()
						.setContentTextId(R.string.received_reward)
						.setNextButtonTextId(R.string.ok)
						.setRequiredBundleForController(bundle)
						.setRequiredController(HabitatAndCanvasController.class)
						.setRequiredTabController(R.id.bar_habitat_button)
						.setRewardList(
								trackingEvent.getRewardListParsed(activity
										.context().session.model))
						.setShowsCancelBubble(false).setShouldAcknowledge(false).build());

		// The closing step highlights button_left, the same view the first warehouse start step
		// asked the player to tap, and it carries the acknowledgement.
		tutorialStepList
				.add(new TutorialEventStepBuilder()
						.setContentTextId(R.string.tutorial_warehousecomplete_2)
						.setDialogLocation(Gravity.TOP)
						.setNextButtonTextId(-1)
						.setRequiredBundleForController(bundle)
						.setRequiredController(HabitatAndCanvasController.class)
						.setRequiredTabController(R.id.bar_habitat_button)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										R.id.button_left))
						.setHighlightedViewClickable(true).setArrowShown(true)
						.setShowsCancelBubble(false).setShouldAcknowledge(true).build());

		return tutorialStepList;
	}

	//
	// Mission section
	// ///////////////////////////////

	/**
	 * This method returns the tutorial steps for a mission start.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The activity.
	 * @return The tutorial steps.
	 */
	public static List<TutorialEventStep> getStepsForMissionStart(
			TrackingEvent trackingEvent, BkActivity activity) {
		// Three steps: tap the building on the canvas, read the mission row in the details screen,
		// then tap that mission's action view.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				3);
		TutorialEventStepBuilder builder = new TutorialEventStepBuilder();

		Building building = EventUtils.getBuildingFromCondition(
				trackingEvent, activity);
		// The mission from the event's condition is the key for the MissionBuildingSection
		// highlights in steps two and three.
		Mission mission = EventUtils.getMissionFromCondition(trackingEvent,
				activity);

		{
			Bundle bundle = new Bundle();
			bundle.putInt("preferredView", 1);
			// A Bundle with "preferredView" 1 is attached here, together with the canvas
			// controller and the habitat tab.
			subStepList
					.add(builder
							.setContentTextId(R.string.tutorial_missionstart_1)
							.setNextButtonTextId(-1)
							.setDialogLocation(Gravity.BOTTOM)
							.setHighlightedViewClickable(true)
							.setHighlightDefinition(
									new ViewToHighlightDefinition(building
											.baseIdentifier()))
							.setArrowShown(true)
							.setRequiredBundleForController(bundle)
							.setRequiredController(
									HabitatAndCanvasController.class)
							.setRequiredTabController(R.id.bar_habitat_button)
							.build());
		}

		{
			Bundle bundle = new Bundle();
			bundle.putInt("currentBuilding",
					building.primaryKey);
			bundle.putInt("buildingPk",
					building.primaryKey);
			// The controller switches to BuildingDetailsController with the building keys. A real
			// next button text is set here, and clickability and the arrow are turned off for this
			// informational step.
			subStepList
					.add(builder
							.setContentTextId(R.string.tutorial_missionstart_2)
							.setNextButtonTextId(R.string.next)
							.setDialogLocation(Gravity.TOP)
							.setHighlightDefinition(
									new ViewToHighlightDefinition(
											MissionBuildingSection.class,
											mission))
							.setHighlightedViewClickable(false)
							.setRequiredController(
									BuildingDetailsController.class)
							.setRequiredBundleForController(bundle)
							.setArrowShown(false)
							.build());
		}

		// Only the text, button, position, highlight, clickability and arrow change here. The
		// details controller and Bundle come from the previous step on this reused builder.
		subStepList
				.add(builder
						.setContentTextId(R.string.tutorial_missionstart_3)
						.setNextButtonTextId(-1)
						.setDialogLocation(Gravity.TOP)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										MissionBuildingSection.class, mission,
										R.id.right_action))
						.setHighlightedViewClickable(true).setArrowShown(true)
						.build());
		return subStepList;
	}

	/**
	 * Returns the tutorial steps for halfing the mission.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The activity.
	 * @return The tutorial steps.
	 */
	public static List<TutorialEventStep> getStepsForMissionHalve(
			TrackingEvent trackingEvent, BkActivity activity) {
		// One step on the building's details screen. Unlike the start method, it highlights a
		// MissionBuildingSection entry keyed by Integer.valueOf(3) rather than by the Mission
		// object.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				1);
		TutorialEventStepBuilder builder = new TutorialEventStepBuilder();

		Building building = EventUtils.getBuildingFromCondition(
				trackingEvent, activity);

		Bundle bundle = new Bundle();
		bundle.putInt("currentBuilding",
				building.primaryKey);
		bundle.putInt("buildingPk",
				building.primaryKey);

		// The step sets its own controller, Bundle and tab, and it keeps handling ticks after the
		// highlighted right_action view is clicked.
		subStepList
				.add(builder
						.setContentTextId(R.string.tutorial_missionhalve_1)
						.setNextButtonTextId(-1)
						.setDialogLocation(Gravity.TOP)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										MissionBuildingSection.class, Integer.valueOf(3),
										R.id.right_action))
						.setHighlightedViewClickable(true).setArrowShown(true)
						.setRequiredBundleForController(bundle)
						.setRequiredController(BuildingDetailsController.class)
						.setRequiredTabController(R.id.bar_habitat_button).setContinuesHandlingTicksAfterClick(true)
						.build());
		return subStepList;
	}

	/**
	 * This method returns the tutorial steps for the mission complete tutorial
	 * that will be shown only if all steps before have been processed.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The activity.
	 * @return The tutorial steps.
	 */
	public static List<TutorialEventStep> getSuccessStepsForMissionHalve(
			TrackingEvent trackingEvent, BkActivity activity) {
		// A reward step, then a step that leads back to the habitat tab, both on the building's
		// details screen. Each step uses its own new builder.
		List<TutorialEventStep> tutorialStepList = new ArrayList<TutorialEventStep>(
				2);
		Building building = EventUtils.getBuildingFromCondition(
				trackingEvent, activity);
		Bundle bundle = new Bundle();
		bundle.putInt("currentBuilding",
				building.primaryKey);
		bundle.putInt("buildingPk",
				building.primaryKey);

		// The reward list is parsed from the tracking event with the session model, and
		// acknowledgement is deferred to the next step.
		tutorialStepList
				.add(new TutorialEventStepBuilder()
						.setContentTextId(R.string.received_reward)
						.setNextButtonTextId(R.string.ok)
						.setRequiredBundleForController(bundle)
						.setRequiredController(BuildingDetailsController.class)
						.setRequiredTabController(R.id.bar_habitat_button)
						.setRewardList(
								trackingEvent.getRewardListParsed(activity
										.context().session.model))
						.setShowsCancelBubble(false).setShouldAcknowledge(false).build());

		// The final step highlights the habitat tab button and is the only step in this list that
		// sets setShouldAcknowledge(true).
		tutorialStepList
				.add(new TutorialEventStepBuilder()
						.setContentTextId(R.string.tutorial_missionhalve_2)
						.setDialogLocation(Gravity.TOP)
						.setNextButtonTextId(-1)
						.setRequiredBundleForController(bundle)
						.setRequiredController(BuildingDetailsController.class)
						.setRequiredTabController(R.id.bar_habitat_button)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										R.id.bar_habitat_button))
						.setHighlightedViewClickable(true).setArrowShown(true)
						.setShowsCancelBubble(false).setShouldAcknowledge(true).build());

		return tutorialStepList;
	}

	/**
	 * Returns the tutorial steps for a research start.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The BkActivity
	 * @return The list with tutorial steps
	 */
	public static Collection<? extends TutorialEventStep> getStepsForResearchStart(
			TrackingEvent trackingEvent, BkActivity activity) {
		// Two steps: tap the building on the canvas, then tap the knowledge's right_action view in
		// the details screen.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				2);
		TutorialEventStepBuilder builder = new TutorialEventStepBuilder();

		Building building = EventUtils.getBuildingFromCondition(
				trackingEvent, activity);

		{
			Bundle bundle = new Bundle();
			bundle.putInt("preferredView", 1);
			// This step names the canvas controller and tab but attaches no Bundle. It makes no
			// setRequiredBundleForController call, and the "preferredView" Bundle built just above
			// is not passed to the builder.
			subStepList
					.add(builder
							.setContentTextId(R.string.tutorial_researchstart_1)
							.setNextButtonTextId(-1)
							.setDialogLocation(Gravity.BOTTOM)
							.setHighlightedViewClickable(true)
							.setHighlightDefinition(
									new ViewToHighlightDefinition(building
											.baseIdentifier()))
							.setArrowShown(true)
							.setRequiredController(
									HabitatAndCanvasController.class)
							.setRequiredTabController(R.id.bar_habitat_button)
							.build());
		}

		{
			Bundle bundle = new Bundle();
			bundle.putInt("currentBuilding",
					building.primaryKey);
			bundle.putInt("buildingPk",
					building.primaryKey);
			// The knowledge from the event's condition is the key for the KnowledgesSection row
			// that is highlighted.
			Knowledge knowledge = EventUtils.getKnowledgeFromCondition(
					trackingEvent, activity);
			subStepList
					.add(builder
							.setContentTextId(R.string.tutorial_researchstart_2)
							.setNextButtonTextId(-1)
							.setDialogLocation(Gravity.TOP)
							.setHighlightDefinition(
									new ViewToHighlightDefinition(
											KnowledgesSection.class, knowledge,
											R.id.right_action))
							.setHighlightedViewClickable(true)
							.setRequiredBundleForController(bundle)
							.setRequiredController(
									BuildingDetailsController.class)
							.setArrowShown(true).build());
		}

		return subStepList;
	}

	/**
	 * Returns the tutorial steps for halfing an research.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The BkActivity
	 * @return The list with tutorial steps.
	 */
	public static Collection<? extends TutorialEventStep> getStepsForResearchHalve(
			TrackingEvent trackingEvent, BkActivity activity) {
		// One step that highlights the knowledge row's right_action view in the building details
		// screen and keeps handling ticks after the click.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				1);
		TutorialEventStepBuilder builder = new TutorialEventStepBuilder();

		Building building = EventUtils.getBuildingFromCondition(
				trackingEvent, activity);

		// halve knowledge
		Knowledge knowledge = EventUtils.getKnowledgeFromCondition(trackingEvent,
				activity);
		Bundle bundle = new Bundle();
		bundle.putInt("currentBuilding",
				building.primaryKey);
		bundle.putInt("buildingPk",
				building.primaryKey);
		// The controller and Bundle are set here, but not the tab requirement, since the chain
		// below has no setRequiredTabController call.
		subStepList
				.add(builder
						.setContentTextId(R.string.tutorial_researchhalve_1)
						.setNextButtonTextId(-1)
						.setDialogLocation(Gravity.TOP)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										KnowledgesSection.class, knowledge,
										R.id.right_action))
						.setHighlightedViewClickable(true)
						.setRequiredBundleForController(bundle)
						.setRequiredController(BuildingDetailsController.class)
						.setArrowShown(true).setContinuesHandlingTicksAfterClick(true)
						.build());

		return subStepList;
	}

	/**
	 * Returns the tutorial steps for completing a research.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The BkActivity
	 * @return The list with tutorial steps.
	 */
	public static Collection<? extends TutorialEventStep> getStepsForResearchComplete(
			TrackingEvent trackingEvent, BkActivity activity) {
		// Built the same way as getStepsForResearchHalve: the same KnowledgesSection highlight and
		// controller, with different text.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				1);
		TutorialEventStepBuilder builder = new TutorialEventStepBuilder();

		Building building = EventUtils.getBuildingFromCondition(
				trackingEvent, activity);

		Knowledge knowledge = EventUtils.getKnowledgeFromCondition(trackingEvent,
				activity);
		Bundle bundle = new Bundle();
		bundle.putInt("currentBuilding",
				building.primaryKey);
		bundle.putInt("buildingPk",
				building.primaryKey);

		// As in the halve step, setRequiredTabController is not called on this builder.
		subStepList
				.add(builder
						.setContentTextId(R.string.tutorial_researchcomplete_1)
						.setNextButtonTextId(-1)
						.setDialogLocation(Gravity.TOP)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										KnowledgesSection.class, knowledge,
										R.id.right_action))
						.setHighlightedViewClickable(true)
						.setRequiredBundleForController(bundle)
						.setRequiredController(BuildingDetailsController.class)
						.setArrowShown(true).setContinuesHandlingTicksAfterClick(true)
						.build());

		return subStepList;
	}

	/**
	 * This method returns the tutorial steps for the research complete tutorial
	 * that will be shown only if all steps before have been processed.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The BkActivity
	 * @return The tutorial steps.
	 */
	public static Collection<? extends TutorialEventStep> getSuccessStepsForResearchComplete(
			TrackingEvent trackingEvent, BkActivity activity) {

		// A reward step followed by a step pointing at the habitat tab, both on the building's
		// details screen with the building keys.
		List<TutorialEventStep> tutorialStepList = new ArrayList<TutorialEventStep>(
				2);
		Building building = EventUtils.getBuildingFromCondition(
				trackingEvent, activity);
		Bundle bundle = new Bundle();
		bundle.putInt("currentBuilding",
				building.primaryKey);
		bundle.putInt("buildingPk",
				building.primaryKey);

		tutorialStepList
				.add(new TutorialEventStepBuilder()
						.setContentTextId(R.string.received_reward)
						.setNextButtonTextId(R.string.ok)
						.setRequiredBundleForController(bundle)
						.setRequiredController(BuildingDetailsController.class)
						.setRequiredTabController(R.id.bar_habitat_button)
						.setRewardList(
								trackingEvent.getRewardListParsed(activity
										.context().session.model))						
						.setShouldAcknowledge(false).setShowsCancelBubble(false).build());

		// The closing research step carries the acknowledgement. It highlights the habitat tab
		// button as a clickable target with an arrow.
		tutorialStepList
				.add(new TutorialEventStepBuilder()
						.setContentTextId(
								R.string.tutorial_researchcomplete_2)
						.setDialogLocation(Gravity.TOP).setNextButtonTextId(-1)
						.setRequiredBundleForController(bundle)
						.setRequiredController(BuildingDetailsController.class)
						.setRequiredTabController(R.id.bar_habitat_button)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										R.id.bar_habitat_button))
						.setHighlightedViewClickable(true).setArrowShown(true)
						.setShouldAcknowledge(true).setShowsCancelBubble(false).build());

		return tutorialStepList;
	}

	/**
	 * Returns the tutorial steps for a recruitment start.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The BkActivity
	 * @return The list with tutorial steps
	 */
	public static Collection<? extends TutorialEventStep> getStepsForRecruitmentStart(
			TrackingEvent trackingEvent, BkActivity activity) {
		// Four steps: tap the building on the canvas, tap the unit's action in the details screen,
		// then two steps inside the recruit section for that unit.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				4);
		TutorialEventStepBuilder builder = new TutorialEventStepBuilder();

		Building building = EventUtils.getBuildingFromCondition(
				trackingEvent, activity);
		// get wanted unit
		Unit unit = EventUtils.getUnitFromCondition(trackingEvent, activity);

		Bundle bundle;

		// activate list view
		bundle = new Bundle();
		bundle.putInt("preferredView", 1);
		// The Bundle created just above is not attached to this step, which names only the canvas
		// controller and the habitat tab.
		subStepList
				.add(builder
						.setContentTextId(R.string.tutorial_recruitmentstart_1)
						.setNextButtonTextId(-1)
						.setDialogLocation(Gravity.BOTTOM)
						.setHighlightedViewClickable(true)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(building
										.baseIdentifier()))
						.setArrowShown(true)
						.setRequiredController(
								HabitatAndCanvasController.class)
						.setRequiredTabController(R.id.bar_habitat_button)
						.build());

		// highlight the unit in the building details
		bundle = new Bundle();
		bundle.putInt("currentBuilding",
				building.primaryKey);
		bundle.putInt("buildingPk",
				building.primaryKey);
		// The details step highlights the unit's row in BuildingUnitsSection through its
		// right_action view, and sets controller, Bundle and tab itself.
		subStepList
				.add(builder
						.setContentTextId(R.string.tutorial_recruitmentstart_2)
						.setNextButtonTextId(-1)
						.setDialogLocation(Gravity.TOP)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										BuildingUnitsSection.class, unit, R.id.right_action))
						.setHighlightedViewClickable(true).setArrowShown(true)
						.setRequiredBundleForController(bundle).setRequiredController(BuildingDetailsController.class).setRequiredTabController(R.id.bar_habitat_button)
						.build());

		// Two highlight definitions make up this step. The highlight is first cleared, then set to
		// the unit's right_button_bottom view in RecruitSection, and a second entry keyed by
		// Pair(unit, 1) is added. It needs no controller call because the shared builder was last
		// given BuildingDetailsController.
		subStepList
				.add(builder
						.setContentTextId(R.string.tutorial_recruitmentstart_3)
						.setNextButtonTextId(-1)
						.setDialogLocation(Gravity.TOP)
						.setHighlightDefinition(null)
						.setHighlightedViewClickable(true)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										RecruitSection.class, unit, R.id.right_button_bottom)).addHighlightDefinition(new ViewToHighlightDefinition(RecruitSection.class, new Pair<Unit, Integer>(unit, 1)))
						.setArrowShown(true)
						.build());

		// setHighlightDefinition is called again here, this time for the unit's center_button. No
		// clickability, arrow or addHighlightDefinition call is made for this step.
		subStepList
				.add(builder
						.setContentTextId(R.string.tutorial_recruitmentstart_4)
						.setNextButtonTextId(-1)
						.setDialogLocation(Gravity.TOP)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										RecruitSection.class, unit, R.id.center_button))
						.build());

		return subStepList;
	}
	
	
	/**
	 * Returns the tutorial steps for halfing an recruitment.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The BkActivity
	 * @return The list with tutorial steps
	 */
	public static Collection<? extends TutorialEventStep> getStepsForRecruitmentHalve(
			TrackingEvent trackingEvent, BkActivity activity) {
		// One step that highlights the unit's pending order in RecruitmentOrderSection.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				1);
		TutorialEventStepBuilder builder = new TutorialEventStepBuilder();

		Building building = EventUtils.getBuildingFromCondition(
				trackingEvent, activity);
		// get wanted unit
		Unit unit = EventUtils.getUnitFromCondition(trackingEvent, activity);

		Habitat currentHabitat = activity.context().session
				.getSelectedHabitat();
		// The order is looked up in the selected habitat's unit orders by the unit from the event.
		// The result is passed to the highlight definition without a null check.
		UnitOrder unitOrder = currentHabitat.getUnitOrders().findOrderByUnit(unit);

		Bundle bundle = new Bundle();
		bundle.putInt("currentBuilding",
				building.primaryKey);
		bundle.putInt("buildingPk",
				building.primaryKey);
		// The step keeps handling ticks after the order's right_action view is clicked, on the
		// details screen for the event's building.
		subStepList
				.add(builder
						.setContentTextId(R.string.tutorial_recruitmenthalve_1)
						.setNextButtonTextId(-1).setDialogLocation(Gravity.TOP)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										RecruitmentOrderSection.class,
										unitOrder, R.id.right_action))
						.setHighlightedViewClickable(true).setArrowShown(true)
						.setRequiredBundleForController(bundle)
						.setRequiredController(BuildingDetailsController.class)
						.setRequiredTabController(R.id.bar_habitat_button).setContinuesHandlingTicksAfterClick(true)
						.build());

		return subStepList;
	}
	

	/**
	 * Returns the tutorial steps for completing a recruitment.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The BkActivity
	 * @return The list with tutorial steps.
	 */
	public static Collection<? extends TutorialEventStep> getStepsForRecruitmentComplete(
			TrackingEvent trackingEvent, BkActivity activity) {
		// Same lookup and highlight as getStepsForRecruitmentHalve: the unit from the event, its
		// order in the selected habitat, and the order's right_action view.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				1);
		TutorialEventStepBuilder builder = new TutorialEventStepBuilder();

		Building building = EventUtils.getBuildingFromCondition(
				trackingEvent, activity);
		// get wanted unit
		Unit unit = EventUtils.getUnitFromCondition(trackingEvent, activity);

		Habitat currentHabitat = activity.context().session
				.getSelectedHabitat();
		UnitOrder unitOrder = currentHabitat.getUnitOrders().findOrderByUnit(unit);

		Bundle bundle = new Bundle();
		bundle.putInt("currentBuilding",
				building.primaryKey);
		bundle.putInt("buildingPk",
				building.primaryKey);
		// Only the content text differs from the halve step. The controller, Bundle, tab,
		// highlight and tick handling are the same.
		subStepList
				.add(builder
						.setContentTextId(R.string.tutorial_recruitmentcomplete_1)
						.setNextButtonTextId(-1).setDialogLocation(Gravity.TOP)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										RecruitmentOrderSection.class,
										unitOrder, R.id.right_action))
						.setHighlightedViewClickable(true).setArrowShown(true)
						.setRequiredBundleForController(bundle)
						.setRequiredController(BuildingDetailsController.class)
						.setRequiredTabController(R.id.bar_habitat_button).setContinuesHandlingTicksAfterClick(true)
						.build());
		
		return subStepList;
	}
	
	
	/**
	 * This method returns the tutorial steps for the recruitment complete tutorial
	 * that will be shown only if all steps before have been processed.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The BkActivity
	 * @return The tutorial steps.
	 */
	public static Collection<? extends TutorialEventStep> getSuccessStepsForRecruitmentComplete(
			TrackingEvent trackingEvent, BkActivity activity) {
		// A reward step and a closing step, both on the building's details screen. The closing
		// step points at the map tab, which the attack start steps require.
		List<TutorialEventStep> tutorialStepList = new ArrayList<TutorialEventStep>(
				2);

		Building building = EventUtils.getBuildingFromCondition(
				trackingEvent, activity);

		Bundle bundle = new Bundle();
		bundle.putInt("currentBuilding",
				building.primaryKey);
		bundle.putInt("buildingPk",
				building.primaryKey);

		tutorialStepList
				.add(new TutorialEventStepBuilder()
						.setContentTextId(R.string.received_reward)
						.setNextButtonTextId(R.string.ok)
						.setRequiredBundleForController(bundle)
						.setRequiredController(BuildingDetailsController.class)
						.setRequiredTabController(R.id.bar_habitat_button)
						.setRewardList(
								trackingEvent.getRewardListParsed(activity
										.context().session.model))
						.setShouldAcknowledge(false).setShowsCancelBubble(false).build());

		// Unlike the other success lists, the final step highlights bar_map_button.
		// getStepsForAttackStart requires MapController on that tab.
		tutorialStepList
				.add(new TutorialEventStepBuilder()
						.setContentTextId(R.string.tutorial_recruitmentcomplete_2)
						.setDialogLocation(Gravity.TOP)
						.setNextButtonTextId(-1)
						.setRequiredBundleForController(bundle)
						.setRequiredController(BuildingDetailsController.class)
						.setRequiredTabController(R.id.bar_habitat_button)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										R.id.bar_map_button))
						.setHighlightedViewClickable(true).setArrowShown(true)
						.setShouldAcknowledge(true).setShowsCancelBubble(false).build());

		return tutorialStepList;
	}
	

	/**
	 * This method returns the tutorial steps for the attack start.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The BkActivity
	 * @return The tutorial steps.
	 */
	public static Collection<? extends TutorialEventStep> getStepsForAttackStart(
			TrackingEvent trackingEvent, BkActivity activity) {

		// Pre-sized for the largest result of seven steps: one map step, plus six more when the
		// event is not skipped. When it is skipped, only the map step is returned.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				7);
		TutorialEventStepBuilder builder = new TutorialEventStepBuilder();

		// The required unit list comes from the event's condition. It may be null, which the skip
		// test below handles before any get() call.
		List<Unit> requiredUnitList = EventUtils.getUnitListFromCondition(trackingEvent, activity);
		
		// skip the event when at least three units are not required or the habitat lacks units
		boolean shouldSkipEvent = requiredUnitList == null || requiredUnitList.size() < 3;

		// The habitat check runs only when the list check passed. For example, a list of two units
		// sets shouldSkipEvent from the size test alone, and habitatHasEnoughUnits is never
		// called.
		if (!shouldSkipEvent) {
			shouldSkipEvent = !EventUtils.habitatHasEnoughUnits(trackingEvent,
					activity.context().session.getSelectedHabitat(),
					activity.context().session.model);			
		}

		// show map
		subStepList.add(builder
				.setContentTextId(R.string.tutorial_attackstart_1)
				.setNextButtonTextId(R.string.next)
				.setDialogLocation(Gravity.BOTTOM)
				.setHighlightDefinition(
						new ViewToHighlightDefinition(R.id.view_frame))
				.setRequiredController(MapController.class)
				.setRequiredTabController(R.id.bar_map_button)
				.setShouldSkipBecauseNoNearbyFreeCastleWasFound(true)
				.setShouldAcknowledge(shouldSkipEvent).build());

		// Every step in this block reads requiredUnitList. Entering only when shouldSkipEvent is
		// false guarantees that the list is non-null and holds at least three entries, so get(0)
		// and get(2) below are in range.
		if (!shouldSkipEvent) {
			// click free castle
			subStepList
					.add(builder
							.setContentTextId(R.string.tutorial_attackstart_2)
							.setNextButtonTextId(-1)
							.setDialogLocation(Gravity.BOTTOM)
							.setArrowShown(true)
							.setHighlightDefinition(
									new ViewToHighlightDefinition(
											ViewToHighlightDefinition.CastleType.FREE_HABITAT))
							.setHighlightedViewClickable(true)
							.setShouldSkipBecauseNoNearbyFreeCastleWasFound(true)
							.build());

			// click attack button
			subStepList
					.add(builder
							.setContentTextId(R.string.tutorial_attackstart_3)
							.setNextButtonTextId(-1)
							.setDialogLocation(Gravity.TOP)
							.setRequiredController(null)
							.setHighlightDefinition(
									new ViewToHighlightDefinition(
											MapCastleActionSection.class, 2))
							.setHighlightedViewClickable(true)
							.setArrowShown(true)
							.setShouldSkipBecauseNoNearbyFreeCastleWasFound(false)
							.build());

			// first required unit
			TutorialEventStepBuilder newBuilder = new TutorialEventStepBuilder();
			// A fresh builder is created here. The map tab requirement, skip flag and other values
			// set on the shared builder by the first three steps are not applied to the unit
			// steps. The first unit's right_button in UnitAndResourceSection is highlighted.
			Unit requiredUnit = requiredUnitList.get(0);

			subStepList
					.add(newBuilder
							.setContentTextId(R.string.tutorial_attackstart_4)
							.setNextButtonTextId(-1)
							.setDialogLocation(Gravity.TOP)
							.setHighlightDefinition(
									new ViewToHighlightDefinition(
											UnitAndResourceSection.class,
											requiredUnit, R.id.right_button))
									.setHighlightedViewClickable(true)
							.setArrowShown(true)
							.build());

			// The fifth step is built from the same newBuilder with only new text. It makes no
			// setHighlightDefinition call, so the first unit's definition is still the one last
			// given to this builder.
			subStepList.add(newBuilder
					.setContentTextId(R.string.tutorial_attackstart_5).build());

			// third required unit
			newBuilder = new TutorialEventStepBuilder();
			// The third unit in the list, at index 2, is highlighted next. The unit at index 1
			// gets no step of its own in this method.
			requiredUnit = requiredUnitList.get(2);
			subStepList
					.add(newBuilder
							.setContentTextId(R.string.tutorial_attackstart_6)
							.setNextButtonTextId(-1)
							.setDialogLocation(Gravity.TOP)
							.setHighlightDefinition(
									new ViewToHighlightDefinition(
											UnitAndResourceSection.class,
											requiredUnit, R.id.right_button))
											.setHighlightedViewClickable(true)
							.setArrowShown(true)
							.build());

			// The last step is built with a new builder and highlights a UnitAndResourceSection
			// entry keyed by 25. It keeps handling ticks after that entry is clicked.
			newBuilder = new TutorialEventStepBuilder();
			subStepList
					.add(newBuilder
							.setContentTextId(R.string.tutorial_attackstart_7)
							.setNextButtonTextId(-1)
							.setDialogLocation(Gravity.TOP)
							.setHighlightDefinition(
									new ViewToHighlightDefinition(
											UnitAndResourceSection.class, 25))
									.setHighlightedViewClickable(true)
							.setArrowShown(true).setContinuesHandlingTicksAfterClick(true)
							.build());
		}
		// When shouldSkipEvent is true, the list holds only the map step, and that step was built
		// with setShouldAcknowledge(true).
		return subStepList;
	}

	/**
	 * This method returns the tutorial steps for the attack start that will be
	 * shown only if all steps before have been processed.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The BkActivity
	 * @return The tutorial steps.
	 */
	public static List<TutorialEventStep> getSuccessStepsForAttackStart(
			TrackingEvent trackingEvent, BkActivity activity) {

		// A reward step and a closing step, both tied only to the map tab, with no controller or
		// Bundle requirement.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				2);

		// The reward step passes setShouldAcknowledge(false), so acknowledgement waits for the
		// next step.
		subStepList
				.add(new TutorialEventStepBuilder()
						.setContentTextId(R.string.received_reward)
						.setNextButtonTextId(R.string.ok)
						.setRequiredTabController(R.id.bar_map_button)
						.setRewardList(
								trackingEvent.getRewardListParsed(activity
										.context().session.model))
						.setShouldAcknowledge(false).setShowsCancelBubble(false).build());
		// The closing step highlights the map tab button as a clickable target with an arrow, and
		// it acknowledges the event.
		subStepList
				.add(new TutorialEventStepBuilder()
						.setContentTextId(R.string.tutorial_attackstart_8)
						.setDialogLocation(Gravity.TOP).setNextButtonTextId(-1)
						.setRequiredTabController(R.id.bar_map_button)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										R.id.bar_map_button))
						.setHighlightedViewClickable(true)
						.setShouldAcknowledge(true).setShowsCancelBubble(false).setArrowShown(true).build());

		return subStepList;
	}

	/**
	 * This method returns the tutorial steps for an complete attack. If there
	 * is still an attacking habitat it will be shown as step otherwise it will
	 * be skipped.
	 * 
	 * @param activity
	 *            The BkActivity
	 * @return The tutorial steps.
	 */
	public static Collection<? extends TutorialEventStep> getStepsForAttackComplete(
			BkActivity activity) {
		// Takes no tracking event: the result depends only on the selected habitat's transits. It
		// returns one step, or two when an attack transit is found.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(2);
		PublicHabitat attackingHabitat = null;
		Transits transitList = activity.context().session.getSelectedHabitat()
				.getTransits(activity.context());
		// Checks the transits in order and stops at the first one whose type is RETURN_ATTACKER or
		// ATTACKER. Transits of other types are passed over.
		for (Transit currentTransit : transitList) {
			if (currentTransit.getType() == Transit.RETURN_ATTACKER) {
				attackingHabitat = currentTransit.getSource();
				break;
			} else if (currentTransit.getType() == Transit.ATTACKER) {
				attackingHabitat = currentTransit.getDestination();
				break;
			}
		}

		// The habitat found above is used only for this null test. The step itself highlights
		// ATTACKING_HABITAT by castle type rather than by that habitat's object.
		if (attackingHabitat != null) {
			subStepList
					.add(new TutorialEventStepBuilder()
							.setContentTextId(R.string.tutorial_attackstart_9)
							.setDialogLocation(Gravity.TOP)
							.setNextButtonTextId(-1)
							.setRequiredTabController(R.id.bar_map_button)
							.setHighlightDefinition(
									new ViewToHighlightDefinition(
											ViewToHighlightDefinition.CastleType.ATTACKING_HABITAT))
							.setShouldSkipBecauseNoNearbyFreeCastleWasFound(
									true).setArrowShown(true)
							.setHighlightedViewClickable(true).build());
		}

		// This step is always added. It highlights the habitat tab button and adds a
		// TransitSection entry built with 0 and true, and it carries the acknowledgement.
		subStepList
				.add(new TutorialEventStepBuilder()
						.setContentTextId(R.string.tutorial_attackstart_10)
						.setDialogLocation(Gravity.TOP)
						.setNextButtonTextId(-1)
						.setRequiredTabController(R.id.bar_map_button)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										R.id.bar_habitat_button))
						.addHighlightDefinition(
								new ViewToHighlightDefinition(
										TransitSection.class, 0, true))
						.setHighlightedViewClickable(true)
						.setShouldAcknowledge(true).setArrowShown(true).build());
		

		// The list ends with the closing step in both cases, with the attacking-habitat step
		// before it only when a matching transit was found.
		return subStepList;
	}

	/**
	 * This method returns the tutorial steps for town renaming.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The BkActivity
	 * @return The tutorial steps.
	 */
	public static Collection<? extends TutorialEventStep> getStepsForHabitatRename(
			TrackingEvent trackingEvent, BkActivity activity) {
		// Three steps on one shared builder: tap the building on the canvas, tap the name entry in
		// HabitatNameSection, then a step that explains renaming.
		List<TutorialEventStep> tutorialStepList = new ArrayList<TutorialEventStep>(
				3);

		TutorialEventStepBuilder builder = new TutorialEventStepBuilder();

		// click on city field
		Building building = EventUtils.getBuildingFromCondition(
				trackingEvent, activity);
		Bundle bundle;

		bundle = new Bundle();
		bundle.putInt("preferredView", 1);
		// The canvas step requires HabitatAndCanvasController with "preferredView" 1, on the
		// habitat tab.
		tutorialStepList
				.add(builder
						.setContentTextId(R.string.tutorial_castlename_1)
						.setDialogLocation(Gravity.BOTTOM)
						.setNextButtonTextId(-1)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(building
										.baseIdentifier()))
						.setHighlightedViewClickable(true)
						.setArrowShown(true)
						.setRequiredBundleForController(bundle)
						.setRequiredController(
								HabitatAndCanvasController.class)
						.setRequiredTabController(R.id.bar_habitat_button)
						.build());

		bundle = new Bundle();
		bundle.putInt("currentBuilding",
				building.primaryKey);
		bundle.putInt("buildingPk",
				building.primaryKey);
		// The second step moves to BuildingDetailsController with the building keys and highlights
		// HabitatNameSection entry 4 as a clickable target. The third step, built next, calls no
		// highlight or controller setter and turns clickability and the arrow off.
		tutorialStepList
				.add(builder
						.setContentTextId(R.string.tutorial_castlename_2)
						.setDialogLocation(Gravity.TOP)
						.setNextButtonTextId(-1)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										HabitatNameSection.class, 4)).setHighlightedViewClickable(true)
						.setArrowShown(true)
						.setRequiredBundleForController(bundle)
						.setRequiredController(BuildingDetailsController.class)
						.setRequiredTabController(R.id.bar_habitat_button)
						.build());

		// say how to rename
		tutorialStepList
				.add(builder
						.setContentTextId(R.string.tutorial_castlename_3)
						.setDialogLocation(Gravity.TOP)
						.setNextButtonTextId(-1)
						.setHighlightedViewClickable(false)												
						.setArrowShown(false)
						.build());
		
		// The third step keeps the details controller, Bundle and tab that step two last set on
		// this shared builder.
		return tutorialStepList;
	}

	/**
	 * This method returns the tutorial steps for the town renamin tutorial that
	 * will be shown only if all steps before have been processed.
	 * 
	 * @param trackingEvent
	 *            The tracking event.
	 * @param activity
	 *            The BkActivity
	 * @return The tutorial steps.
	 */
	public static Collection<? extends TutorialEventStep> getSuccessStepsForHabitatRename(
			TrackingEvent trackingEvent, BkActivity activity) {

		// Reward and closing steps for the rename, both on the building's details screen with the
		// building keys, each from a new builder.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				2);

		Building building = EventUtils.getBuildingFromCondition(
				trackingEvent, activity);

		Bundle bundle = new Bundle();
		bundle.putInt("currentBuilding",
				building.primaryKey);
		bundle.putInt("buildingPk",
				building.primaryKey);

		// The reward step has no dialog location set, and it leaves acknowledgement to the closing
		// step.
		subStepList
				.add(new TutorialEventStepBuilder()
						.setContentTextId(R.string.received_reward)
						.setNextButtonTextId(R.string.ok)
						.setRequiredBundleForController(bundle)
						.setRequiredController(BuildingDetailsController.class)
						.setRequiredTabController(R.id.bar_habitat_button)
						.setRewardList(
								trackingEvent.getRewardListParsed(activity
										.context().session.model))
						.setShouldAcknowledge(false).setShowsCancelBubble(false).build());

		// The closing step highlights the habitat tab button and acknowledges the event, keeping
		// the details controller and Bundle as its requirement.
		subStepList
				.add(new TutorialEventStepBuilder()
						.setContentTextId(R.string.tutorial_castlename_4)
						.setDialogLocation(Gravity.TOP)
						.setNextButtonTextId(-1)
						.setHighlightDefinition(
								new ViewToHighlightDefinition(
										R.id.bar_habitat_button))
						.setHighlightedViewClickable(true).setArrowShown(true)
						.setShowsCancelBubble(false).setShouldAcknowledge(true)
						.setRequiredBundleForController(bundle)
						.setRequiredController(BuildingDetailsController.class)
						.build());

		return subStepList;
	}

	/**
	 * This method returns the tutorial step for registration.
	 * @return The tutorial step.
	 * 
	 */
	public static Collection<? extends TutorialEventStep> getStepsForRegistration() {
		// The registration step is the only step in this class that calls setRegisterStep(true).
		// It sets no highlight, controller or tab requirement.
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				1);
		// The cancel bubble is hidden and -1 is passed for the next button text, with the dialog
		// at the top.
		subStepList
				.add(new TutorialEventStepBuilder()
						.setContentTextId(R.string.tutorial_emailvalid_1)
						.setShowsCancelBubble(false)
						.setNextButtonTextId(-1)
						.setDialogLocation(Gravity.TOP)
						.setRegisterStep(true).build());
		return subStepList;
	}

	/**
	 * Returns the single closing step that comes before the final reward. It sets no next button
	 * text, controller, tab or highlight.
	 */
	public static Collection<? extends TutorialEventStep> getStepsForCloseStart() {
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				1);
		// The cancel bubble is hidden, and the dialog sits at the bottom with the tutorial_end_1
		// text.
		subStepList.add(new TutorialEventStepBuilder()
				.setContentTextId(R.string.tutorial_end_1)
				.setDialogLocation(Gravity.BOTTOM).setShowsCancelBubble(false).build());
		return subStepList;
	}

	/**
	 * Two steps from new builders: the reward list for the event, then the final step. Neither
	 * names a controller or tab requirement.
	 */
	public static Collection<? extends TutorialEventStep> getSuccessStepsForCloseStart(
			TrackingEvent trackingEvent, BkActivity activity) {
		List<TutorialEventStep> subStepList = new ArrayList<TutorialEventStep>(
				2);

		// The reward step gets no dialog location and defers acknowledgement to the final step.
		subStepList
				.add(new TutorialEventStepBuilder()
						.setContentTextId(R.string.received_reward)
						.setNextButtonTextId(R.string.ok)
						.setRewardList(
								trackingEvent.getRewardListParsed(activity
										.context().session.model))
						.setShouldAcknowledge(false).setShowsCancelBubble(false).build());

		// The final step uses the finish text for its next button, sits at the bottom,
		// acknowledges the event and hides the cancel bubble.
		subStepList
				.add(new TutorialEventStepBuilder()
						.setContentTextId(R.string.tutorial_en)
						.setDialogLocation(Gravity.BOTTOM)
						.setNextButtonTextId(R.string.finish)
						.setShouldAcknowledge(true)
						.setShowsCancelBubble(false).build());
		return subStepList;
	}
}
