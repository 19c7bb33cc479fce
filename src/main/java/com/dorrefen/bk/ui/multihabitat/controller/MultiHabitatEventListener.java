/*
 * Handles taps on the multi-habitat section, dispatching on the item's sub type. The select-all
 * cell toggles a persisted flag and applies it to every habitat, or opens the info page from its
 * right icon. The action cell runs the controller's executeAction. A habitat cell toggles that
 * habitat's persisted selection. After any event, both cell types are refreshed so counts and
 * checkmarks stay current.
 */
package com.dorrefen.bk.ui.multihabitat.controller;

import com.dorrefen.bk.controller.InfoDialog;
import com.dorrefen.bk.ui.common.datasource.IPersistentValue;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.multihabitat.datasource.HabitatContainer;
import com.dorrefen.bk.ui.view.HabitatSectionCellView;
import com.dorrefen.bk.ui.view.SectionCellView;

/** Listens on actions on the cells and summary cell of the sectionview. */
public class MultiHabitatEventListener implements SectionListView.OnSectionItemEventListener {

	/**
	 * Used for the interface calls. The constructors shown pass the same controller as both
	 * arguments.
	 */
	private IMultiHabitatController mIMultiHabitatController;
	@SuppressWarnings("hiding")
	private MultiHabitatController mController;

	public MultiHabitatEventListener(MultiHabitatController pMultiHabitatController,
			IMultiHabitatController pIMultiHabitatController) {
		mIMultiHabitatController = pIMultiHabitatController;
		mController = pMultiHabitatController;
	}

	@Override
	public boolean onActionPerformed(SectionEvent mEvent) {
		boolean eventHandled = false;
		switch (mEvent.getItem().getSubType()) {
			// select all cell
			case 0:
				SectionCellView view = (SectionCellView) mEvent.getView();
				if (view.isItemViewClicked(mEvent)) {
					@SuppressWarnings("unchecked")
					IPersistentValue<Boolean> areAllHabitatsSelected = (IPersistentValue<Boolean>) mEvent.getItem().getObject();
					// The persisted flag is flipped first, and its new value is then applied to
					// all habitats.
					areAllHabitatsSelected.setValue(!areAllHabitatsSelected.getValue());
					mIMultiHabitatController.selectAllHabitats(areAllHabitatsSelected.getValue());
					eventHandled = true;
				}
				else if (view.isRightIconClicked(mEvent)) {
					// The info dialog opens only when a page is given. This path leaves the event
					// marked unhandled.
					if (mIMultiHabitatController.getInfoPage() != null) {
						new InfoDialog(mController.activity(),
								mIMultiHabitatController.getInfoPage()).show();
					}
				}
				break;
			// action cell
			case 1:
				mIMultiHabitatController.executeAction();
				eventHandled = true;
				break;
			// habitat cell
			case 2: {
				HabitatContainer container = (HabitatContainer) mEvent.getItem().getObject();
				IPersistentValue<Boolean> selected = container.getSelected();
				if (selected != null) {
					// a selected habitat can always be unselected, selecting requires an enabled view
					if (selected.getValue()) {
						selected.setValue(false);
						eventHandled = true;
					}
					else if (mEvent.getView().isEnabled()) {
						selected.setValue(true);
						eventHandled = true;
					}
				}
				break;
			}
			default:
				break;
		}
		// Rows are refreshed after every event, handled or not, including sub types the switch
		// ignores.
		mController.updateRowsByType(SectionCellView.class, -1);
		mController.updateRowsByType(HabitatSectionCellView.class, -1);
		return eventHandled;
	}

}
