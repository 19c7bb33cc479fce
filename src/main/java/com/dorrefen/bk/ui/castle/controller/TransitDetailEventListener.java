package com.dorrefen.bk.ui.castle.controller;

import android.util.Pair;

import com.dorrefen.bk.controller.InfoDialog;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

/**
 * This class is the implementation for handling the events within the {@link TransitDetailSection}.
 * 
 */
public class TransitDetailEventListener extends DefaultSectionListener {

	/**
	 * Constructor
	 * 
	 * @param pController The {@link ListViewController} which this {@link TransitDetailEventListener}
	 *            belongs to.
	 */
	public TransitDetailEventListener(ListViewController pController) {
		super(pController);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		boolean clicked = false;

		// Only cell views are handled. Any other item leaves clicked false, so the event is
		// reported as not consumed.
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			SectionCellView sectionCell = (SectionCellView) pEvent.getView();

			// The subtype decides the object in the item. 0 holds Pair<Unit, Integer>, 1 holds a
			// Unit, and 3 and 4 hold Pair<Transit, Integer>. Any other subtype is ignored.
			switch (pEvent.getItem().getSubType()) {
			// Troops
			case 0:
				if (sectionCell.isItemViewClicked(pEvent)) {
					@SuppressWarnings("unchecked")
					Pair<Unit, Integer> unitAmounPair = (Pair<Unit, Integer>) pEvent.getItem().getObject();
					Unit unit = unitAmounPair.first;
					onShowUnitDetails(unit.primaryKey);
					clicked = true;
				}
				break;
			case 1:
				if (sectionCell.isItemViewClicked(pEvent)) {
					Unit unit = (Unit) pEvent.getItem().getObject();
					onShowUnitDetails(unit.primaryKey);
					clicked = true;
				}
				break;
			case 3:
				if (sectionCell.isItemViewClicked(pEvent)) {
					@SuppressWarnings("unchecked")
					Pair<Transit, Integer> transitAmountPair = (Pair<Transit, Integer>) pEvent.getItem().getObject();
					Transit transit = transitAmountPair.first;
					onCallForHelp(transit);
					clicked = true;
				}
				else if (sectionCell.isRightIconClicked(pEvent)) {
					InfoDialog infoDialog = new InfoDialog(controller.activity(),
							"CallHelpInfo.html");
					infoDialog.show();
					clicked = true;
				}
				break;
			// Handled exactly like subtype 3.
			case 4:
				if (sectionCell.isItemViewClicked(pEvent)) {
					@SuppressWarnings("unchecked")
					Pair<Transit, Integer> transitAmountPair = (Pair<Transit, Integer>) pEvent.getItem().getObject();
					Transit transit = transitAmountPair.first;
					onCallForHelp(transit);
					clicked = true;
				}
				else if (sectionCell.isRightIconClicked(pEvent)) {
					InfoDialog infoDialog = new InfoDialog(controller.activity(),
							"CallHelpInfo.html");
					infoDialog.show();
					clicked = true;
				}
				break;
			default:
				break;
			}
		}

		return clicked;
	}

	/**
	 * This will call help on a specific transit.
	 * 
	 * @param pTransit The {@link Transit} you are requesting for help.
	 */
	private void onCallForHelp(final Transit pTransit) {
		NetworkTask task = new NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				TransitDetailEventListener.this.context.session.callHelpOnTransit(pTransit.getId());
			}
		};
		// The request runs through the controller's runNetworkTask. pTransit is final so the
		// anonymous task can capture it.
		controller.runNetworkTask(task);
	}

	/**
	 * Show the details for a specific unit.
	 * 
	 * @param pUnitId The id of the unit you want to see the details for.
	 */
	private void onShowUnitDetails(Integer pUnitId) {
		UnitDetailController.showController(controller, pUnitId);
	}
}
