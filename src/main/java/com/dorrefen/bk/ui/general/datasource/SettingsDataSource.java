/*
 * Builds the settings list from up to four groups: support-app debug rows, sound toggles, seven
 * notification toggles and two push notification toggles. Which groups appear is decided here,
 * when the list is built, from checks on the context. Each row carries a SettingsSection subtype
 * that the section uses to fill its cell.
 */
package com.dorrefen.bk.ui.general.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.general.section.SettingsSection;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

public class SettingsDataSource extends DefaultDataSource {

	@Override
	public ISectionDataSource generateSectionItemList(BkContext context,
			Controller controller) {
		mItemList = new ArrayList<SectionItem>();
		// Debug rows appear only when the support app is installed, and the trailing separator
		// divides them from the next group.
		if (context.isSupportAppInstalled()) {
			mItemList.add(new SectionItem(SectionCellView.class, null, SettingsSection.TYPE_DEBUG_SUPPORT_APP));
			mItemList.add(new SectionItem(SectionCellView.class, null, SettingsSection.TYPE_DEBUG_SETTINGS));
			mItemList.add(new SectionItem(SectionCellView.class, null, true, SettingsSection.TYPE_DEBUG_SHOW_ADDS));
			mItemList.add(new SectionItem(SectionCellView.class, null, false, SettingsSection.TYPE_DEBUG_OVERWRITE_REMINDER_NOTIFICATION));
			mItemList.add(SectionItem.createSeparatorItem());
		}
		
		// Whether the music and sound rows appear is decided by the boolean resource R.bool.sound,
		// not by runtime state.
		if(context.getResources().getBoolean(R.bool.sound)) {
			mItemList.add(new SectionItem(SectionCellView.class, null, false, SettingsSection.TYPE_MUSIC));
			mItemList.add(new SectionItem(SectionCellView.class, null, false, SettingsSection.TYPE_SOUNDS));
			mItemList.add(SectionItem.createSeparatorItem());
		}
		
		// These seven rows are always added, and their boolean flag is the same support-app check,
		// recomputed for each row. The section adds its local-notification hint to exactly this
		// subtype range, and only when the support app is installed.
		mItemList.add(new SectionItem(SectionCellView.class, null, context.isSupportAppInstalled(), SettingsSection.TYPE_NOTIFICATION_MISSION));
		mItemList.add(new SectionItem(SectionCellView.class, null, context.isSupportAppInstalled(), SettingsSection.TYPE_NOTIFICATION_UPGRADE));
		mItemList.add(new SectionItem(SectionCellView.class, null, context.isSupportAppInstalled(), SettingsSection.TYPE_NOTIFICATION_KNOWLEDGE));
		mItemList.add(new SectionItem(SectionCellView.class, null, context.isSupportAppInstalled(), SettingsSection.TYPE_NOTIFICATION_RECRUITED));
		mItemList.add(new SectionItem(SectionCellView.class, null, context.isSupportAppInstalled(), SettingsSection.TYPE_NOTIFICATION_TRANSIT));
		mItemList.add(new SectionItem(SectionCellView.class, null, context.isSupportAppInstalled(), SettingsSection.TYPE_NOTIFICATION_STOCK));
		mItemList.add(new SectionItem(SectionCellView.class, null, context.isSupportAppInstalled(), SettingsSection.TYPE_NOTIFICATION_BATTLE_FOUGHT));
		// The separator is added inside the branch so that it appears only when the two push rows
		// follow it.
		if (context.getStoreManager().getBkNotificationManager().checkPushAvailable(context)) {
			mItemList.add(SectionItem.createSeparatorItem());
			mItemList.add(new SectionItem(SectionCellView.class, null, false, SettingsSection.TYPE_NOTIFICATION_ATTACK_WARNING));
			mItemList.add(new SectionItem(SectionCellView.class, null, false, SettingsSection.TYPE_NOTIFICATION_NEW_MESSAGE));
		}

		return this;
	}
}
