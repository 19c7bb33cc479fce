/*
 * Turns clicks and slider moves on the unit and resource selection screen into changes to a shared
 * UnitAndResourceDataSource and into network requests. onActionPerformed dispatches on the item's
 * view type and sub type. Slider moves write the new amount into the matching slider container,
 * recompute the data source, then redraw rows. Cell clicks call one of the private handlers or
 * open an info dialog. Each handler checks capacity on the data source first and shows an error
 * dialog if that fails; otherwise it runs a NetworkTask that reads the current selection and sends
 * it to the session for the selected habitat and the destination.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.util.SparseIntArray;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.InfoDialog;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.ui.castle.datasource.SelectedItemContainer;
import com.dorrefen.bk.ui.castle.datasource.UnitAndResourceDataSource;
import com.dorrefen.bk.ui.castle.section.ResourceSliderContainer;
import com.dorrefen.bk.ui.castle.section.UnitSliderContainer;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.map.controller.MapHabitatActionSectionListener;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.basic.BkSlider;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The action listener which handles the user interface events of the units
 * screen.
 */
public class UnitAndResourceEventListener extends DefaultSectionListener {
	/**
	 * Shared with the owning screen: every handler reads selections, capacities, destination and
	 * transit from it, and slider events write amounts into it.
	 */
	private UnitAndResourceDataSource mDataSource;
	public UnitAndResourceEventListener(ListViewController pController,
			UnitAndResourceDataSource pDataSource) {
		super(pController);
		mDataSource = pDataSource;
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		// Stays false when no case matches, for the map click, and for info-icon clicks, which
		// only open a dialog.
		boolean isHandled = false;
		if (pEvent.getItem().isOfType(
				SectionCellView.class)) {
			SectionCellView view = (SectionCellView) pEvent.getView();
			switch (pEvent.getItem().getSubType()) {
				case 6:
					if (view.isRightActionClicked(pEvent)) {
						// Only the right action of this cell fills capacity. Afterwards all cell
						// rows (-1) are redrawn, along with slider rows of sub type 5, the sub
						// type the resource-slider branch below handles, so totals and resource
						// sliders show the new values.
						mDataSource.fillCapacity(context);
						controller.updateRowsByType(SectionCellView.class, -1);
						controller.updateRowsByType(BkSlider.class, 5);
						isHandled = true;
					}
					break;
				case 7:
					if (view.isItemViewClicked(pEvent)) {
						// Centres the map on the destination habitat without marking the event
						// handled.
						controller.showOnMap(mDataSource.getDestinationHabitat());
					}
					break;
				case 14:
					if (view.isItemViewClicked(pEvent)) {
						onConquer(mDataSource);
						isHandled = true;
					} else if (view.isRightIconClicked(pEvent)) {
						// The info page is chosen from the current transit, so the text can differ
						// between transits.
						new InfoDialog(controller.activity(), MapHabitatActionSectionListener.getConquerInfoPage(mDataSource.getTransit())).show();
					}
					break;
				case 21:
					if (view.isItemViewClicked(pEvent)) {
						onExchangeResources(mDataSource);
						isHandled = true;
					}
					break;
				case 22:
					if (view.isItemViewClicked(pEvent)) {
						// Send res cell has been clicked
						onSendResources(mDataSource);
						isHandled = true;
					} else if (view.isRightIconClicked(pEvent)) {
						// Info icon of send resource has been clicked
						new InfoDialog(controller.activity(), MapHabitatActionSectionListener.getSendResourceInfoPage()).show();
					}
					break;
				case 23:
					if (view.isItemViewClicked(pEvent)) {
						// Send spy cell has been clicked
						onSendSpy(mDataSource);
						isHandled = true;
					} else if (view.isRightIconClicked(pEvent)) {
						// Info icon of send spy has been cicked
						new InfoDialog(controller.activity(),
								MapHabitatActionSectionListener.getSendSpyInfoPage()).show();
					}
					break;
				case 24:
					if (view.isItemViewClicked(pEvent)) {
						onSendSupport(mDataSource);
						isHandled = true;
					} else if (view.isRightIconClicked(pEvent)) {
						// info icon of support
						new InfoDialog(controller.activity(), MapHabitatActionSectionListener.getSendSupportInfoPage(mDataSource.getTransit())).show();
					}
					break;
				case 25:
					if (view.isItemViewClicked(pEvent)) {
						// attack button has been clicked
						onSendAttack(mDataSource);
						isHandled = true;
					} else if (view.isRightIconClicked(pEvent)) {
						// info icon of attack has been clicked
						new InfoDialog(controller.activity(), MapHabitatActionSectionListener.getSendAttackInfoPage(mDataSource.getTransit())).show();
					}
					break;
			}
		} else if (pEvent.getItem().isOfType(BkSlider.class)) {
			switch (pEvent.getItem().getSubType()) {
				case 1:
					// Unit slider changed
					Unit unit = (Unit) pEvent.getItem().getObject();
					// The unit containers are looked up by the unit's primary key, taken from the
					// slider item's object.
					UnitSliderContainer container = mDataSource.getUnits().get(unit.primaryKey);
					// Slider events that do not come from the user leave the unit amount
					// unchanged.
					if (pEvent.isSliderEvent() && pEvent.getSliderEvent().isFromUser()) {
						container.setAmount(pEvent.getSliderEvent().getNewAmount());
						mDataSource.update(context);
						controller.updateRowsByType(SectionCellView.class, -1);
						controller.updateRowsByType(BkSlider.class, 5);
						isHandled = true;
					}
					break;
				case 5:
					// Slider changed
					GameResource resource = (GameResource) pEvent.getItem().getObject();
					ResourceSliderContainer sliderContainer = mDataSource.getResources().get(resource.primaryKey);
					// Unlike unit sliders, any slider event updates the resource amount,
					// recomputes the data source and redraws the cells.
					if (pEvent.isSliderEvent()) {
						sliderContainer.setAmount(pEvent.getSliderEvent().getNewAmount());
						mDataSource.update(context);
						controller.updateRowsByType(SectionCellView.class, -1);
						// The resource sliders are redrawn only after a user move, so a non-user
						// event updates totals and cells without another slider redraw.
						if (pEvent.getSliderEvent().isFromUser()) {
							controller.updateRowsByType(BkSlider.class, 5);
						}
						isHandled = true;
					}
					break;
			}
		}
		return isHandled;
	}
	
	/**
	 * Handles the Action which is started by sending an action attack
	 * and using some troops to conquer the habitat.
	 * @param pDataSource The dataSource which contains all the needed
	 * data.
	 */
	private void onConquer(final UnitAndResourceDataSource pDataSource) {
		// Conquest is refused with the capacity error dialog unless getMaxCapacity is positive.
		if (pDataSource.getMaxCapacity() > 0) {
			controller.runNetworkTask(new NetworkTask() {
				
				@Override
				public void doNetwork() throws NetworkException, NetworkClientCommand  {
					// Copies the chosen unit counts into a plain map so that the conquest units
					// can be added on top.
					Map<Integer, Integer> units = new HashMap<Integer, Integer>();
					SelectedItemContainer container = pDataSource.getUnitSelectionMap();
					for (Integer itr : container) {
						int unitKey = itr;
						int unitCount = container.getValue(unitKey);
						units.put(unitKey, unitCount);
					}
					
					// Each id in unitsNeededForConquest that the model finds is put with count 1,
					// replacing any count chosen for that unit; ids the model does not know are
					// skipped. For example, a selection {3:10, 7:2} with conquest unit 7 becomes
					// {3:10, 7:1}.
					for (int unitId : context.session.defaultvalues.unitsNeededForConquest) {
						Unit conquestUnit = context.session.model.units.findById(unitId);
						if (conquestUnit != null) {
							units.put(conquestUnit.primaryKey, 1);
						}
					}
					
					// Sent as an attack with an empty resource string and the data source's
					// transit.
					context.session.transitActionAttack(context.session.getSelectedHabitat().getId(), 
							pDataSource.getDestinationHabitat().getId(), 
							StringUtils.urlDict(units), "", 
							pDataSource.getTransit());
				}
			});
		} else {
			controller.showErrorDialog(context.getString(R.string.insuffient_capacity), 
					context.getString(R.string.please_assign_more_transport_units_or_reduce_the_amount_of_resources));
		}
	}

	/**
	 * Handles the action which is started by the send attack
	 * cell.
	 * @param pDataSource The dataSource which contains all data
	 * which is needed to handle the event.
	 */
	private void onSendAttack(final UnitAndResourceDataSource pDataSource) {
		if (pDataSource.getMaxCapacity() > 0) {
			controller.runNetworkTask(new NetworkTask() {
				
				@Override
				public void doNetwork() throws NetworkException, NetworkClientCommand {
					// The unit selection is stored as the last formation inside the task, before
					// the attack request is made.
					context.saveLastFormation(pDataSource.getUnitSelectionMap().getSelectionSparseArray());
					SparseIntArray resources;
					// When silver is global, an empty resource array is sent in place of the
					// selected resources.
					if (context.session.globalSilver()) {
						resources = new SparseIntArray();
					} else {
						resources = pDataSource.getResourceSelectionMap().getSelectionSparseArray();
					}
					context.session.transitActionAttack(context.session.getSelectedHabitat().getId(), 
							pDataSource.getDestinationHabitat().getId(), 
							StringUtils.urlDict(pDataSource.getUnitSelectionMap().getSelectionSparseArray()), 
							StringUtils.urlDict(resources), 
							pDataSource.getTransit());
					// The reset runs only after transitActionAttack returns; if it throws, the
					// reset is skipped and the selection stays.
					pDataSource.resetUnitAndResourceSelection(context);
				}
			});
		} else {
			controller.showErrorDialog(context.getString(R.string.insuffient_capacity), 
					context.getString(R.string.please_assign_more_transport_units_or_reduce_the_amount_of_resources));
		}
	}

	/**
	 * Handles the action which is started by clicking on the
	 * support button.
	 * @param pDataSource The dataSource which contains all needed
	 * information to execute the action.
	 */
	private void onSendSupport(final UnitAndResourceDataSource pDataSource) {
		if (pDataSource.getMaxCapacity() > 0) {
			controller.runNetworkTask(new NetworkTask() {
				
				@Override
				public void doNetwork() throws NetworkException, NetworkClientCommand {
					// Support carries units only; the resource argument is the dictionary string
					// of an empty map.
					context.session.transitActionSupport(context.session.getSelectedHabitat().getId(), 
							pDataSource.getDestinationHabitat().getId(), 
							StringUtils.urlDict(pDataSource.getUnitSelectionMap().getSelectionSparseArray()), 
							StringUtils.urlDict(new HashMap<Integer, Integer>()), 
							pDataSource.getTransit());
					pDataSource.resetUnitAndResourceSelection(context);
				}
			});
		} else {
			controller.showErrorDialog(context.getString(R.string.insuffient_capacity), 
					context.getString(R.string.please_assign_more_transport_units_or_reduce_the_amount_of_resources));
		}
	}

	/**
	 * Handles the action which is started by using the send spy cell.
	 * @param pContainer The container which has the needed data.
	 */
	private void onSendSpy(final UnitAndResourceDataSource pContainer) {
		// Spying checks used capacity rather than max capacity; on failure the dialog names the
		// spy item.
		if (pContainer.getUsedCapacity() > 0) {
			controller.runNetworkTask(new NetworkTask() {
				
				@Override
				public void doNetwork() throws NetworkException, NetworkClientCommand {
					// The cost is the sum of every selected resource amount; for example,
					// selections of 40 and 60 give 100.
					int copperCosts = 0;
					SelectedItemContainer container = pContainer.getResourceSelectionMap();
					for (Integer itr : container) {
						copperCosts += container.getValue(itr);
					}
					context.session.transitActionSendSpy(context.session.getSelectedHabitat().getId(), 
							pContainer.getDestinationHabitat().getId(), copperCosts);
					pContainer.resetUnitAndResourceSelection(context);
				}
			});
		} else {
			// The message joins resources_needed, a colon and the string resource returned by
			// getSpyItem.
			controller.showErrorDialog(context.getString(R.string.resources_needed), context.getString(R.string.resources_needed) + ":" +
					context.getString(context.getSpyItem()));
		}
	}
	/**
	 * Handles the action which is started by the send resource cell.
	 * @param pDataSource The container holds the needed information
	 * for executing the action.
	 */
	private void onSendResources(final UnitAndResourceDataSource pDataSource) {
		// Two checks in order: transport capacity must be positive, then something must be
		// selected. Each failure shows its own message.
		if (pDataSource.getMaxCapacity() > 0) {
			if (pDataSource.getUsedCapacity() > 0) {
				controller.runNetworkTask(new NetworkTask() {
					
					@Override
					public void doNetwork() throws NetworkException, NetworkClientCommand {
						context.session.transitActionSendResources(context.session.getSelectedHabitat().getId(), 
								pDataSource.getDestinationHabitat().getId(), 
								StringUtils.urlDict(pDataSource.getUnitSelectionMap().getSelectionSparseArray()), 
								StringUtils.urlDict(pDataSource.getResourceSelectionMap().getSelectionSparseArray()));
						pDataSource.resetUnitAndResourceSelection(context);
					}
				});
			} else {
				controller.showErrorDialog(context.getString(R.string.insuffient_capacity), 
						context.getString(R.string.alertmessagenoresourcesselected));
			}
		} else {
			controller.showErrorDialog(context.getString(R.string.insuffient_capacity), 
					context.getString(R.string.please_assign_more_transport_units_or_reduce_the_amount_of_resources));
		}
	}
	/**
	 * Handles the exchange resources cell. Trades the selected resources
	 * for conquest points or exchanges them for the wanted resource.
	 * @param pDataSource The dataSource which contains the selection.
	 */
	private void onExchangeResources(final UnitAndResourceDataSource pDataSource) {
		// Zero max capacity is accepted only for a conquest exchange; in both cases used capacity
		// must be nonzero, which the next branch checks.
		if (pDataSource.getMaxCapacity() == 0 && !pDataSource.isConquestExchange(context)) {
			controller.showErrorDialog(context.getString(R.string.insuffient_capacity), 
					context.getString(R.string.please_assign_more_transport_units_or_reduce_the_amount_of_resources));
		} else if (pDataSource.getUsedCapacity() == 0) {
			controller.showErrorDialog(context.getString(R.string.insuffient_capacity), 
					context.getString(R.string.alertmessagenoresourcesselected));
		} else {
			// The wanted resource's sound plays right away, before the network task runs and
			// whether or not it succeeds.
			context.getSoundManager().playSfxSound(context.session.model.resources.findById(
					pDataSource.getWantedResource().primaryKey).soundId);
			controller.runNetworkTask(new NetworkTask() {
				
				@Override
				public void doNetwork() throws NetworkException, NetworkClientCommand {
					// The conquest check is made again inside the task. A conquest trade sends
					// only the resource selection, while a normal exchange sends the wanted
					// resource key plus the resource and unit selections.
					if (pDataSource.isConquestExchange(context)) {
						context.session.tradeConquestPoints(context.session.getSelectedHabitat().getId(), 
								StringUtils.urlDict(pDataSource.getResourceSelectionMap().
								getSelectionSparseArray()));
					} else {
						context.session.exchangeResource(context.session.getSelectedHabitat().getId(), 
								pDataSource.getWantedResource().primaryKey, 
								StringUtils.urlDict(pDataSource.getResourceSelectionMap().getSelectionSparseArray()), 
								StringUtils.urlDict(pDataSource.getUnitSelectionMap().getSelectionSparseArray()));
					}
					pDataSource.resetUnitAndResourceSelection(context);
				}
			});
		}
	}
}
