/*
 * Builds the fixed menu of rows for the signed-in player's own profile screen. Each row is a
 * SectionItem for a SectionCellView, tagged with a subtype number and usually carrying either the
 * session player or null. Some rows appear only when a resource flag, a controller setting, a
 * store setting or a session value allows it. Separator items split the list into groups, and the
 * method returns the data source itself once the list is rebuilt.
 */
package com.dorrefen.bk.ui.profile.datasource;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

/**
 * Only fills the inherited mItemList; rendering and click handling rely on the subtype numbers
 * chosen here.
 */
public class ProfileDataSource extends DefaultDataSource {

	@Override
	public ISectionDataSource generateSectionItemList(BkContext context,
			Controller controller) {
		// A fresh list on each call, so calling again rebuilds the menu rather than appending
		// duplicate rows.
		mItemList = new ArrayList<SectionItem>();
		Player own = context.session.player;
		mItemList.add(new SectionItem(SectionCellView.class, own, 0));
		// The four-argument form passes an extra boolean; for the events row the same flag is also
		// stored in its pair, and for the vacation row it follows the vacation state.
		mItemList.add(new SectionItem(SectionCellView.class, own, false, 1));
		mItemList.add(new SectionItem(SectionCellView.class, own, false, 2));
		mItemList.add(new SectionItem(SectionCellView.class, own, 3));
		if (context.getResources().getBoolean(R.bool.has_artifacts)) {
			mItemList.add(new SectionItem(SectionCellView.class, null, 5));
		}
		if (controller.isGlobalSilver()) {
			mItemList.add(new SectionItem(SectionCellView.class, null, false, 6));
		}
		if (context.getStoreManager().getAchievementManager()
				.isShowOverviewEnabled()) {
			mItemList.add(new SectionItem(SectionCellView.class, null, 7));
		}
		// Subtype 4 is added after the optional 5–7 rows, so list position does not follow the
		// subtype numbers.
		mItemList.add(new SectionItem(SectionCellView.class, own, 4));
		mItemList.add(new SectionItem(SectionCellView.class, null, 8));
		if (context.session.defaultvalues.featureEventTracking) {
			// The events row is only as usable as the localization state; while texts are not
			// loaded, the flag is false both in the pair and on the item.
			boolean enableItem = context.session.localizationManager
					.isLocalizationLoaded();
			CharSequence title = context.getText(R.string.events);
			final Pair<CharSequence, Boolean> pair = new Pair<CharSequence, Boolean>(
					title, enableItem);
			mItemList.add(new SectionItem(SectionCellView.class, pair,
					enableItem, 15));
		}
		if (context.getResources().getBoolean(R.bool.chartboost_more_apps)) {
			mItemList.add(new SectionItem(SectionCellView.class, null, 9));
		}
		mItemList.add(SectionItem.createSeparatorItem());
		mItemList.add(new SectionItem(SectionCellView.class, null, 10));
		mItemList.add(SectionItem.createSeparatorItem());
		// The tutorial row brings its own separator, so the forum and FAQ group starts a new block
		// only when the tutorial row is present.
		if (context.session.tutorialManager.canBeResumed()) {
			mItemList.add(new SectionItem(SectionCellView.class, null, 11));
			mItemList.add(SectionItem.createSeparatorItem());
		}
		if (context.session.defaultvalues.globalForumURL != null) {
			mItemList.add(new SectionItem(SectionCellView.class, null, 12));
		}
		if (context.getResources().getBoolean(R.bool.faq_enabled)) {		
			mItemList.add(new SectionItem(SectionCellView.class, null, 13));
		}
		mItemList.add(SectionItem.createSeparatorItem());
		// The flag is true only while the player has no vacation start date.
		mItemList.add(new SectionItem(SectionCellView.class, own,
				own.getVacationStartDate() == null, 14));
		// Returns this, so the caller gets the same object that now holds the rebuilt list.
		return this;
	}
}
