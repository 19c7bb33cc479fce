/*
 * Renders the rows of a screen for sending units and resources, bartering, spying, defending,
 * attacking and conquering, all drawn from a UnitAndResourceDataSource. SectionCellView rows show
 * summary values such as wanted resource, duration, arrival, capacity, destination, delay and
 * conquest details, plus action buttons. BkSlider rows let the user pick unit and resource
 * amounts. Subtype numbers are matched separately per view class, so 1 and 5 mean unit and
 * resource sliders, and 21 to 25 are button rows given as bare numbers. Unit sliders and the delay
 * row start timers against the data source's transit, then disable units or show "too slow" once
 * synchronization can no longer be reached.
 */
package com.dorrefen.bk.ui.castle.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.ui.castle.datasource.UnitAndResourceDataSource;
import com.dorrefen.bk.ui.common.controller.ITimerItemListener;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.basic.BkSlider;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.Date;
import java.util.List;

public class UnitAndResourceSection extends AbstractSection {
	
	/**
	 * Source of nearly every shown value. Only the unit, resource and resource-overview items read
	 * their own SectionItem object.
	 */
	private UnitAndResourceDataSource mDataSource;
    
    /** The Constant TYPE_WANTED_RESOURCE. */
	public static final int TYPE_WANTED_RESOURCE = 0;	
	
	/** The Constant TYPE_UNIT. */
	public static final int TYPE_UNIT = 1;		
	
	/** The Constant TYPE_UNIT_TRANSPORT_DURATION. */
	public static final int TYPE_UNIT_TRANSPORT_DURATION = 2;
	
	/** The Constant TYPE_UNIT_TRANSPORT_ARRIVAL. */
	public static final int TYPE_UNIT_TRANSPORT_ARRIVAL = 3;
	
	/** The Constant TYPE_UNIT_SECTION_CAPACITY. */
	public static final int TYPE_UNIT_SECTION_CAPACITY = 4;
	
	/** The Constant TYPE_RESOURCE. */
	public static final int TYPE_RESOURCE = 5;
	
	/** The Constant TYPE_RESOURCE_SECTION_CAPACITY. */
	public static final int TYPE_RESOURCE_SECTION_CAPACITY = 6;	
	
	/** The Constant TYPE_DESTINATION_HABITAT. */
	public static final int TYPE_DESTINATION_HABITAT = 7;
	
	/** The Constant TYPE_SYNCHRONIZE_DELAY. */
	public static final int TYPE_SYNCHRONIZE_DELAY = 8;	
	
	/** The Constant TYPE_CONQUER_INFO. */
	public static final int TYPE_CONQUER_INFO= 9;
	
	/** The Constant TYPE_CONQUER_RESOURCE. */
	public static final int TYPE_CONQUER_RESOURCE = 10;
	
	/** The Constant TYPE_CONQUER_UNIT. */
	public static final int TYPE_CONQUER_UNIT = 11;
	
	/** The Constant TYPE_CONQUER_DURATION. */
	public static final int TYPE_CONQUER_DURATION = 12;
	
	/** The Constant TYPE_CONQUER_ARRIVAL. */
	public static final int TYPE_CONQUER_ARRIVAL = 13;
	
	/** The Constant TYPE_CONQUER_ACTION. */
	public static final int TYPE_CONQUER_ACTION = 14;
	
	/** The Constant TYPE_ALL_RESOURCE_OVERVIEW. */
	public static final int TYPE_ALL_RESOURCE_OVERVIEW = 15;    
    
    public UnitAndResourceSection(ISectionDataSource dataSource, BkActivity pActivity, IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener, UnitAndResourceDataSource pDataSource) {
		super(dataSource, pActivity, pTimeController, pClickListener);		
		mDataSource = pDataSource;
	}
	
	/**
	 * Each view class has its own switch; unmatched subtypes and other view classes leave the view
	 * unchanged.
	 */
	@Override
	public void setupViewItem(View pView, SectionItem pItem) {		 
		if (pItem.isOfType(SectionCellView.class)) {
			SectionCellView view = (SectionCellView)pView;			
			switch (pItem.getSubType()) {
			case TYPE_WANTED_RESOURCE:
				view.setLeftIcon(mDataSource.getWantedResource().iconId);
				view.setPrimaryText(context.getString(mDataSource.getWantedResource().nameId));
				view.setRightText(String.valueOf(mDataSource.getTradeAmount()));
				break;			
			case TYPE_UNIT_TRANSPORT_DURATION:
				view.setLeftIcon(R.drawable.duration);
				view.setPrimaryText(context.getString(R.string.transport_duration));
				// Seconds are converted to milliseconds for formatting, e.g. 90 seconds becomes
				// 90000.
				view.setRightText(DateTimeUtils.getFormattedTimeWithSeconds(mDataSource.getSecondsToArrive() * 1000));				
				break;
			case TYPE_UNIT_TRANSPORT_ARRIVAL:				
				// Zero seconds shows the plain duration icon and a zero time. Any other value
				// shows a day/night icon and an arrival time computed from now plus that duration.
				if (mDataSource.getSecondsToArrive() == 0)
					view.setLeftIcon(R.drawable.duration);
				else
					view.setLeftIcon(DateTimeUtils.getDayNightIcon(context, mDataSource.getSecondsToArrive() * 1000));								
				view.setPrimaryText(context.getString(R.string.destination_eta));										
				if (mDataSource.getSecondsToArrive() == 0)
					view.setRightText(DateTimeUtils.getFormattedTimeWithSeconds(0L));
				else
					view.setRightText(DateTimeUtils.getArrivalTimeToString(context, mDataSource.getSecondsToArrive() * 1000 ));									
				break;
			case TYPE_UNIT_SECTION_CAPACITY:
				view.setLeftIcon(R.drawable.capacity);
				view.setPrimaryText(context.getString(R.string.transport_capacity));				
				// Displayed as used over maximum, e.g. "120 / 500".
				view.setRightText(mDataSource.getUsedCapacity() + " /" + " " + mDataSource.getMaxCapacity());				
				break;
			case TYPE_RESOURCE_SECTION_CAPACITY:
				view.setLeftIcon(R.drawable.capacity);
				view.setPrimaryText(context.getString(R.string.transport_capacity));
				// When the data source's action is 23 the row keeps only icon and label. Otherwise
				// it gets a capacity button with action id 0, enabled only while the maximum
				// capacity is above zero.
				if (mDataSource.getAction() != 23) {
					view.setRightTextAndRightAction(mDataSource.getUsedCapacity() + " /" + " " + mDataSource.getMaxCapacity(), R.drawable.capacity_full,
							0);
					if (mDataSource.getMaxCapacity() > 0)
						view.setRightActionEnabled(true);
					else 
						view.setRightActionEnabled(false);
				}
				break;
			case TYPE_DESTINATION_HABITAT:
				view.setLeftIcon(R.drawable.center_habitat);
				view.setPrimaryText(context.getTextParser().parseText(mDataSource.getDestinationHabitat().getName()));								
				// The day/night icon for the transit's ETA appears only when there is a transit
				// and the session reports night.
				if (mDataSource.getTransit() != null && context.session.night())
					view.setRightIcon(DateTimeUtils.getDayNightIcon(context, mDataSource.getTransit().getDestinationEta()));
				break;
			case TYPE_SYNCHRONIZE_DELAY:
				view.setLeftIcon(R.drawable.synch_delay);
				view.setPrimaryText(context.getString(R.string.delay));
				// While running, the right text counts down the time left. At the end it switches
				// to a red "too slow", because sending later would arrive after the transit.
				ITimerItemListener listener = new ITimerItemListener() {					
					@Override
					public void onTick(BkCountDownTimer pTimer) {
						view.setRightText(DateTimeUtils.getFormattedTimeWithSeconds(pTimer.getMillisLeft(context.session)));						
					}

					@Override
					public void onFinished(BkCountDownTimer pTimer) {
						view.setRightText(context.getString(R.string.too_slow));
						view.setRightTextColorRes(R.color.red);						
					}		
				};
				// delay = transit ETA − now − own travel time. For example, an ETA 600 s away with
				// 450 s of travel gives a 150 s delay, so the timer ends 150 s from now. A
				// negative delay puts the end date in the past.
				if (mDataSource.getSecondsToArrive() > 0) {
					long delay = mDataSource.getTransit().getDestinationEta().getTime() - context.session.getTime() - ((long)mDataSource.getSecondsToArrive()) * 1000L;
					view.startTimer(timerController, new Date(new BkDate(context).getTime() + delay), listener);					
				}
				else {
					//Count the units that are too slow to synchronize
					int cnt = 0;
					// With no travel time computed, every unit is checked against the transit. If
					// all are too slow, "too slow" is shown in red. An empty unit map also gives 0
					// == 0 and shows "too slow".
					for (UnitSliderContainer container : mDataSource.getUnits().values()) {
						if (container.getUnit().isTooSlowToSynchTransit(context,  mDataSource.getTransit()))
							cnt++;	
					}
					if (cnt == mDataSource.getUnits().size()) {
						view.setRightText(context.getString(R.string.too_slow));
						view.setRightTextColorRes(R.color.red);
					}
					else
						view.setRightText(DateTimeUtils.getFormattedTimeWithSeconds(0L));
				}
				break;
			case TYPE_CONQUER_INFO:
				// Builds "needed for conquest" text from the player's required amount of the
				// conquest resource, looked up by its primary key, and always one conquest unit.
				final int conquerResourceId = mDataSource.getConquerResource().primaryKey;
				
				final int conquerResourceNameId = mDataSource.getConquerResource().nameId;;
				final int conquerUnitNameId = mDataSource.getConquerUnit().getUnit().nameId;
				final Integer conquerAmount = context.session.player.getConquerResourceAmountArray().get(conquerResourceId);
				view.setDescriptionText(context.getString(R.string.needed_for_conquest_x1_and_x2, 
						conquerAmount + " " +context.getString(conquerResourceNameId),"1" +  " " + context.getString(conquerUnitNameId)));
				break;
			case TYPE_CONQUER_RESOURCE:
				view.setLeftIcon(mDataSource.getConquerResource().iconId);
				view.setPrimaryText(context.getString(mDataSource.getConquerResource().nameId));
				// Shows the player's conquest points, not an amount stored in a habitat.
				view.setRightText(String.valueOf(context.session.player.getConquestPoints()));
				break;
			case TYPE_CONQUER_UNIT:
				view.setLeftIcon(mDataSource.getConquerUnit().getUnit().iconId);
				view.setPrimaryText(context.getString(mDataSource.getConquerUnit().getUnit().nameId));	
				// Without habitat units the count is 0; otherwise it is looked up in the unit
				// dictionary by the unit's primary key.
				if (mDataSource.getConquerUnit().getHabitatUnits() == null)
					view.setRightText(String.valueOf(0));
				else
					view.setRightText(String.valueOf(mDataSource.getConquerUnit().getHabitatUnits().getHabitatUnitDictionary().get(mDataSource.getConquerUnit().getUnit().primaryKey)));
				break;
			case TYPE_CONQUER_DURATION:
				view.setLeftIcon(R.drawable.duration);
				view.setPrimaryText(context.getString(R.string.transport_duration));
				// Same conversion and layout as the transport duration and arrival rows, but using
				// the conquest travel time.
				view.setRightText(DateTimeUtils.getFormattedTimeWithSeconds(mDataSource.getConquerSecondsToArrive() * 1000));
				break;
			case TYPE_CONQUER_ARRIVAL:
				if (mDataSource.getConquerSecondsToArrive() == 0)
					view.setLeftIcon(R.drawable.duration);
				else
					view.setLeftIcon(DateTimeUtils.getDayNightIcon(context, mDataSource.getConquerSecondsToArrive() * 1000));													
				view.setPrimaryText(context.getString(R.string.destination_eta));										
				if (mDataSource.getConquerSecondsToArrive() == 0)
					view.setRightText(DateTimeUtils.getFormattedTimeWithSeconds(0L));
				else
					view.setRightText(DateTimeUtils.getArrivalTimeToString(context, mDataSource.getConquerSecondsToArrive() * 1000 ));
				break;
			case TYPE_CONQUER_ACTION:
				view.setLeftIcon(R.drawable.transit_attack);
				view.setPrimaryText(context.getString(R.string.conquerbuttontitle));
				view.setButtonMode(true);
				break;
			case TYPE_ALL_RESOURCE_OVERVIEW:
				view.setPrimaryText(context.getString(R.string.resources));
				//Add a caption per resource with amount and store capacity
				@SuppressWarnings("unchecked")
				final List<UnitAndResourceDataSource.ResourceContainer> resourceList = (List<UnitAndResourceDataSource.ResourceContainer>)pItem.getObject();
				for (UnitAndResourceDataSource.ResourceContainer resource : resourceList){
					view.addToBottomCaptionSection(resource.iconId, String.valueOf(resource.amount)+"/"+String.valueOf(resource.storeCapacity));					
				}
				break;
			// Barter button showing the wanted resource and the trade amount.
			case 21:
				view.setLeftIcon(mDataSource.getWantedResource().iconId);
				view.setPrimaryText(context.getString(R.string.barter_x, context.getString(mDataSource.getWantedResource().nameId)));
				view.setRightText(String.valueOf(mDataSource.getTradeAmount()));
				view.setButtonMode(true);
				break;
			case 22:						
				view.setLeftIcon(R.drawable.transit_transport);
				view.setPrimaryText(context.getString(R.string.send_resources));
				view.setRightIcon(android.R.drawable.ic_menu_info_details);
				view.setButtonMode(true);
				break;
			case 23:
				view.setLeftIcon(R.drawable.transit_spy);
				view.setPrimaryText(context.getString(R.string.send_spy));
				view.setRightIcon(android.R.drawable.ic_menu_info_details);				
				view.setButtonMode(true);
				break;
			// Defence and attack buttons: with a transit present the label offers to synchronize
			// with it, otherwise to defend or attack the habitat.
			case 24:
				if (mDataSource.getTransit() != null)
					view.setPrimaryText(context.getString(R.string.synchronize_defence));
				else
					view.setPrimaryText(context.getString(R.string.defend_habitat));
				view.setLeftIcon(R.drawable.transit_defense);				
				view.setRightIcon(android.R.drawable.ic_menu_info_details);				
				view.setButtonMode(true);
				break;
			case 25:
				if (mDataSource.getTransit() != null)
					view.setPrimaryText(context.getString(R.string.synchronize_battle));
				else
					view.setPrimaryText(context.getString(R.string.attack_habitat));
				view.setLeftIcon(R.drawable.transit_attack);
				view.setRightIcon(android.R.drawable.ic_menu_info_details);				
				view.setButtonMode(true);
				break;
			}
			
		}
		else if (pItem.isOfType(BkSlider.class)) {
			final BkSlider view = (BkSlider)pView;
			switch (pItem.getSubType()) {
			// Range and available maximum both come from the container's maximum amount. The
			// current amount is set before updateButtons so the buttons match the range. With a
			// transit, a unit already too slow is zeroed, disabled and coloured red at once.
			// Otherwise a timer does the same when the unit's synchronization window ends. Without
			// a transit, setEnabled is not called here.
			case TYPE_UNIT:				
				final Unit unit = (Unit)pItem.getObject();
				final UnitSliderContainer unitContainer = mDataSource.getUnits().get(unit.primaryKey);
				view.setTextAndIcon(context.getString(unit.nameId), unit.iconId);
				view.setMin(0);
				view.setMax(unitContainer.getMaximumAmount());
				view.setMaxAvailable(unitContainer.getMaximumAmount());
				view.setProgress(unitContainer.getAmount());
				view.updateButtons();
				if (mDataSource.getTransit() != null) {					
					if (unit.isTooSlowToSynchTransit(context, mDataSource.getTransit())) {
						view.setProgress(0);
						view.setEnabled(false);
						view.setCenterTextColorRes(R.color.red);
					}
					else {
						ITimerItemListener listener = new ITimerItemListener() {
							@Override
							public void onTick(BkCountDownTimer pTimer) {						
							}

							@Override
							public void onFinished(BkCountDownTimer pTimer) {
								view.setProgress(0);
								view.setEnabled(false);
								view.setCenterTextColorRes(R.color.red);
							}									
						};
						view.startTimer(timerController, unit.getSynchTimeOut(mDataSource.getTransit(), context), listener);
						view.setEnabled(true);
					}
				}
				break;
			case TYPE_RESOURCE:
				final GameResource resource = (GameResource)pItem.getObject();
				// Progress is counted in rate steps: with a rate of 10, an amount of 250 shows as
				// 25. The upper bound is the tradeable amount, and the available marker is the
				// stored amount. When a wanted resource exists, the label shows the exchange rate
				// as "rate X : 1 Y".
				final ResourceSliderContainer resourceContainer = mDataSource.getResources().get(resource.primaryKey);
				view.setMin(0);
				view.setMax(resourceContainer.getMaxTradeableAmount());				
				view.setMaxAvailable(resourceContainer.getMaxStoreAmount());
				view.setProgressStep(resourceContainer.getRate());				
				String label = context.getString(resourceContainer.getResource().nameId);
				if (mDataSource.getWantedResource() != null)
					label = resourceContainer.getRate() + " " + context.getString(resourceContainer.getResource().nameId)+ " : " + String.valueOf(1) + " " + context.getString(mDataSource.getWantedResource().nameId);
				view.setTextAndIcon(label, resourceContainer.getResource().iconId);				
				view.setProgress(resourceContainer.getAmount()/resourceContainer.getRate());		
				view.updateButtons();
				// Disabled when nothing is stored, transport capacity is zero, or nothing is
				// chosen yet and the capacity left is below one rate step. For example, 5 left
				// with a rate of 10 disables the slider. This branch never re-enables a slider.
				if (resourceContainer.getMaxStoreAmount() == 0 || mDataSource.getMaxCapacity() == 0 || 
					(resourceContainer.getAmount() == 0 && mDataSource.getCapacityLeft() < resourceContainer.getRate()))
					view.setEnabled(false);								
				break;
			}
		}
	}    
}
