/*
 * Fills list cells that show a running building upgrade of one habitat. For each cell item,
 * setupViewItem looks up the target building in the session model and sets its icon, name and tag.
 * It then starts a countdown to the upgrade's completion time. A listener rewrites the
 * level-and-time-left line on every tick and swaps in the finish text when the timer ends. The
 * upgrade-state helper of BuildingBasicInformationSection refreshes the rest of the cell at bind
 * time and on each callback.
 */
package com.dorrefen.bk.ui.castle.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.habitat.BuildingUpgrade;
import com.dorrefen.bk.model.habitat.BuildingUpgrades;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.common.controller.ITimerItemListener;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

/**
 * UI section.
 * 
 */
public class BuildingUpgradeSection extends AbstractSection {

	/**
	 * Habitat whose upgrade list is handed to the upgrade-state helper for every bound cell; it is
	 * set once in the constructor.
	 */
	private final Habitat mCurrentHabitat;

	/**
	 * Passes the parameters to its super class.
	 * 
	 * @param pTimeController
	 * @param pActivity
	 */
	public BuildingUpgradeSection(final ISectionDataSource pSectionDataSource, final BkActivity pActivity,
			final IControllerTimer pTimeController, final Habitat currentHabitat,
			final SectionListView.OnSectionItemEventListener pClickListener) {
		super(pSectionDataSource, pActivity, pTimeController, pClickListener);
		mCurrentHabitat = currentHabitat;
	}

	/**
	 * @see com.dorrefen.bk.ui.common.section.AbstractSection#setupViewItem(android.view.View, com.dorrefen.bk.ui.common.datasource.SectionItem)
	 */
	@Override
	public void setupViewItem(final View pView, final SectionItem pItem) {
		// Items of any other view type are left untouched.
		if (pItem.isOfType(SectionCellView.class)) {

			final BuildingUpgrade upgrade = (BuildingUpgrade) pItem.getObject();
			// The upgrade names its target by id, so the building's icon, name, key and level all
			// come from the session model rather than from the upgrade.
			final Building building = context.session.model.buildings.findById(upgrade.getBuildingTargetId());
			final BuildingUpgrades upgradeList = mCurrentHabitat.getUpgrades();

			((SectionCellView) pView).setLeftIcon(building.iconId);
			((SectionCellView) pView).setTag(building.primaryKey);
			((SectionCellView) pView).setPrimaryText(context.getString(building.nameId));
			((SectionCellView) pView).setRightAction(0, 0);

			// The level is read once at bind time and captured by the listener, so every tick
			// shows this same value.
			final Integer currentLevel = building.level;
			ITimerItemListener timerListener = new ITimerItemListener() {

				public void onTick(BkCountDownTimer pTimer) {
					// The view is read back from the timer and used only if it is a
					// SectionCellView; otherwise the tick does nothing.
					if (pTimer.getView() instanceof SectionCellView) {
						SectionCellView v = (SectionCellView) pTimer.getView();
						v.setSecondaryText(context.getString(R.string.level_xs_done_in_x, currentLevel,
								DateTimeUtils.getFormattedTimeWithSeconds(pTimer.getMillisLeft(context.session))));
						BuildingBasicInformationSection.updateUpgradeState(v, upgrade, upgradeList,
								context.session);
					}
				}

				// On completion the state is refreshed one last time, then the time-left line
				// gives way to the finish label.
				public void onFinished(BkCountDownTimer pTimer) {
					if (pTimer.getView() instanceof SectionCellView) {
						SectionCellView v = (SectionCellView) pTimer.getView();
						BuildingBasicInformationSection.updateUpgradeState(v, upgrade, upgradeList,
								context.session);
						v.setSecondaryText(context.getString(R.string.finish));
					}
				}
			};
			((SectionCellView) pView).startTimer(timerController, upgrade.getComplete(), timerListener);

			// Fills the text right away from the same completion time the timer counts toward, so
			// the cell shows the remaining time without waiting for a tick.
			String durationString = DateTimeUtils.getFormattedTimeWithSeconds(DateTimeUtils.getDeltaTimeMillisLeft(
					upgrade.getComplete(), context.session));
			((SectionCellView) pView).setSecondaryText(context.getString(R.string.level_xs_done_in_x, currentLevel,
					durationString));

			BuildingBasicInformationSection.updateUpgradeState(((SectionCellView) pView), upgrade, upgradeList,
					context.session);
		}
	}
}
