/*
 * Contract for row producers: generateSectionItemList builds the rows and returns the source
 * itself, so getSectionItemList can be chained after it.
 */
package com.dorrefen.bk.ui.common.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;

import java.util.List;

public interface ISectionDataSource {

	public List<SectionItem> getSectionItemList();
	
	public ISectionDataSource generateSectionItemList(BkContext context, Controller controller);

	
}
