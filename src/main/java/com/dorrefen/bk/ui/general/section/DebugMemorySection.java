/*
 * Renders the memory debug rows built by DebugMemoryDataSource, reading live values each time a
 * cell is set up: the used-memory percentage, the database memory level and the device's current
 * memory spec. All checkbox rows are backed by one caller-supplied set keyed by subtype. Numeric
 * readings and specs are mapped onto a small set of alliance drawables shown as the right icon.
 */
package com.dorrefen.bk.ui.general.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.DeviceProfile;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.Set;

public class DebugMemorySection extends AbstractSection {
	/**
	 * These subtype keys are shared with the data source and must stay distinct because one switch
	 * dispatches on them; the value 2 is not used.
	 */
	public static final int TYPE_MEMORY_INFO = 0;
	public static final int TYPE_SHOW_TOAST_WHEN_DB_CLEANUP = 1;
	public static final int TYPE_DATABSE_STATE = 3;
	public static final int TYPE_OVERWRITE_STATE_ON_NEXT_LOGIN = 4;
	public static final int TYPE_DONT_FORCE_DB_CLEANUP = 5;
	public static final int TYPE_FORCE_DB_CLEANUP_OK = 6;
	public static final int TYPE_FORCE_DB_CLEANUP_CRITICAL = 7;
	public static final int TYPE_FORCE_DB_CLEANUP_IMPORTANT = 8;
	public static final int TYPE_MEMORY_PROFILE_TEXT = 9;
	public static final int TYPE_FORCE_MEMORY_PROFILE = 10;
	
	/**
	 * Holds the set the caller passed in; only the reference is stored, so the caller and this
	 * section see the same entries.
	 */
	private Set<Integer> mSelectionMap;

	public DebugMemorySection(
			ISectionDataSource pDataSource,
			BkActivity pActivity,
			IControllerTimer pTimeController,
			SectionListView.OnSectionItemEventListener pClickListener,
			Set<Integer> pSelectionMap) {
		super(pDataSource, pActivity, pTimeController, pClickListener);
		
		mSelectionMap = pSelectionMap;
	}

	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			SectionCellView cell = (SectionCellView) pView;
			
			switch(pItem.getSubType()) {
			case TYPE_MEMORY_INFO:
				long[] memoryInfo = DeviceProfile.getMemoryInfo(context);
				cell.setPrimaryText("Memory used");
				// index 4 holds the used memory in percent
				cell.setSecondaryText(memoryInfo[4] + " %");
				// The comparisons are strict: 95 gives the enemy icon, exactly 90 falls through to
				// the member icon, 60 also gives member, and 50 or below gives ally.
				if (memoryInfo[4] > 90) {
					cell.setRightIcon(R.drawable.alliance_enemy);
				} else if (memoryInfo[4] > 50) {
					cell.setRightIcon(R.drawable.alliance_member);
				} else {
					cell.setRightIcon(R.drawable.alliance_ally);
				}
				break;
				
			case TYPE_SHOW_TOAST_WHEN_DB_CLEANUP: 
				cell.setPrimaryText("Show a toast");
				cell.setSecondaryText("Show a toast, when database has been cleanedup");
				// Each checkbox row passes its own subtype as the key into the shared set, so the
				// subtype values double as selection keys.
				cell.setRightCheckBox(mSelectionMap, pItem.getSubType(), true);
				break;
				
			case TYPE_DATABSE_STATE:
				cell.setPrimaryText("Database-State");
				cell.setSecondaryText("click to show the database content");
				
				// Levels 0 to 3 each map to one icon, and any other value sets no icon here.
				int level = context.session.database.getDatabaseMemoryLevel();
				if (level == 0) {
					cell.setRightIcon(R.drawable.alliance_neutral);
				} else if (level == 2) {
					cell.setRightIcon(R.drawable.alliance_member);
				} else if (level == 3) {
					cell.setRightIcon(R.drawable.alliance_enemy);
				} else if (level == 1) {
					cell.setRightIcon(R.drawable.alliance_ally);
				}
				break;
			case TYPE_OVERWRITE_STATE_ON_NEXT_LOGIN:
				cell.setPrimaryText("Reset force database cleanup on next login");
				cell.setRightCheckBox(mSelectionMap, pItem.getSubType(), true);
				break;
			case TYPE_DONT_FORCE_DB_CLEANUP:
				cell.setPrimaryText("Don`t force a database cleanup");
				cell.setRightCheckBox(mSelectionMap, pItem.getSubType(), true);
				break;
			case TYPE_FORCE_DB_CLEANUP_OK:
				cell.setPrimaryText("Force database cleanup with level 'OK'");
				cell.setRightCheckBox(mSelectionMap, pItem.getSubType(), true);
				break;
			case TYPE_FORCE_DB_CLEANUP_CRITICAL:
				cell.setPrimaryText("Force database cleanup with level 'Critical'");
				cell.setRightCheckBox(mSelectionMap, pItem.getSubType(), true);
				break;
			case TYPE_FORCE_DB_CLEANUP_IMPORTANT:
				cell.setPrimaryText("Force database cleanup with level 'Important'");
				cell.setRightCheckBox(mSelectionMap, pItem.getSubType(), true);
				break;
			case TYPE_MEMORY_PROFILE_TEXT:
				// The spec is read on each bind rather than stored, so the row shows whatever spec
				// the device profile reports when the row is drawn.
				DeviceProfile.MemorySpec profile = context.deviceProfile.getCurrentMemorySpec();
				
				cell.setPrimaryText("Device profile: " + profile);
				cell.setSecondaryText("Displays how this device is categorized");
				cell.setRightIcon(getMemoryProfileIcon(profile));
				break;
			case TYPE_FORCE_MEMORY_PROFILE:
				DeviceProfile.MemorySpec memorySpec = (DeviceProfile.MemorySpec) pItem.getObject();
				
				cell.setPrimaryText("Force device profile to " + memorySpec);
				// MemorySpec is an enum, so equals matches only the identical constant, and rows
				// that do not match get no icon set here.
				if (memorySpec.equals(context.deviceProfile.getCurrentMemorySpec())) {
					cell.setRightIcon(R.drawable.confirmation_action_icon);
				}
				break;
			}
		}
	}
	
	/**
	 * Maps each known spec to an alliance drawable, from NORMAL to ally through NO_MEMORY to
	 * enemy, and the default branch gives any other constant the neutral icon.
	 */
	private int getMemoryProfileIcon(DeviceProfile.MemorySpec pState) {
		int result;
		
		switch (pState) {
		case NORMAL:
			result = R.drawable.alliance_ally;
			break;
			
		case LOW:
			result = R.drawable.alliance_member;
			break;
				
		case CRITICAL_LOW:
			result = R.drawable.alliance_vassal;
			break;
			
		case NO_MEMORY:
			result = R.drawable.alliance_enemy;
			break;
			
		default:
			result = R.drawable.alliance_neutral;
			break;
		}
		
		return result;
	}

}
