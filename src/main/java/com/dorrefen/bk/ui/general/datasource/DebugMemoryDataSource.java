/*
 * Builds the fixed layout of the memory debug screen in three headed groups: app memory usage,
 * memory test and device profile. Each row is tagged with a DebugMemorySection subtype that the
 * section switches on to fill the cell. No row depends on runtime state here, because current
 * values are read only when the section draws each cell.
 */
package com.dorrefen.bk.ui.general.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ext.DeviceProfile;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.general.section.DebugMemorySection;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

public class DebugMemoryDataSource extends DefaultDataSource {

	@Override
	public ISectionDataSource generateSectionItemList(BkContext context,
			Controller controller) {
		mItemList = new ArrayList<SectionItem>();
		mItemList.add(SectionItem.createCategoryHeaderItem("App memory usage"));
		// The subtype constant is the only link to the section's switch, so a row added here with
		// a constant the section does not handle gets no text from it.
		mItemList.add(new SectionItem(SectionCellView.class, null, false, DebugMemorySection.TYPE_MEMORY_INFO));
		mItemList.add(new SectionItem(SectionCellView.class, null, false, DebugMemorySection.TYPE_SHOW_TOAST_WHEN_DB_CLEANUP));
		
		mItemList.add(SectionItem.createCategoryHeaderItem("Memory test"));
		mItemList.add(new SectionItem(SectionCellView.class, null, false, DebugMemorySection.TYPE_OVERWRITE_STATE_ON_NEXT_LOGIN));
		// Unlike its neighbours, this row uses the three-argument constructor, with no boolean
		// flag.
		mItemList.add(new SectionItem(SectionCellView.class, null, DebugMemorySection.TYPE_DATABSE_STATE));
		mItemList.add(new SectionItem(SectionCellView.class, null, false, DebugMemorySection.TYPE_DONT_FORCE_DB_CLEANUP));
		mItemList.add(new SectionItem(SectionCellView.class, null, false, DebugMemorySection.TYPE_FORCE_DB_CLEANUP_OK));
		mItemList.add(new SectionItem(SectionCellView.class, null, false, DebugMemorySection.TYPE_FORCE_DB_CLEANUP_CRITICAL));
		mItemList.add(new SectionItem(SectionCellView.class, null, false, DebugMemorySection.TYPE_FORCE_DB_CLEANUP_IMPORTANT));
		
		mItemList.add(SectionItem.createCategoryHeaderItem("Device profile"));
		mItemList.add(new SectionItem(SectionCellView.class, null, false, DebugMemorySection.TYPE_MEMORY_PROFILE_TEXT));
		// These four rows share TYPE_FORCE_MEMORY_PROFILE and differ only in the MemorySpec object
		// they carry. The section reads that object back and marks the row equal to the device's
		// current spec; for example, on a LOW device only the second of these rows gets the
		// confirmation icon.
		mItemList.add(new SectionItem(SectionCellView.class, DeviceProfile.MemorySpec.NORMAL, true, DebugMemorySection.TYPE_FORCE_MEMORY_PROFILE));
		mItemList.add(new SectionItem(SectionCellView.class, DeviceProfile.MemorySpec.LOW, true, DebugMemorySection.TYPE_FORCE_MEMORY_PROFILE));
		mItemList.add(new SectionItem(SectionCellView.class, DeviceProfile.MemorySpec.CRITICAL_LOW, true, DebugMemorySection.TYPE_FORCE_MEMORY_PROFILE));
		mItemList.add(new SectionItem(SectionCellView.class, DeviceProfile.MemorySpec.NO_MEMORY, true, DebugMemorySection.TYPE_FORCE_MEMORY_PROFILE));

		return this;
	}
}
