/*
 * Builds a debug list with one row per entry of the session database's status map. Each row
 * carries the entry's name and integer value as a Pair, which DebugDatabaseSection unpacks for
 * display.
 */
package com.dorrefen.bk.ui.general.datasource;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.general.section.DebugDatabaseSection;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;
import java.util.Map;

public class DebugDatabaseDataSource extends DefaultDataSource {


    @Override
    public ISectionDataSource generateSectionItemList(BkContext context,
            Controller controller) {
        // The list is replaced on every call, so repeated calls rebuild it rather than append to
        // it.
        mItemList = new ArrayList<SectionItem>();

        Map<String, Integer> statusMap = context.session.database.getDatabaseStatus();
        // Row order is the iteration order of the returned map, and each value is looked up again
        // by its key.
        for (String key : statusMap.keySet()) {
            mItemList.add(new SectionItem(SectionCellView.class, new Pair<String, Integer>(key, statusMap.get(key)), DebugDatabaseSection.TYPE_DATABASE_ITEM));
        }

        return this;
    }
}
