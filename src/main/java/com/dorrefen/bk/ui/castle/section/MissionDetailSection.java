/*
 * Fills the rows of a mission's detail list with one layout per subtype: a header, description
 * text, the duration, artifact text, and four rows of icon-and-amount captions. Those four list
 * the resources and units the mission needs or yields. Each caption row gets a pair of the mission
 * and a list of keys. For every key it looks up the resource or unit in the session model for its
 * icon and reads the amount from the matching map on the mission. Production rows show a range
 * instead of a single amount when the mission's variance is non-zero.
 */
package com.dorrefen.bk.ui.castle.section;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.game.Units;
import com.dorrefen.bk.model.game.resources.GameResourceList;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.List;

public class MissionDetailSection extends AbstractSection {
	/**
	 * Subtype ids chosen by the data source; the switch below has a case for each of the eight.
	 */
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_DESCRIPTION = 1;
	public static final int TYPE_DURATION = 2;
	public static final int TYPE_NEEDED_RESOURCES = 3;
	public static final int TYPE_NEEDED_UNITS = 4;
	public static final int TYPE_EARNED_RESOURCES = 5;
	public static final int TYPE_RETURNING_UNITS = 6;
	public static final int TYPE_ARTIFACT_AVAILABLE = 7;
	
	public MissionDetailSection(ISectionDataSource dataSource, BkActivity pActivity, IControllerTimer pTimeController,  SectionListView.OnSectionItemEventListener pClickListener) {
		super(dataSource, pActivity, pTimeController, pClickListener);
	}

	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		
		if (pItem.isOfType(SectionCellView.class)) {
			final SectionCellView view = (SectionCellView) pView;

			switch(pItem.getSubType()) {
				case TYPE_HEADER:
					final Mission mission = (Mission) pItem.getObject();
					
					view.setLeftIcon(mission.iconId);
					view.setPrimaryText(this.context.getString(mission.nameId));
					break;

				case TYPE_DESCRIPTION:
					// String.valueOf turns a null object into the text "null" instead of throwing.
					final String description = String.valueOf(pItem.getObject());
					
					view.setDescriptionText(description);
					break;

				case TYPE_DURATION:
					view.setLeftIcon(R.drawable.duration);
					view.setPrimaryText(this.context.getString(R.string.duration));
					
					final Mission missionDuration = (Mission) pItem.getObject();
					// The duration is multiplied by 1000 before formatting, so a duration of 90 is
					// passed as 90000.
					view.setRightText(DateTimeUtils.getFormattedTimeWithSeconds(missionDuration.duration * 1000));
					break;
					
				case TYPE_ARTIFACT_AVAILABLE:
					String artifact = String.valueOf(pItem.getObject());
					
					view.setPrimaryText(artifact);
					break;

				case TYPE_NEEDED_RESOURCES:
					@SuppressWarnings("unchecked")
					Pair<Mission, List<Integer>> missionNeededResources = (Pair<Mission, List<Integer>>) pItem.getObject();
					
					final Mission missionResources = missionNeededResources.first;
					final List<Integer> resourceNeededKeys = missionNeededResources.second;
					final GameResourceList gameResourceList = this.context.session.model.resources;
					GameResource gameResource;
					String amountNeeded;
					
					view.setPrimaryText(this.context.getString(R.string.resources_needed));
					// Only keys in the given list are shown, in list order. Each key needs an
					// entry in resourceConsumption, since toString is called on the looked-up
					// amount.
					for (Integer key : resourceNeededKeys) {
						gameResource = gameResourceList.findById(key);
						amountNeeded = missionResources.resourceConsumption.get(key).toString();
						
						view.addToBottomCaptionSection(gameResource.iconId, amountNeeded);
					}
					break;

				case TYPE_NEEDED_UNITS:
					@SuppressWarnings("unchecked")
					Pair<Mission, List<Integer>> missionNeededUnits = (Pair<Mission, List<Integer>>) pItem.getObject();
					
					final Mission missionUnits = missionNeededUnits.first;
					final List<Integer> unitsNeededKeys = missionNeededUnits.second;
					final Units units = this.context.session.model.units;
					Unit unitModel;
					String unitsNeeded;
					
					view.setPrimaryText(this.context.getString(R.string.units_needed));
					// Same pattern as the needed resources, with unit icons from the session model
					// and amounts from unitConsumption, one caption per listed key.
					for (Integer key : unitsNeededKeys) {
						unitModel = units.findById(key);
						unitsNeeded = missionUnits.unitConsumption.get(key).toString();
						
						view.addToBottomCaptionSection(unitModel.iconId, unitsNeeded);
					}
					break;

				case TYPE_EARNED_RESOURCES:
					@SuppressWarnings("unchecked")
					Pair<Mission, List<Integer>> missionEarnedResources = (Pair<Mission, List<Integer>>) pItem.getObject();
					
					final Mission mission2 = missionEarnedResources.first;
					final List<Integer> resourceProducedKeys = missionEarnedResources.second;
					
					final GameResourceList gameResourceList2 = this.context.session.model.resources;

					GameResource gameResource3;
					Integer amountProduced;
					// Holds a lower bound only when the variance is non-zero; otherwise only the
					// full amount is shown.
					Integer amountProductionMin = 0;
					String amountProductionMinString;
					String amountProductionMaxString;

					view.setPrimaryText(this.context.getString(R.string.resources_produced));

					for (Integer key : resourceProducedKeys) {
						gameResource3 = gameResourceList2.findById(key);
						amountProduced = mission2.resourceProduction.get(key);
						amountProductionMaxString = amountProduced.toString();
						
						if (!(mission2.resourceProductionVariance == 0)) {
							// The lower bound is the variance times the produced amount, rounded
							// down: a variance of 0.5 on 25 gives 12 and the caption "12 - 25".
							amountProductionMin = (int) Math.floor(mission2.resourceProductionVariance * mission2.resourceProduction.get(key));
							amountProductionMinString = amountProductionMin.toString();
							amountProductionMinString += " - " ;
							view.addToBottomCaptionSection(gameResource3.iconId, amountProductionMinString + amountProductionMaxString);
						} else {
							view.addToBottomCaptionSection(gameResource3.iconId, amountProductionMaxString);
						}
					}
					break;

				case TYPE_RETURNING_UNITS:
					@SuppressWarnings("unchecked")
					Pair<Mission, List<Integer>> missionReturningunits = (Pair<Mission, List<Integer>>) pItem.getObject();
					
					final Mission mission4 = missionReturningunits.first;
					// These keys select which unitProduction entries are shown, in list order.
					final List<Integer> propTypeIds = missionReturningunits.second;
					final Units gameUnits2 = this.context.session.model.units;
					
					Unit aUnitModel;
					Integer amountUnitProduction;
					Integer amountUnitProductionMin = 0;
					String amountUnitProductionMinString;
					String amountUnitProductionMaxString;

					view.setPrimaryText(this.context.getString(R.string.units_produced));

					for (Integer key : propTypeIds) {
						aUnitModel = gameUnits2.findById(key);
						amountUnitProduction = mission4.unitProduction.get(key);
						amountUnitProductionMaxString = amountUnitProduction.toString();

						if (mission4.unitProductionVariance != 0) {
							// The product is cast to int here instead of passed through Math.floor
							// as in the resource case; the two agree for products that are not
							// negative.
							amountUnitProductionMin = (int) (mission4.unitProductionVariance * mission4.unitProduction.get(key));
							amountUnitProductionMinString = amountUnitProductionMin.toString();
							amountUnitProductionMinString += " - " ;

							view.addToBottomCaptionSection(aUnitModel.iconId, amountUnitProductionMinString + amountUnitProductionMaxString);

						} else {
							view.addToBottomCaptionSection(aUnitModel.iconId, amountUnitProductionMaxString);
						}
					}
					break;
			}
		}
	}
}
