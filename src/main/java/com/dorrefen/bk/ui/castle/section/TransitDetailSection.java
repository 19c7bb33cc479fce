/*
 * Fills the detail rows of a transit with cell views, choosing the content by the item's sub-type.
 * The rows cover units with their count, the slowest unit, carried resources with their amount,
 * and two button rows for calling for help and planning an attack. Each sub-type expects a
 * different object on the item: a pair of unit and count, a bare unit, a pair of resource and
 * amount, or a pair of booleans whose second element drives the button's enabled state.
 */
package com.dorrefen.bk.ui.castle.section;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

public class TransitDetailSection extends AbstractSection {

	/**
	 * Sub-type values 0 to 4 select the row kind in setupViewItem.
	 */
	public static final int TYPE_UNIT = 0;

	public static final int TYPE_SLOWEST_UNIT = 1;

	public static final int TYPE_RESOURCE = 2;

	public static final int TYPE_CALL_FOR_HELP = 3;

	public static final int TYPE_PLAN_ATTACK = 4;

	public TransitDetailSection(ISectionDataSource dataSource, BkActivity activity, IControllerTimer timeController, SectionListView.OnSectionItemEventListener listener) {
		super(dataSource, activity, timeController, listener);
	}

	/**
	 * @see com.dorrefen.bk.ui.common.section.AbstractSection#setupViewItem(android.view.View,
	 *      com.dorrefen.bk.ui.common.datasource.SectionItem)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			SectionCellView view = (SectionCellView) pView;
			Pair<GameResource, Integer> resourceData = null;
			// A sub-type outside 0 to 4 matches no case, so the view is left unchanged.
			switch (pItem.getSubType()) {
			case TYPE_UNIT:
				Pair<Unit, Integer> unitData = (Pair<Unit, Integer>) pItem
						.getObject();
				Unit unit = unitData.first;
				Integer amount = unitData.second;
				view.setLeftIcon(unit.iconId);
				view.setPrimaryText(context.getString(unit.nameId));
				// The arrow icon marks the row as clickable and sits next to the unit count.
				view
						.setRightIconAndText(R.drawable.clickable_arrow, String
								.valueOf(amount));
				break;
			case TYPE_SLOWEST_UNIT:
				// Reuses the unit variable declared in the previous case, which is legal because
				// all cases of a switch share one scope.
				unit = (Unit) pItem.getObject();
				view.setLeftIcon(unit.iconId);
				view.setPrimaryText(context.getString(unit.nameId));
				view.setRightIcon(R.drawable.clickable_arrow);
				break;
			case TYPE_RESOURCE:
				// Reuses resourceData, declared before the switch and filled only in this case.
				resourceData = (Pair<GameResource, Integer>) pItem.getObject();
				GameResource resource = resourceData.first;
				Integer resourceAmount = resourceData.second;
				view.setLeftIcon(resource.iconId);
				view.setPrimaryText(context.getString(resource.nameId));
				view.setRightText(String.valueOf(resourceAmount));
				break;
			case TYPE_CALL_FOR_HELP:
				Pair<Boolean, Boolean> dataHelp = (Pair<Boolean, Boolean>) pItem.getObject();
				// Only the second boolean is read. True means help was already called, so the
				// button is disabled.
				boolean isHelpCalled = dataHelp.second;
				view.setButtonMode(true);
				view.setLeftIcon(R.drawable.button_alliance);
				view.setPrimaryText(context.getString(R.string.call_help));
				view.setRightIcon(android.R.drawable.ic_menu_info_details);
				view.setEnabled(!isHelpCalled);
				break;
			case TYPE_PLAN_ATTACK:
				Pair<Boolean, Boolean> data = (Pair<Boolean, Boolean>) pItem.getObject();
				boolean canInstantAttack = data.second;
				view.setButtonMode(true);
				view.setLeftIcon(R.drawable.button_alliance);
				view.setPrimaryText(context.getString(R.string.plan_attack));
				view.setRightIcon(android.R.drawable.ic_menu_info_details);
				// Equivalent to !canInstantAttack: when an instant attack is possible, the
				// plan-attack button is disabled.
				view.setEnabled(canInstantAttack ? false : true);
				break;
			}
		}
	}
}
