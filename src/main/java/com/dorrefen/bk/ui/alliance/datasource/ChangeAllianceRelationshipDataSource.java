/*
 * Offers the choices for changing the diplomatic relation with the alliance passed to setAlliance.
 * Each call builds one row for each relation value from -1 to 3. Each row pairs that value with
 * the alliance under section id 0. With no alliance set, the list stays empty.
 */
package com.dorrefen.bk.ui.alliance.datasource;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

public class ChangeAllianceRelationshipDataSource extends DefaultDataSource {

	private PublicAlliance mAlliance;

	@Override
	public ISectionDataSource generateSectionItemList(final BkContext context, final Controller controller) {
		mItemList = new ArrayList<SectionItem>();
		if (mAlliance != null) {
			// one item per relation value from -1 to 3
			for (int i = -1; i <= 3; i++) {
				// The pair lets each row carry both the relation value it stands for and the
				// alliance it applies to, so five rows come out.
				mItemList.add(new SectionItem(SectionCellView.class, new Pair<Integer, PublicAlliance>(i, mAlliance), 0));
			}
		}
		return this;
	}

	public void setAlliance(PublicAlliance pAlliance) {
		mAlliance = pAlliance;
	}
}
