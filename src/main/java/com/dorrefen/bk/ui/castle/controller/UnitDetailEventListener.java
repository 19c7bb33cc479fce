/*
 * Handles clicks on the unit detail screen: a click on a sub type 2 cell takes the Knowledge from
 * the second member of the item's Pair and opens its detail controller by primary key. All other
 * events are ignored, and the method always returns false.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.util.Pair;

import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

/**
 * The action listener which handles the user interface events of the unit detail screen.
 *
 */
public class UnitDetailEventListener extends DefaultSectionListener {
	public UnitDetailEventListener(ListViewController pController) {
		super(pController);
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		boolean isHandled = false;
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			SectionCellView view = (SectionCellView) pEvent.getView();
			switch (pEvent.getItem().getSubType()) {
				case 2:
					if (view.isItemViewClicked(pEvent)) {
						// The first member of the Pair is not used here.
						Pair<?, ?> pair = (Pair<?, ?>) pEvent.getItem()
							.getObject();
						Knowledge which = (Knowledge) pair.second;
						KnowledgeDetailController.onShowKnowledgeDetails(controller, which.primaryKey);
					}
			}
		}
		return isHandled;
	}
}
