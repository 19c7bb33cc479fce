/*
 * Lists the research topics that the current building can produce, under a single header.
 * setCurrentBuilding must run before generateSectionItemList, because that building's
 * knowledgeFactoryArray decides which knowledges appear.
 */
package com.dorrefen.bk.ui.castle.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Knowledges;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

public class KnowledgeDataSource extends DefaultDataSource {

    private Building mCurrentBuilding;

    @Override
    public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
        final Knowledges knowledges = context.session.model.knowledges;

        // Sorts the session model's shared collection in place, so rows follow that order.
        knowledges.sort();

        // The capacity is only a size hint; the number of rows depends on the building filter.
        mItemList = new ArrayList<SectionItem>(knowledges.size());
        mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.available_research)));

        for (Knowledge knowledge : knowledges) {
            if (mCurrentBuilding.knowledgeFactoryArray.contains(knowledge.primaryKey)) {
                // The knowledge's primary key is passed as the item's type code.
                mItemList.add(new SectionItem(SectionCellView.class, knowledge, knowledge.primaryKey));
            }
        }

        return this;
    }

    public void setCurrentBuilding(Building currentBuilding) {
        this.mCurrentBuilding = currentBuilding;
    }

}
