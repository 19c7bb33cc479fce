/*
 * Fills the settings rows built by SettingsDataSource. Debug entries get fixed English text and
 * icons, while toggle rows take their labels from string resources and their checkboxes share one
 * caller-supplied set keyed by subtype. When the support app is installed, the seven
 * local-notification rows also get a hint line as secondary text.
 */
package com.dorrefen.bk.ui.general.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.general.datasource.SettingsDataSource;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.Set;

public class SettingsSection extends AbstractSection {
	/**
	 * The range check at the end of setupViewItem relies on MISSION (6) through BATTLE_FOUGHT (12)
	 * staying consecutive, so renumbering these constants changes which rows get the hint.
	 */
	public static final int TYPE_DEBUG_SUPPORT_APP = 0;
	public static final int TYPE_DEBUG_SETTINGS = 1;
	public static final int TYPE_DEBUG_SHOW_ADDS = 2;
	public static final int TYPE_DEBUG_OVERWRITE_REMINDER_NOTIFICATION = 3;
	public static final int TYPE_MUSIC = 4;
	public static final int TYPE_SOUNDS = 5;
	public static final int TYPE_NOTIFICATION_MISSION = 6;
	public static final int TYPE_NOTIFICATION_UPGRADE = 7;
	public static final int TYPE_NOTIFICATION_KNOWLEDGE = 8;
	public static final int TYPE_NOTIFICATION_RECRUITED = 9;
	public static final int TYPE_NOTIFICATION_TRANSIT = 10;
	public static final int TYPE_NOTIFICATION_STOCK = 11;
	public static final int TYPE_NOTIFICATION_BATTLE_FOUGHT = 12;
	public static final int TYPE_NOTIFICATION_ATTACK_WARNING = 13;
	public static final int TYPE_NOTIFICATION_NEW_MESSAGE = 14;
	
	/**
	 * Holds the same set object the caller passed in, since only the reference is stored.
	 */
	private Set<Integer> mSelectionMap;

	/**
	 * Typed to SettingsDataSource rather than the ISectionDataSource the other sections accept, so
	 * only that class or a subclass can back this section.
	 */
	public SettingsSection(SettingsDataSource pDataSource,
			BkActivity pActivity, IControllerTimer pTimeController,
			SectionListView.OnSectionItemEventListener pClickListener,
			Set<Integer> pSelectionMap) {
		super(pDataSource, pActivity, pTimeController, pClickListener);
			
		mSelectionMap = pSelectionMap;
	}

	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			SectionCellView cell = (SectionCellView) pView;

			// Subtypes without a case leave the cell unchanged by this switch.
			switch (pItem.getSubType()) {
			case TYPE_DEBUG_SUPPORT_APP:
				// The two entries that open the support app and the debug settings have no
				// checkbox, only an icon and a label.
				cell.setLeftIcon(R.drawable.xy_logo);
				cell.setPrimaryText("Open SupportApp");
				break;
			case TYPE_DEBUG_SETTINGS:
				cell.setLeftIcon(R.drawable.debug);
				cell.setPrimaryText("Open DebugSettings");
				break;
			case TYPE_DEBUG_SHOW_ADDS:
				cell.setPrimaryText("Show ad | Ads enabled ->");
				// Checkbox rows pass their own subtype as the key into the shared set, so each
				// toggle has a distinct entry.
				cell.setRightCheckBox(mSelectionMap, pItem.getSubType(), true);
				break;
			case TYPE_DEBUG_OVERWRITE_REMINDER_NOTIFICATION:
				cell.setPrimaryText("Overwrite reminder notification");
				cell.setSecondaryText("overwrites the time, when the user gets a notification to play again");
				cell.setRightCheckBox(mSelectionMap, pItem.getSubType(), true);
				break;
			case TYPE_MUSIC:
				// Labels are looked up through the inherited context field.
				cell.setPrimaryText(context.getString(R.string.tablecelltitlemusic));
				cell.setRightCheckBox(mSelectionMap, pItem.getSubType(), true);
				break;
			case TYPE_SOUNDS:
				cell.setPrimaryText(context.getString(R.string.tablecelltitlesoundeffects));
				cell.setRightCheckBox(mSelectionMap, pItem.getSubType(), true);
				break;
			case TYPE_NOTIFICATION_MISSION:
				cell.setPrimaryText(context.getString(R.string.mission_completed));
				cell.setRightCheckBox(mSelectionMap, pItem.getSubType(), true);
				break;
			case TYPE_NOTIFICATION_UPGRADE:
				cell.setPrimaryText(context.getString(R.string.building_completed));
				cell.setRightCheckBox(mSelectionMap, pItem.getSubType(), true);
				break;
			case TYPE_NOTIFICATION_KNOWLEDGE:
				cell.setPrimaryText(context.getString(R.string.research_completed));
				cell.setRightCheckBox(mSelectionMap, pItem.getSubType(), true);
				break;
			case TYPE_NOTIFICATION_RECRUITED:
				cell.setPrimaryText(context.getString(R.string.unit_completed));
				cell.setRightCheckBox(mSelectionMap, pItem.getSubType(), true);
				break;
			case TYPE_NOTIFICATION_TRANSIT:
				cell.setPrimaryText(context.getString(R.string.transit_completed));
				cell.setRightCheckBox(mSelectionMap, pItem.getSubType(), true);
				break;
			case TYPE_NOTIFICATION_STOCK:
				cell.setPrimaryText(context.getString(R.string.storage_full));
				cell.setRightCheckBox(mSelectionMap, pItem.getSubType(), true);
				break;
			case TYPE_NOTIFICATION_BATTLE_FOUGHT:
				cell.setPrimaryText(context.getString(R.string.battle_fought));
				cell.setRightCheckBox(mSelectionMap, pItem.getSubType(), true);
				break;
			case TYPE_NOTIFICATION_ATTACK_WARNING:
				cell.setPrimaryText(context.getString(R.string.attack_warning));
				cell.setRightCheckBox(mSelectionMap, pItem.getSubType(), true);
				break;
			case TYPE_NOTIFICATION_NEW_MESSAGE:
				cell.setPrimaryText(context.getString(R.string.new_message));
				cell.setRightCheckBox(mSelectionMap, pItem.getSubType(), true);
				break;
			}
			
			// Applied after the switch as a separate pass. For example, subtype 9 (recruited) gets
			// the hint, while 13 and 14, the push rows, fall outside 6..12 and do not.
			if (context.isSupportAppInstalled()) {
				if (pItem.getSubType() >= TYPE_NOTIFICATION_MISSION && pItem.getSubType() <= TYPE_NOTIFICATION_BATTLE_FOUGHT) {
					cell.setSecondaryText("click to fire a local notification of this type");
				}
			}
		}
	}

}
