/*
 * Binds the rows of a unit list. Each row is either a single conquer-item row showing an amount or
 * a unit row showing a unit with a count. The item's sub type picks the branch. The view is only
 * touched when the item uses a SectionCellView.
 */
package com.dorrefen.bk.ui.castle.section;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

public class UnitSection extends AbstractSection {

    public static final int TYPE_CONQUER_ITEM = 1;
    public static final int TYPE_UNIT = 2;

    public UnitSection(ISectionDataSource pDataSource, BkActivity pActivity,
        IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
        super(pDataSource, pActivity, pTimeController, pClickListener);
    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        if (pItem.isOfType(SectionCellView.class)) {
            SectionCellView scv = (SectionCellView) pView;
            switch (pItem.getSubType()) {
            case TYPE_CONQUER_ITEM: {

                // Icon and name both come from the second-to-last entry of the model's resource
                // list, so that list needs at least two entries. The item's object is shown as
                // secondary text through String.valueOf.
                scv.setLeftIcon(((GameResource) context.session.model.resources.get(
                    context.session.model.resources.size() - 2)).iconId);
                scv.setPrimaryText(context.getString(((GameResource) context.session.model.resources.get(
                    context.session.model.resources.size() - 2)).nameId));
                scv.setSecondaryText(String.valueOf(pItem.getObject()));
            }
                break;
            case TYPE_UNIT: {
                Object anObject = pItem.getObject();
                // A unit row is only bound when its object is a Pair of a Unit and its count. The
                // count appears next to the clickable arrow, and any other object leaves the cell
                // unchanged.
                if (anObject instanceof Pair<?, ?>) {
                    Pair<Unit, Integer> aPair = (Pair<Unit, Integer>) anObject;
                    Unit aUnit = aPair.first;
                    Integer aValue = aPair.second;
                    scv.setLeftIcon(aUnit.iconId);
                    scv.setPrimaryText(context.getString(aUnit.nameId));
                    scv.setRightIconAndText(R.drawable.clickable_arrow, aValue.toString());
                }

                break;
            }
            }
        }
    }
}
