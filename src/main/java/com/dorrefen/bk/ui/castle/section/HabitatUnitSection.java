/*
 * Binds the rows of a list used to pick a habitat and move units. The rows are habitat entries,
 * defender unit counts, recall buttons, resource amounts, help or attack buttons, and sliders that
 * choose how many own units to send. setupViewItem branches first on the view type,
 * SectionCellView or BkSlider, then on the item's subtype. It reads each row's data from the item
 * object, which for most subtypes is an android.util.Pair. Slider rows also read the selection map
 * of the HabitatUnitDataSource kept from the constructor, so a re-bound slider starts at the
 * amount already stored there.
 */
package com.dorrefen.bk.ui.castle.section;

import android.util.Pair;
import android.util.SparseIntArray;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.castle.datasource.HabitatUnitDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.basic.BkSlider;

/**
 * UI section.
 * 
 */
public class HabitatUnitSection extends AbstractSection {

	/** Habitat select */
	public final static int TYPE_HABITAT = 0;
	/** Unit select */
	public final static int TYPE_UNIT = 1;
	/** Own units select */
	public final static int TYPE_OWN_UNIT = 2;
	/** Recall units */
	public final static int TYPE_RECALL_UNITS = 3;
	/** Resources */
	public final static int TYPE_RESOURCE = 4;
	/** Call for help */
	public final static int TYPE_CALL_FOR_HELP = 5;
	/** Plan attack */
	public final static int TYPE_PLAN_ATTACK = 6;

	/**
	 * Same object that is passed to the superclass as the data source, kept with its concrete type
	 * so getSelectionMap can be reached.
	 */
	private HabitatUnitDataSource mDataSource;

	/**
	 * Passes the parameters to its super class.
	 * 
	 * @param dataSource
	 * @param pActivity
	 * @param pTimeController
	 * @param pClickListener
	 */
	public HabitatUnitSection(final HabitatUnitDataSource dataSource, final BkActivity pActivity,
			final IControllerTimer pTimeController, final SectionListView.OnSectionItemEventListener pClickListener) {
		super(dataSource, pActivity, pTimeController, pClickListener);

		mDataSource = dataSource;
	}

	/**
	 * @see com.dorrefen.bk.ui.common.section.AbstractSection#setupViewItem(android.view.View,
	 *      com.dorrefen.bk.ui.common.datasource.SectionItem)
	 */
	@SuppressWarnings("unused")
	@Override
	public void setupViewItem(final View pView, final SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			switch (pItem.getSubType()) {
				// The object is a PublicHabitat: its name goes through the text parser and its
				// points fill the secondary line.
				case TYPE_HABITAT: {
					PublicHabitat habitat = (PublicHabitat) pItem.getObject();
					((SectionCellView) pView).setLeftIcon(R.drawable.center_habitat);
					((SectionCellView) pView).setPrimaryText(context.getTextParser().parseText(habitat.getName()));
					((SectionCellView) pView).setSecondaryText(String.valueOf(habitat.getPoints()));
					break;
				}
				// The object pairs a habitat's units with a unit id. The id picks the unit's icon
				// and name from the session model and its count from that habitat's unit
				// dictionary.
				case TYPE_UNIT: {
					@SuppressWarnings("unchecked")
					Pair<HabitatUnits, Integer> unitPair = (Pair<HabitatUnits, Integer>) pItem.getObject();
					HabitatUnits defenderUnits = unitPair.first;
					int unitId = unitPair.second;
					Unit unit = context.session.model.units.findById(unitId);
					Integer unitamount = defenderUnits.getHabitatUnitDictionary().get(unitId);
					((SectionCellView) pView).setLeftIcon(unit.iconId);
					((SectionCellView) pView).setPrimaryText(context.getString(unit.nameId));
					((SectionCellView) pView).setRightIconAndText(R.drawable.clickable_arrow, String.valueOf(unitamount));
					break;
				}
				case TYPE_RECALL_UNITS: {
					@SuppressWarnings("unchecked")
					Pair<Object, Integer> unitPair = (Pair<Object, Integer>) pItem.getObject();
					// A second value of 1 picks the send-home icon and wording, and any other
					// value picks the recall wording. Both variants render as a button.
					if (unitPair.second.intValue() == 1) {
						((SectionCellView) pView).setLeftIcon(R.drawable.transit_defense_return);
						((SectionCellView) pView).setPrimaryText(context.getString(R.string.send_troops_home));
					} else {
						((SectionCellView) pView).setLeftIcon(R.drawable.transit_attack_return);
						((SectionCellView) pView).setPrimaryText(context.getString(R.string.recall_troops));
					}
					((SectionCellView) pView).setButtonMode(true);
					break;
				}
				// The object pairs a resource with an amount, and the amount is shown as plain
				// right text.
				case TYPE_RESOURCE: {
					@SuppressWarnings("unchecked")
					Pair<GameResource, Integer> resourcePair = (Pair<GameResource, Integer>) pItem.getObject();
					GameResource resource = resourcePair.first;
					Integer resourceAmount = resourcePair.second;
					((SectionCellView) pView).setLeftIcon(resource.iconId);
					((SectionCellView) pView).setPrimaryText(context.getString(resource.nameId));
					((SectionCellView) pView).setRightText(String.valueOf(resourceAmount));
					break;
				}
			}
			// Both subtypes are handled after the switch and render the same call-for-help button.
			// The pair's boolean disables it once help was already called: true leads to
			// setEnabled(false).
			if (pItem.getSubType() == TYPE_CALL_FOR_HELP || pItem.getSubType() == TYPE_PLAN_ATTACK) {
				@SuppressWarnings("unchecked")
				Pair<Object, Boolean> helpPair = (Pair<Object, Boolean>) pItem.getObject();
				boolean helpAlreadyCalled = helpPair.second;
				((SectionCellView) pView).setButtonMode(true);
				((SectionCellView) pView).setLeftIcon(R.drawable.button_alliance);
				((SectionCellView) pView).setPrimaryText(context.getString(R.string.call_help));
				((SectionCellView) pView).setRightIcon(android.R.drawable.ic_menu_info_details);
				((SectionCellView) pView).setEnabled(!helpAlreadyCalled);
			}

		} else if (pItem.isOfType(BkSlider.class)) {
			switch (pItem.getSubType()) {
				// The slider runs from 0 to the number of this unit the habitat owns, in steps of
				// 1. With 12 units it covers 0 to 12.
				case TYPE_OWN_UNIT: {
					@SuppressWarnings("unchecked")
					Pair<HabitatUnits, Integer> unitPair = (Pair<HabitatUnits, Integer>) pItem.getObject();
					HabitatUnits ownUnits = unitPair.first;
					Integer unitId = unitPair.second;
					Unit unit = context.session.model.units.findById(unitId);
					int unitamount = ownUnits.getHabitatUnitDictionary().get(unitId.intValue());
					((BkSlider) pView).setTextAndIcon(context.getString(unit.nameId), unit.iconId);
					((BkSlider) pView).setProgressStep(1);
					((BkSlider) pView).setMin(0);
					((BkSlider) pView).setMaxAvailable(unitamount);
					((BkSlider) pView).setMax(unitamount);
					// Stored selections are keyed first by the units object's key, then by unit
					// id. With no map for this key the progress is not set here. With a map but no
					// entry for the unit, SparseIntArray.get returns 0. updateButtons runs last,
					// after range and progress are final.
					SparseIntArray unitAmountMap = mDataSource.getSelectionMap().get(ownUnits.getKey());
					if (unitAmountMap != null) {
						((BkSlider) pView).setProgress(unitAmountMap.get(unitId.intValue()));
					}

					((BkSlider) pView).updateButtons();
				}
			}
		}
	}

}
