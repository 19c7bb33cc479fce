/*
 * Fills in each cell of the castle action list on the map, choosing icons, text and extra captions
 * from the item's sub-type. The constructor reads the last used formation and the currently
 * selected habitat from the activity's context once, and setupViewItem uses them for the
 * travel-time estimate. Each cell's item carries the destination PublicHabitat. The last-formation
 * cell adds an arrival time and unit counts, the free-castle cell may start a countdown that
 * enables it again, and the day-and-night cell lists dusk and dawn in time order.
 */
package com.dorrefen.bk.ui.map.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.map.MapUtil;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.controller.ITimerItemListener;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.HabitatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * Action section listing the actions that can be taken against a castle on the map.
 *
 */
public class MapCastleActionSection extends AbstractSection {

	/**
	 * Sub-type codes compared with pItem.getSubType() in setupViewItem; an item with any other
	 * sub-type gets only the button mode.
	 */
	public final static int TYPE_LAST_FORMATION = 1;
	public final static int TYPE_ATTACK = 2;
	public final static int TYPE_SUPPORT = 3;
	public final static int TYPE_SEND_RESOURCES = 4;
	public final static int TYPE_SEND_SPY = 5;
	public final static int TYPE_BUY_FREE_CASTLE = 6;
	public final static int TYPE_DAY_AND_NIGHT = 7;
	

	/**
	 * Unit id mapped to unit count for the last formation; its key set picks the slowest unit, and
	 * its entries above zero become captions.
	 */
	private final Map<Integer, Integer> lastFormation;
	/**
	 * Habitat selected in the session when the section was built; arrival times are measured from
	 * it.
	 */
	private final Habitat srcHabitat;

	public MapCastleActionSection(ISectionDataSource dataSource, BkActivity pActivity, IControllerTimer pTimeController,
			SectionListView.OnSectionItemEventListener pClickListener) {
		super(dataSource, pActivity, pTimeController, pClickListener);
		this.lastFormation = this.context.getLastFormation();
		this.srcHabitat = this.context.session.getSelectedHabitat();
	}


	@Override
	public void setupViewItem(View pView, final SectionItem pItem) {
		// Only SectionCellView items are styled; any other item view is left as it is.
		if (pItem.isOfType(SectionCellView.class)) {
			final SectionCellView view = (SectionCellView) pView;

			// This cast runs for every cell, so each item object must be a PublicHabitat or null,
			// even though only the last-formation case reads it.
			PublicHabitat destHabitat = (PublicHabitat) pItem.getObject();

			// Default values for this view
			view.setButtonMode(true);

			// Dynamically define the look and feel
			switch (pItem.getSubType()) {
				case (TYPE_LAST_FORMATION) :
					view.setPrimaryText(context.getString(R.string.attack_with_last_formation));
					view.setLeftIcon(R.drawable.transit_attack);
					view.setRightIcon(android.R.drawable.ic_menu_info_details);

					HabitatUtils.getModifierForHabitat(srcHabitat, this.context.session.model);
					// A formation moves at the pace of its slowest unit, so that unit's seconds
					// per field set the travel time.
					Unit slowest = this.context.session.model.units.getSlowestUnit(lastFormation.keySet());
					Integer secondsPerField = slowest.getSecondsPerField(this.context);
					// For example, a distance of 4 at 300 seconds per field gives 1200 seconds,
					// which is passed on as 1200000 milliseconds.
					Integer secondsToArrive = MapUtil.distance(srcHabitat, destHabitat) * secondsPerField;

					Date arrTime = DateTimeUtils.getArrivalTime(secondsToArrive * 1000L);
					String arrival = DateTimeUtils.getFormattedDateAndTime(this.context, arrTime);
					view.addToBottomVerticalCaptionSection(DateTimeUtils.getDayNightIcon(this.context,
							secondsToArrive * 1000), arrival, 2);

					// Sorting the unit ids puts the captions in ascending id order rather than the
					// map's own key order, and units with a count of zero are skipped.
					ArrayList<Integer> sortedUnits = new ArrayList<Integer>(lastFormation.keySet());
					Collections.sort(sortedUnits);
					for (int key : sortedUnits) {
						if (lastFormation.get(key) > 0) {
							Unit unit = this.context.session.model.units.findById(key);
							view.addToBottomCaptionSection(unit.iconId, "" + lastFormation.get(key));
						}
					}
				
					break;

				case (TYPE_ATTACK) :
					view.setButtonMode(true);
					view.setLeftIcon(R.drawable.transit_attack);
					view.setPrimaryText(context.getString(R.string.attack_habitat));
					view.setRightIcon(android.R.drawable.ic_menu_info_details);
					break;

				case (TYPE_SUPPORT) :
					view.setLeftIcon(R.drawable.transit_defense);
					view.setPrimaryText(context.getString(R.string.defend_habitat));
					view.setRightIcon(android.R.drawable.ic_menu_info_details);
					break;

				case (TYPE_SEND_RESOURCES) :
					view.setLeftIcon(R.drawable.transit_transport);
					view.setPrimaryText(context.getString(R.string.send_resources));
					view.setRightIcon(android.R.drawable.ic_menu_info_details);
					break;
				case (TYPE_SEND_SPY) :
					view.setLeftIcon(R.drawable.transit_spy);
					view.setPrimaryText(context.getString(R.string.send_spy));
					view.setRightIcon(android.R.drawable.ic_menu_info_details);
					break;
				case (TYPE_BUY_FREE_CASTLE) :
					view.setPrimaryText(context.getString(R.string.claim_the_castle));
					view.setLeftIcon(R.drawable.buy_castle);
					view.setRightIcon(android.R.drawable.ic_menu_info_details);
					// When a free castle cannot be bought yet, the cell is disabled and counts
					// down to the player's next allowed purchase date, showing that time as
					// secondary text and enabling the cell when the timer finishes.
					if (HabitatUtils.canBuyFreeCastle(this.context)) {
						view.setEnabled(true);
					} else {
						view.setEnabled(false);
						ITimerItemListener timerListener = new ITimerItemListener() {
							@Override
							public void onTick(BkCountDownTimer pTimer) {
								view.setSecondaryText(DateTimeUtils.getFormattedTimerDateAndTime(
										MapCastleActionSection.this.context, pTimer.getEndTime()));
							}

							@Override
							public void onFinished(BkCountDownTimer pTimer) {
								view.setEnabled(true);
							}
						};
						view.startTimer(timerController, context.session.player.getNextLegalFreeHabitatPurchaseDate(),
								timerListener);
					}
					break;
				case (TYPE_DAY_AND_NIGHT) :
					// Whichever of dusk and dawn comes first goes in the bottom caption section
					// and the later one in the vertical caption section; for dusk at 20:00 and
					// dawn at 06:00 the next day, the night icon comes first.
					if (context.session.dusk.before(context.session.dawn)) {
						view.addToBottomCaptionSection(R.drawable.night_icon,
								DateTimeUtils.getFormattedDateAndTime(context, context.session.dusk), 2);
						view.addToBottomVerticalCaptionSection(R.drawable.day_icon,
								DateTimeUtils.getFormattedDateAndTime(context, context.session.dawn), 2);
					} else {
						view.addToBottomCaptionSection(R.drawable.day_icon,
								DateTimeUtils.getFormattedDateAndTime(context, context.session.dawn), 2);
						view.addToBottomVerticalCaptionSection(R.drawable.night_icon,
								DateTimeUtils.getFormattedDateAndTime(context, context.session.dusk), 2);

					}
					// Only this cell type gets a transparent background.
					view.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
					break;
			}

		}
	}
}
