/*
 * Binds each row of a building's detail list by subtype: header, description, required knowledge,
 * stored and produced resources, market distance, modifier, battle values, a running upgrade, and
 * the cost row for the next level. The nested containers carry the values that composite subtypes
 * receive through SectionItem.getObject(). The running-upgrade row starts a countdown whose
 * listener rewrites the remaining time and calls updateUpgradeState on every tick and at the end.
 * This lets the right action move from speed-up to finish as time passes. updateUpgradeState is
 * static and takes the session explicitly, so it does not depend on a section instance.
 */
package com.dorrefen.bk.ui.castle.section;

import android.annotation.SuppressLint;
import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BattleValues;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Modifier;
import com.dorrefen.bk.model.game.resources.CorpsResources;
import com.dorrefen.bk.model.habitat.BuildingUpgrade;
import com.dorrefen.bk.model.habitat.BuildingUpgrades;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.common.controller.ITimerItemListener;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.BuildingUtils;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.bk.util.ModifierType;

import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class BuildingBasicInformationSection extends AbstractSection {

	public static final String KEY_CURRENT_BUILDING = "currentBuilding";
	/**
	 * These subtype values choose the branch in setupViewItem and must match the subtypes set on
	 * the items. Each value must be distinct, or two row kinds would share a branch.
	 */
	public static final int TYPE_BUILDING_HEADER = 0;
	public static final int TYPE_DESCRIPTION = 1;
	public static final int TYPE_REQUIRED_KNOWLEDGES = 2;
	public static final int TYPE_STORE_RESOURCE = 3;
	public static final int TYPE_PRODUCED_RESOURCE = 4;
	public static final int TYPE_MARKET_DISTANCE = 5;
	public static final int TYPE_MODIFIER = 6;
	public static final int TYPE_BATTLE_VALUES = 7;
	public static final int TYPE_CURRENT_BUILDING_UPGRADE = 8;
	public static final int TYPE_NEXT_UPGRADE = 9;

	public BuildingBasicInformationSection(ISectionDataSource pDataSource, BkActivity pActivity,
			IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
		super(pDataSource, pActivity, pTimeController, pClickListener);
	}

	/**
	 * Used for TYPE_CURRENT_BUILDING_UPGRADE. It keeps the whole upgrade list next to the single
	 * upgrade because updateUpgradeState asks BuildingUtils whether this upgrade is the next of
	 * its type in that list.
	 */
	public static class BuildUpgradeContainer {
		public final BuildingUpgrades buildingUpgradeList;
		public final BuildingUpgrade buildingUpgrade;
		public final Building building;

		public BuildUpgradeContainer(BuildingUpgrades buildingUpgradeList, BuildingUpgrade buildingUpgrade, Building building) {
			this.buildingUpgradeList = buildingUpgradeList;
			this.buildingUpgrade = buildingUpgrade;
			this.building = building;
		}
	}

	/**
	 * Used for TYPE_NEXT_UPGRADE rows and by BuildingListSection. captionList pairs an icon
	 * resource with text for the bottom captions. shouldRemoveAction suppresses the build action
	 * entirely; otherwise shouldEnableAction decides whether it is enabled.
	 */
	public static class BuildCostContainer {
		public final Integer currentLevel;
		public final List<Pair<Integer, String>> captionList;
		public final boolean shouldRemoveAction;
		public final boolean shouldEnableAction;
		public final int buildingUpgradeId;
		public final Building currentBuilding;

		public BuildCostContainer(Integer pCurrentLevel, List<Pair<Integer, String>> pCaptionList,
				boolean pShouldRemoveAction, boolean pShouldEnableAction, int pBuildingUpgradeId, Building pCurrentBuilding) {
			currentLevel = pCurrentLevel;
			captionList = pCaptionList;
			shouldRemoveAction = pShouldRemoveAction;
			shouldEnableAction = pShouldEnableAction;
			buildingUpgradeId = pBuildingUpgradeId;
			currentBuilding = pCurrentBuilding;
		}
	}

	/**
	 * key selects both the corps icon and name and the entry read from battleValues. id is not
	 * read in this class.
	 */
	public static class BattleValueContainer {
		public final String key;
		public final int id;
		public final BattleValues battleValues;

		public BattleValueContainer(String pKey, int pId, BattleValues pBattleValues) {
			key = pKey;
			id = pId;
			battleValues = pBattleValues;
		}
	}

	/**
	 * valueText arrives already formatted and is shown as is. building is not read in this class.
	 */
	public static class ResourcesContainer {
		public final GameResource gameResource;
		public final Building building;
		public final String valueText;

		public ResourcesContainer(GameResource pGameResource, Building pBuilding, String pValueText) {
			gameResource = pGameResource;
			building = pBuilding;
			valueText = pValueText;
		}
	}

	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			SectionCellView cellView = (SectionCellView) pView;
			switch (pItem.getSubType()) {
			case TYPE_BUILDING_HEADER:
				Building building = (Building) pItem.getObject();
				cellView.setLeftIcon(building.iconId);
				cellView.setTag(building.primaryKey);
				cellView.setPrimaryText(context.getString(building.nameId));
				cellView.setSecondaryText(context.getString(R.string.level_xs, building.level));
				cellView.setRightIcon(R.drawable.clickable_arrow);
				break;
			case TYPE_DESCRIPTION:
				Integer textId = (Integer) pItem.getObject();
				cellView.setDescriptionText(context.getString(textId));
				break;
			case TYPE_REQUIRED_KNOWLEDGES:
				// first is the knowledge to show and second is the habitat tested for owning it.
				// When the knowledge is already owned, the primary text and its color are left
				// unchanged.
				Pair<Knowledge, Habitat> knowledgeHabitatPair = (Pair<Knowledge, Habitat>) pItem.getObject();
				Knowledge knowledge = knowledgeHabitatPair.first;
				Habitat habitat = knowledgeHabitatPair.second;
				cellView.setLeftIcon(knowledge.iconId);
				if (!habitat.hasKnowledge(knowledge)) {
					cellView.setPrimaryText(context.getString(R.string.required));
					cellView.setPrimaryTextColorRes(R.color.red);
				}
				cellView.setRightIconAndText(R.drawable.clickable_arrow, context.getString(knowledge.nameId));
				break;
			case TYPE_STORE_RESOURCE:
				Pair<GameResource, String> storeResourcePair = (Pair<GameResource, String>) pItem.getObject();
				GameResource resource = storeResourcePair.first;
				String storeText = storeResourcePair.second;
				cellView.setLeftIcon(resource.iconId);
				cellView.setPrimaryText(context.getString(resource.nameId));
				cellView.setRightText(storeText);
				break;
			case TYPE_PRODUCED_RESOURCE:
				ResourcesContainer resourcesContainer = (ResourcesContainer) pItem.getObject();
				cellView.setLeftIcon(resourcesContainer.gameResource.iconId);
				cellView.setPrimaryText(context.getString(resourcesContainer.gameResource.nameId));
				cellView.setRightText(resourcesContainer.valueText);
				break;
			case TYPE_MARKET_DISTANCE:
				Integer distance = (Integer) pItem.getObject();
				cellView.setPrimaryText(context.getString(R.string.distance_to_market));
				cellView.setRightText(context.getString(R.string.s_fields, distance));
				break;
			case TYPE_MODIFIER:
				Modifier modifier = (Modifier) pItem.getObject();
				String description;
				// Build speed shows percentage * 100 rounded, so 0.8 gives 80. Battle defense
				// treats percentage as a multiplier, so 1.15 gives 115 - 100 = 15. Every other
				// type uses the modifier's own description string.
				if (modifier.getModifierType() == ModifierType.MODIFIER_BUILDSPEED) {
					description = context.getString(R.string.recruitment_time_bonus, Math.round(modifier.percentage * 100));
				} else if (modifier.getModifierType() == ModifierType.MODIFIER_BATTLE_DEFENSE) {
					description = context.getString(R.string.unit_defense_bonus, (int) Math.round(modifier.percentage * 100) - 100);
				} else {
					description = context.getString(modifier.descriptionId);
				}
				// An iconId of 0 means the type has no icon, so the left icon is not set.
				if (modifier.getModifierType().iconId != 0)
					cellView.setLeftIcon(modifier.getModifierType().iconId);
				cellView.setPrimaryText(context.getString(R.string.modifier));
				cellView.setRightText(description);
				break;
			case TYPE_BATTLE_VALUES:
				BattleValueContainer battleValueContainer = (BattleValueContainer) pItem.getObject();
				CorpsResources corpsResources = context.getCorpsResource(battleValueContainer.key);
				cellView.setLeftIcon(corpsResources.icon);
				cellView.setPrimaryText(context.getString(corpsResources.name));
				// The entry for the key is read as a map with "offense" and "defense" counts. Both
				// must be present because each is turned into text with toString.
				Map<String, Integer> value = (Map<String, Integer>) battleValueContainer.battleValues.get(battleValueContainer.key);
				Integer defense = value.get("defense");
				cellView.addToRightCaptionSection(R.drawable.transit_attack, value.get("offense").toString());
				cellView.addToRightCaptionSection(R.drawable.transit_defense, defense.toString());
				break;
			case TYPE_CURRENT_BUILDING_UPGRADE:
				final BuildUpgradeContainer upgradeContainer = (BuildUpgradeContainer) pItem.getObject();
				// Clears any countdown and right action the cell already carries before this row
				// sets up its own.
				cellView.stopTimer();
				cellView.setRightAction(0, 0);
				Integer nextLevel;
				// The upgrade's target building is looked up, so its level is the level being
				// built toward. currentLevel and nextLevel below both take this value.
				Building nextBuilding = context.session.model.buildings.findById(upgradeContainer.buildingUpgrade
						.getBuildingTargetId());
				String name = context.getString(nextBuilding.nameId);
				// Declared final so the anonymous listener can capture it for the tick text.
				final Integer currentLevel = nextBuilding.level;
				ITimerItemListener listener = new ITimerItemListener() {
					@Override
					public void onTick(BkCountDownTimer pTimer) {
						if (pTimer.getView() instanceof SectionCellView) {
							SectionCellView cellView = (SectionCellView) pTimer.getView();
							cellView.setSecondaryText(context.getString(R.string.level_xs_done_in_x, currentLevel, DateTimeUtils
									.getFormattedTimeWithSeconds(pTimer.getMillisLeft(context.session))));
							// Re-evaluating on every tick lets the action switch from speed-up to
							// finish once less than half the duration remains.
							updateUpgradeState(cellView, upgradeContainer.buildingUpgrade,
									upgradeContainer.buildingUpgradeList, context.session);
						}
					}

					@Override
					public void onFinished(BkCountDownTimer pTimer) {
						if (pTimer.getView() instanceof SectionCellView) {
							SectionCellView cellView = (SectionCellView) pTimer.getView();
							// This runs before the text is set. With no time left,
							// updateUpgradeState disables the action.
							updateUpgradeState(cellView, upgradeContainer.buildingUpgrade,
									upgradeContainer.buildingUpgradeList, context.session);
							cellView.setSecondaryText(context.getString(R.string.finish));
						}
					}
				};
				// The countdown runs until the upgrade's completion time.
				cellView.startTimer(timerController, upgradeContainer.buildingUpgrade.getComplete(), listener);
				cellView.setLeftIcon(nextBuilding.iconId);
				nextLevel = nextBuilding.level;
				// The remaining time is computed once here so the row shows it before the first
				// tick arrives.
				String timeLeft = DateTimeUtils.getFormattedTimeWithSeconds(DateTimeUtils.getDeltaTimeMillisLeft(
						upgradeContainer.buildingUpgrade.getComplete(), context.session));
				cellView.setPrimaryText(name);
				cellView.setSecondaryText(context.getString(R.string.level_xs_done_in_x, nextLevel, timeLeft));
				updateUpgradeState(cellView, upgradeContainer.buildingUpgrade, upgradeContainer.buildingUpgradeList,
						context.session);
				break;
			case TYPE_NEXT_UPGRADE:
				BuildCostContainer buildCostContainer = (BuildCostContainer) pItem.getObject();
				cellView.setPrimaryText(context.getString(R.string.level_xs, buildCostContainer.currentLevel));
				// Each pair adds one bottom caption, icon first and then text. An empty list adds
				// none.
				for (Pair<Integer, String> item : buildCostContainer.captionList) {
					cellView.addToBottomCaptionSection(item.first, item.second);
				}
				// When the action is removed, neither setRightAction nor the enabled flag is
				// touched for this row.
				if (!buildCostContainer.shouldRemoveAction) {
					cellView.setRightAction(R.drawable.build, 0);
					if (buildCostContainer.shouldEnableAction) {
						cellView.setRightActionEnabled(true);
					} else {
						cellView.setRightActionEnabled(false);
					}
				}
				break;
			}
		}
	}

	public static void updateUpgradeState(SectionCellView pView, BuildingUpgrade pBuildingUpgrade, BuildingUpgrades pBuildingUpgradeList,
			Session pSession) {
		// Speed-up is offered while the upgrade is not yet sped up and at least half of its duration is left;
		// otherwise only finishing is offered.
		Long timeToFinish = DateTimeUtils.getDeltaTimeMillisLeft(pBuildingUpgrade.getComplete(), pSession);
		// Duration seconds * 500 gives half the duration in milliseconds, so 600 s gives 300,000.
		// The int product holds only for durations up to 4,294,967 seconds.
		final Integer halfTotalTime = pBuildingUpgrade.getDurationInSeconds() * 500;
		// Example for a 600 s upgrade that has not been sped up: 400,000 ms left gives the normal
		// state with the action enabled, while 200,000 ms left falls to the else branch.
		if (pBuildingUpgrade.getDurationFactor() != 0.5 && timeToFinish >= halfTotalTime) {
			pView.setActionState(DrawableStates.STATE_NORMAL.getValue());
			pView.setRightActionEnabled(true);
		} else {
			pView.setActionState(DrawableStates.STATE_SPEEDEDUP.getValue());
			// In the finishing state, the action is enabled only when this upgrade is the next of
			// its type in the list.
			if (BuildingUtils.isNextUpgradeOfType(pBuildingUpgradeList, pBuildingUpgrade)) {
				pView.setRightActionEnabled(true);
			} else {
				pView.setRightActionEnabled(false);
			}
		}
		// The icon follows the state just stored on the view rather than the branch taken, so
		// state and icon cannot disagree.
		if (pView.getActionState() == DrawableStates.STATE_NORMAL.getValue()) {
			pView.setRightActionIcon(R.drawable.build_speedup);
		} else {
			pView.setRightActionIcon(R.drawable.build_finish);
		}
		// Overrides both branches: once the completion time has passed, the action is disabled
		// whatever the state.
		if (timeToFinish <= 0) {
			pView.setRightActionEnabled(false);
		}
	}
}
