/*
 * Fills SectionCellView rows for a list of transits, choosing the layout by each item's subtype: a
 * single transit, a link row to more transits, a speed-up-all row, or a carried-resource row. For
 * a single transit, setupViewItem picks the counterpart habitat's name as the title and starts a
 * countdown to the destination ETA. It then tries setSynchronizeTransit and calls
 * setSpeedupReturningTroops only when that returns false, so a row never gets both right actions.
 * Synchronization rows arm a second timer whose finish resets and re-renders the same row, so the
 * synchronization check runs again.
 */
package com.dorrefen.bk.ui.castle.section;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.common.controller.ITimerItemListener;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.engine.parsing.TextEmojiParser;

/**
 * The Class TransitSection renders cells that contain transit information.
 *
 */
public class TransitSection extends AbstractSection {
	
	/**
	 * Speedup all the transit to a single target.
	 */
	public static final int TRANSIT_SPEEDUP_ACTION = 1;
	/**
	 * Synchronize all other transit to a single target.
	 */
	public static final int TRANSIT_SYNCH_ACTION = 0;
	
	/** The Constant TYPE_TRANSIT. */
	public static final int TYPE_TRANSIT = 0;
		
	/** The Constant TYPE_MORE_TRANSITS. */
	public static final int TYPE_MORE_TRANSITS = 1;	
	
	/**
	 * Subtype for a row that only shows an icon and label; this class attaches no action id to it.
	 */
	public static final int TYPE_SPEEDUP_ALL_RETURNING_TRANSITS = 2;

    /**
     * Subtype whose item object is a Pair of the carried GameResource and its amount.
     */
    public static final int TYPE_CARRYING_SILVER = 3;
	
	/**
	 * Habitat the list is viewed from; its id is compared with each transit's source and
	 * destination to decide which name titles the row.
	 */
	private final PublicHabitat mDestinationHabitat;
	
	public TransitSection(ISectionDataSource dataSource, PublicHabitat pDestinationHabitat, BkActivity pActivity,
						  IControllerTimer pTimeController, Controller pController, final SectionListView.OnSectionItemEventListener pClickListener) {
		super(dataSource, pActivity, pTimeController, pClickListener);		
		mDestinationHabitat = pDestinationHabitat;
	}
   	
   	/**
   	 * Only SectionCellView items are handled; other view types and unknown subtypes leave the view
   	 * untouched.
   	 */
   	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {			
			final SectionCellView view = (SectionCellView)pView;
			switch (pItem.getSubType()) {
			case TYPE_TRANSIT:
				//Load the data
				final Transit transit = (Transit)pItem.getObject();				
				//Left icon
				view.setLeftIcon(transit.getIconId());				
				
				TextEmojiParser textParser = context.getTextParser();
				//Set the name
				//Title is from other habitat				
				if (transit.getSource() != null && mDestinationHabitat.getId() == transit.getSource().getId()) {
					view.setPrimaryText(textParser.parseText(transit.getDestination().getName()));
				}
				//Title is from our habitat
				else if (mDestinationHabitat.getId() == transit.getDestination().getId() && transit.getSource() != null){
					view.setPrimaryText(textParser.parseText(transit.getSource().getName()));
				}
				else if (transit.isReturning()){
					// A returning transit may have no source, so its destination name is used
					// instead.
					if (transit.getSource() == null)
						view.setPrimaryText(textParser.parseText(transit.getDestination().getName()));
					else
						view.setPrimaryText(textParser.parseText(transit.getSource().getName()));
				}
				else {
					//Title is from other habitat ( far away )
					view.setPrimaryText(textParser.parseText(transit.getDestination().getName()));
				}
				
				//Set the time if arriving.				
				ITimerItemListener timerListener = new ITimerItemListener() {

					// Each tick reformats the transit's fixed destination ETA rather than reading
					// the timer's remaining time.
					@Override
					public void onTick(BkCountDownTimer pTimer) {
						view.setSecondaryText(DateTimeUtils.getFormattedTimerDateAndTime(context,transit.getDestinationEta()));											
					}

					@Override
					public void onFinished(BkCountDownTimer pTimer) {
						view.setSecondaryText(context.getString(R.string.finish));						
					}					
				};			
				// The countdown ends at the destination ETA, after which the text changes to the
				// finish string. The synchronize action is tried first, and the speed-up action
				// only when synchronization does not apply.
				view.startTimer(timerController, transit.getDestinationEta(), timerListener);				
				//Check if his transit can be synchronised set the action button
				if (!setSynchronizeTransit(view, pItem, transit))
					setSpeedupReturningTroops(view, transit);					
				
				break;		
			case TYPE_MORE_TRANSITS:				
				// Unchecked cast: first is the habitat whose transits are listed, second says
				// whether the list was opened from the units overview. The Boolean is unboxed by
				// the if below.
				final Pair<PublicHabitat, Boolean> pair = (Pair<PublicHabitat, Boolean>)pItem.getObject();
				final Boolean isFromUnitsOverview = pair.second;
				view.setRightIcon(R.drawable.clickable_arrow);				
				view.setLeftIcon(R.drawable.show_transit);				
				if (!isFromUnitsOverview)
					view.setPrimaryText(context.getString(R.string.transits));
				else {					
					final PublicHabitat habitat = pair.first; 
					// Looks up the player's own habitat by the public habitat's id. If the habitat
					// is not owned, or has no upcoming arrival, no timer is started and the
					// secondary text stays unset.
					final Habitat ownHabitat = context.session.player.getPrivateHabitats().get(habitat.getId());
					if (ownHabitat != null && ownHabitat.getNextTransitArrivalDate() != null) {
						ITimerItemListener listener = new ITimerItemListener() {
							@Override
							public void onTick(BkCountDownTimer pTimer) {
								// This listener reads the view from the timer, not the captured
								// cell, and the local name shadows the outer view.
								SectionCellView view = (SectionCellView)pTimer.getView();
								view.setSecondaryText(DateTimeUtils.getFormattedTimerDateAndTime(context, pTimer.getEndTime()));
							}

							@Override
							public void onFinished(BkCountDownTimer pTimer) {
								if (pTimer.getView() instanceof SectionCellView) {
									SectionCellView view = (SectionCellView)pTimer.getView();
									view.setSecondaryText(context.getString(R.string.finished));
								}
							}
						};
						view.startTimer(timerController, ownHabitat.getNextTransitArrivalDate(), listener);
					}
					// A positive count prefixes the label, e.g. 3 gives "3 " plus the transits
					// string. Zero shows the bare label.
					int transitCount = HabitatUtils.getTransitCount(context, habitat);
					if (transitCount > 0)
						view.setPrimaryText(transitCount + " " +  context.getString(R.string.transits));
					else
						view.setPrimaryText(context.getString(R.string.transits));
				}
				break;
			case TYPE_SPEEDUP_ALL_RETURNING_TRANSITS:
				view.setLeftIcon(R.drawable.speedup_returning_transit);
				view.setPrimaryText(context.getString(R.string.accelerate_returning_transit));
				break;
            case TYPE_CARRYING_SILVER:
                final Pair<GameResource, Integer> data = (Pair<GameResource, Integer>)pItem.getObject();
                final GameResource carriedResource = data.first;
                final Integer amount = data.second;
                view.setLeftIcon(carriedResource.iconId);
                view.setPrimaryText(context.getString(carriedResource.nameId));
                view.setRightText(String.valueOf(amount));
                break;

			}
		}
	}   	
   	
   	/**
   	 * Returns true whenever the transit qualifies for synchronization: the feature is enabled,
   	 * silver is not global, the destination is not the selected habitat, and the synchronization
   	 * type is 0 (defense icon) or 2 (attack icon). It returns true even when no button is set,
   	 * which still stops the caller from offering speed-up. Any other type leaves synchIcon at -1
   	 * and returns false.
   	 */
   	private boolean setSynchronizeTransit(final SectionCellView pView, final SectionItem pItem, Transit transit) {						
			boolean result = false;
		int synchIcon = -1;
		if (context.session.defaultvalues.transitSynchronizationEnabled &&
				!context.session.globalSilver() && transit.getDestination().getId() != context.session.getSelectedHabitat().getId()) {
			if (transit.getSynchronizationType(context) == 0)
				synchIcon = R.drawable.defense_synch;
			else if (transit.getSynchronizationType(context) == 2)
				synchIcon = R.drawable.attack_synch;
		}		
		if (synchIcon != -1) {			
			int fastestUnitId = context.session.getSelectedHabitat().getFastestUnitId();
			// A fastest unit id of zero or less sets no right icon at all, yet the method still
			// returns true.
			if (fastestUnitId > 0) {
				// The selected habitat's fastest unit decides whether the synchronize button is
				// shown, or the plain arrow when that unit cannot reach the transit in time.
				Unit fastestUnit = context.session.model.units.findById(fastestUnitId);
				//We have an unit that can access this transit, synchronize 
				if (fastestUnit.canSynchTransit(context, transit)) {
					pView.setRightAction(synchIcon,
							TRANSIT_SYNCH_ACTION);
					ITimerItemListener listener = new ITimerItemListener() {

						@Override
						public void onTick(BkCountDownTimer pTimer) {
						}

						@Override
						public void onFinished(BkCountDownTimer pTimer) {
							// Resetting before setupViewItem clears the action and timers from the
							// previous rendering. The re-run then re-evaluates canSynchTransit,
							// typically showing the arrow once the window has passed.
							pView.resetView(TransitSection.this, pItem);
							setupViewItem(pView, pItem);
						}						
					};
					// Ends when the fastest unit can no longer synchronize with this transit.
					pView.startTimer(timerController, fastestUnit.getSynchTimeOut(transit, context), listener);
				}
				else {
					pView.setRightIcon(R.drawable.clickable_arrow);
				}				
			}
			result = true;
		}						
		return result;
	}
   	
   	/**
   	 * Fallback when synchronization does not apply: the speed-up action only if the transit allows
   	 * it, otherwise the plain clickable arrow.
   	 */
   	private void setSpeedupReturningTroops(SectionCellView pView, Transit transit) {
   		if (transit != null && transit.canSpeedup(context))
			pView.setRightAction(R.drawable.speedup_returning_transit, TRANSIT_SPEEDUP_ACTION);
		else
			pView.setRightIcon(R.drawable.clickable_arrow);
   	}
}
