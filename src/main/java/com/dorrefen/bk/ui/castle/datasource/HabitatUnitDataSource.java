/*
 * Builds the section rows for a troop screen: each group of units, taken from the player's own
 * habitats and matched to one target habitat, becomes a header followed by either read-only unit
 * cells or unit sliders. setUnitType and setDestinationHabitatId must be called before
 * generateSectionItemList. determineUnitType fills habitatUnits and sectionTitle, and setupSection
 * then turns each entry into rows. The per-entry slider amounts live in mSelectionMap, which
 * persists across regenerations; getSelectionMap and getSelectUnitAmount expose it to the caller.
 */
package com.dorrefen.bk.ui.castle.datasource;

import android.util.Pair;
import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BattleType;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.HabitatUnitsList;
import com.dorrefen.bk.model.habitat.Habitats;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.basic.BkSlider;
import com.dorrefen.bk.util.ArrayUtils;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HabitatUnitDataSource extends DefaultDataSource {
	// Which units to display 1=own offensive units, 2=defending troops,
	// 3=outbound troops, any other value=outbound defense
	private int habitatUnitType = 0;
	/**
	 * Id of the habitat the shown units are matched against; 0 until setDestinationHabitatId is
	 * called.
	 */
	private int mTargetHabitatId = 0;
	private String sectionTitle;

	/**
	 * Replaced on every generation; holds the groups of units listed for the current unit type.
	 */
	private HabitatUnitsList habitatUnits = new HabitatUnitsList();

	// selected unit amounts, keyed by the key of each HabitatUnits entry
	private Map<String, SparseIntArray> mSelectionMap = new HashMap<String, SparseIntArray>();

	/**
	 * Sets the unit type that should be shown.
	 * 
	 * This must be called before the HabitatUnitDataSource.generateSectionItemList
	 * @param unitType
	 *            The type of units to show
	 */
	public void setUnitType(int unitType) {
		this.habitatUnitType = unitType;
	}

	/**
	 * Sets the target habitat for this view to match units to
	 * 
	 * @param destHabitatId
	 *            The Id of the targeted habitat
	 */
	public void setDestinationHabitatId(int destHabitatId) {
		mTargetHabitatId = destHabitatId;
	}

	@Override
	public ISectionDataSource generateSectionItemList(BkContext context,
			Controller controller) {
		// Both lists are rebuilt from scratch, so repeated calls never duplicate rows.
		this.mItemList = new ArrayList<SectionItem>();
		Habitat sessionSelectedHabitat = context.session.getSelectedHabitat();
		// Starts empty because the non-owned branches of determineUnitType only append with
		// addAll.
		this.habitatUnits = new HabitatUnitsList();

		this.determineUnitType(context, sessionSelectedHabitat);

		// Selection entries are seeded with a copy of each group's full unit counts, and only when
		// the key is absent. Amounts the user already adjusted therefore survive a regeneration,
		// and the source dictionary is never edited by the sliders.
		for (HabitatUnits units : this.habitatUnits) {
			if (!mSelectionMap.containsKey(units.getKey())) {
				mSelectionMap.put(units.getKey(), ArrayUtils.copySparseIntArray(units.getHabitatUnitDictionary()));
			}
		}

		if (this.habitatUnits != null && this.habitatUnits.size() > 0) {
			for (HabitatUnits habitatUnit : this.habitatUnits) {
				// Every group gets its own header, and all of them carry the same sectionTitle
				// chosen in determineUnitType.
				mItemList.add(SectionItem.createCategoryHeaderItem(sectionTitle));
				this.setupSection(context, habitatUnit, sessionSelectedHabitat);
			}
		}

		return this;
	}

	/**
	 * Picks the row layout for one group. Attackers whose source habitat belongs to the player get
	 * viewType 3, other attackers get -1, and any non-attacker gets 1. For example, an attack
	 * coming from habitat 17, which is not in the player's habitats, stays at -1 and is listed
	 * read-only. HABITAT groups are handled first, regardless of viewType.
	 */
	private void setupSection(BkContext context, HabitatUnits habitatUnit,
			Habitat sessionSelectedHabitat) {
		int viewType = -1;
		if (habitatUnit.getBattleType().equals(BattleType.ATTACKER)) {
			if (habitatUnit.getSourceHabitat() != null
					&& context.session.player.getHabitats().get(
							habitatUnit.getSourceHabitat().getId()) != null) {
				viewType = 3;
			}
		} else {
			viewType = 1;
		}
		if (habitatUnit.getBattleType().equals(BattleType.HABITAT)) {
			if (habitatUnit.getHabitatUnitDictionary() != null
					&& habitatUnit.getHabitatUnitDictionary().size() > 0) {
				addHabitatView(habitatUnit);
				
				// Read-only cells, one per unit key in sorted order, item type 1.
				for (Integer unitPk : habitatUnit.getSortedKeys()) {
					this.mItemList.add(new SectionItem(SectionCellView.class,
							new Pair<HabitatUnits, Integer>(habitatUnit,
									unitPk), 1));
				}
			}
		} else {
			// Attacks from a source the player does not own are shown with their source habitat,
			// read-only unit cells, the next battle time and the call-for-help row.
			if (viewType == -1) {
				this.mItemList.add(new SectionItem(SectionCellView.class,
						habitatUnit.getSourceHabitat(), 0));
				for (Integer unitPk : habitatUnit.getSortedKeys()) {
					this.mItemList.add(new SectionItem(SectionCellView.class,
							new Pair<HabitatUnits, Integer>(habitatUnit,
									unitPk), 1));
				}

				if (habitatUnit.getHabitat().getNextBattleDate() != null) {
					this.mItemList.add(SectionItem.createCategoryFooterItem(
							context.getString(
									R.string.next_battle_x,
									DateTimeUtils
											.getFormattedDateAndTime(
													context,
													habitatUnit.getHabitat()
															.getNextBattleDate()))));
				}

				// The call-for-help row is clickable only while the target habitat is not yet in
				// the alliance's posted habitats; otherwise a footer explains that help was
				// already requested.
				if (context.session.defaultvalues.featureAllianceClashes && context.session.player.hasAlliance()) {
					this.mItemList.add(SectionItem.createSeparatorItem());
					boolean helpAlreadyCalled = context.session.player.getPrivateAlliance()
							.getPostHabitats().contains(habitatUnit.getHabitat().getId());
					this.mItemList.add(new SectionItem(SectionCellView.class, new Pair<HabitatUnits,
							Boolean>(habitatUnit, helpAlreadyCalled), !helpAlreadyCalled, 5));
					if(helpAlreadyCalled) {
						this.mItemList.add(SectionItem.createCategoryFooterItem(
								context.getString(R.string
										.you_have_already_sought_help_for_this_attack)));
					}
				}
			} else {
				// Own attacks and non-attacker groups get a slider per unit; the sliders read and
				// write the amounts in mSelectionMap.
				addHabitatView(habitatUnit);

				for (Integer unitPk : habitatUnit.getSortedKeys()) {
					this.mItemList.add(new SectionItem(BkSlider.class,
							new Pair<HabitatUnits, Integer>(habitatUnit,
									unitPk), 2));
				}

				// The action row is added when the first clause holds (the selected habitat's id
				// differs from a fresh lookup, or the habitat is one of the player's). The group
				// must also be a non-attacker, or an attacker whose target is not the selected
				// habitat. Working through the nested negation: for ATTACKER it reduces to habitat
				// id != selected id, and for other types it is always true.
				if ((sessionSelectedHabitat.getId() != context.session
						.getSelectedHabitat().getId() || context.session.player
						.getHabitats().get(sessionSelectedHabitat.getId()) != null)
						&& !(habitatUnit.getBattleType().equals(BattleType.ATTACKER) && !(habitatUnit
								.getBattleType().equals(BattleType.ATTACKER) && habitatUnit
								.getHabitat().getId() != context.session
								.getSelectedHabitat().getId()))) {
					// viewType (1 or 3) travels with the group so the cell can tell the two cases
					// apart.
					this.mItemList.add(new SectionItem(SectionCellView.class,
							new Pair<HabitatUnits, Integer>(habitatUnit,
									viewType), 3));
				}

				if (habitatUnit.getHabitat().getNextBattleDate() != null) {
					this.mItemList.add(SectionItem.createCategoryFooterItem(
							context.getString(
									R.string.next_battle_x,
									DateTimeUtils
											.getFormattedDateAndTime(
													context,
													habitatUnit.getHabitat()
															.getNextBattleDate()))));
				}

				// show the conquest points stored for this habitat, if any
				Integer conquestPoints = context.session.player
						.getConquestPointDictionary().get(
								habitatUnit.getHabitat().getId());
				// A zero or missing entry adds nothing; the lookup uses the target habitat's id.
				if (conquestPoints != null && conquestPoints > 0) {
					// the second-to-last resource is the one conquest points are shown as
					GameResource resource = context.session.model.resources
							.get(context.session.model.resources.size() - 2);
					this.mItemList.add(SectionItem
							.createCategoryHeaderItem(context.getString(context
									.getConquerItem())));
					this.mItemList.add(new SectionItem(SectionCellView.class,
							new Pair<GameResource, Integer>(resource,
									conquestPoints), 4));
				}
				// Same call-for-help block as above, but with item type 6 and only for attacker
				// groups.
				if (habitatUnit.getBattleType().equals(BattleType.ATTACKER) 
						&& context.session.defaultvalues.featureAllianceClashes && context.session.player.hasAlliance()) {
					this.mItemList.add(SectionItem.createSeparatorItem());
					boolean helpAlreadyCalled = context.session.player.getPrivateAlliance()
							.getPostHabitats().contains(habitatUnit.getHabitat().getId());
					this.mItemList.add(new SectionItem(SectionCellView.class, new Pair<HabitatUnits,
							Boolean>(habitatUnit, helpAlreadyCalled), !helpAlreadyCalled, 6));
					if(helpAlreadyCalled) {
						this.mItemList.add(SectionItem.createCategoryFooterItem(
								context.getString(R.string
										.you_have_already_sought_help_for_this_attack)));
					}
				}
			}
		}
	}

	/**
	 * Shows the origin habitat, unless the origin is the target itself; then it shows the
	 * destination. For example, with target 5 and origin 5 the destination is shown, while with
	 * origin 9 the origin is shown.
	 */
	private void addHabitatView(HabitatUnits habitatUnits) {
		PublicHabitat habitat = null;
		PublicHabitat destHabitat = habitatUnits.getHabitat();
		PublicHabitat originHabitat = habitatUnits.getSourceHabitat();

		if (mTargetHabitatId != originHabitat.getId()) {
			habitat = originHabitat;
		} else {
			habitat = destHabitat;
		}

		if (habitat != null) {
			mItemList.add(new SectionItem(SectionCellView.class, habitat, 0));
		}
	}

	/**
	 * Determines the units that should be put into the list views.
	 */
	private void determineUnitType(BkContext context,
			Habitat currentOwnSelectedHabitat) {

		// In some cases we're only viewing information, but we don't own the
		// current destination habitat.
		boolean isOurOwnHabitat = context.session.player.getPrivateHabitats()
				.get(mTargetHabitatId) != null;

		// A habitatUnitType of 0 (the default) or any other unmatched value falls through to the
		// outbound defense branch. In the owned case of types 1, 3 and the default, the selected
		// habitat's own list is filtered with the flag true. Otherwise every private habitat is
		// scanned in sorted id order with the flag false.
		if (habitatUnitType == 1) {
			// own offensive units for the target habitat
			sectionTitle = context.getString(R.string.offending_troops);
			if (isOurOwnHabitat) {
				HabitatUnitsList unitsInHabitat = currentOwnSelectedHabitat
						.getHabitatUnits();
				this.habitatUnits = unitsInHabitat
						.filterAttackingUnits(mTargetHabitatId, true);
			} else {
				Habitats privateHabitats = context.session.player.getPrivateHabitats();
				int[] habitatIds = privateHabitats.getSortedListOfIds();
				for (int habitatId : habitatIds) {
					this.habitatUnits.addAll(privateHabitats.get(habitatId)
									.getHabitatUnits()
									.filterAttackingUnits(mTargetHabitatId, false));
				}
			}
		} else if (habitatUnitType == 2) {
			// defending troops of the target habitat, only listed if we own it
			sectionTitle = context.getString(R.string.defending_troops);
			// Defending troops are listed only for an owned target; otherwise the list stays empty
			// and no sections are built. The flag is true only for the target habitat's own entry.
			if (isOurOwnHabitat) {
				Habitats privateHabitats = context.session.player.getPrivateHabitats();
				int[] habitatIds = privateHabitats.getSortedListOfIds();
				for (int habitatId : habitatIds) {
					this.habitatUnits.addAll(privateHabitats.get(habitatId).getHabitatUnits()
									.filterDefendingUnits(mTargetHabitatId, mTargetHabitatId == habitatId));
				}
			}
		} else if (habitatUnitType == 3) {
			// own offensive outbound troops
			sectionTitle = context.getString(R.string.outbound_attacking_troops);
			if (isOurOwnHabitat) {
				HabitatUnitsList unitsInHabitat = currentOwnSelectedHabitat
						.getExternalHabitatUnits();
				this.habitatUnits = unitsInHabitat
						.filterAttackingUnits(mTargetHabitatId, true);
			} else {
				Habitats privateHabitats = context.session.player.getPrivateHabitats();
				int[] habitatIds = privateHabitats.getSortedListOfIds();
				for (int habitatId : habitatIds) {
					this.habitatUnits.addAll(privateHabitats.get(habitatId)
							.getExternalHabitatUnits().filterAttackingUnits(mTargetHabitatId, false));
				}
			}
		} else {
			// own outbound defense
			sectionTitle = context.getString(R.string.outbound_defending_troops);
			if (isOurOwnHabitat) {
				HabitatUnitsList unitsInHabitat = currentOwnSelectedHabitat
						.getExternalHabitatUnits();
				this.habitatUnits = unitsInHabitat
						.filterDefendingUnits(mTargetHabitatId, true);
			} else {
				Habitats privateHabitats = context.session.player
						.getPrivateHabitats();
				int[] habitatIds = privateHabitats.getSortedListOfIds();
				for (int habitatId : habitatIds) {
					this.habitatUnits.addAll(privateHabitats.get(habitatId)
							.getExternalHabitatUnits().filterDefendingUnits(mTargetHabitatId, false));
				}
			}
		}
	}

	/**
	 * 
	 * @return a reference to the list of units that are currently selected by
	 *         the user.
	 */
	public Map<String, SparseIntArray> getSelectionMap() {
		return mSelectionMap;
	}

	/**
	 * Sums every amount in every selection entry. For example, entries {a:3, b:2} and {a:5} give
	 * 10. Before any generation the map is empty and the result is 0.
	 */
	public int getSelectUnitAmount() {
		int unitAmount = 0;
		for (SparseIntArray units : mSelectionMap.values()) {
			for (int i = 0; i < units.size(); i++) {
				unitAmount += units.valueAt(i);
			}
		}
		return unitAmount;
	}
}
