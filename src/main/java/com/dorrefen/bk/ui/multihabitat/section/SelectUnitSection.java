/*
 * Fills the cells of the unit selection list from a SelectUnitDataSource and marks the current
 * choice. The all-units row is checked when the selected id is -1, the object the data source
 * gives that row; a unit row carries the unit's primary key, is drawn from the session's unit
 * model and is checked when that key equals the selected id. Every other row gets the clickable
 * arrow.
 */
package com.dorrefen.bk.ui.multihabitat.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.multihabitat.datasource.SelectUnitDataSource;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

public class SelectUnitSection extends AbstractSection {

    /**
     * The option for selecting all units.
     */
    public static final int TYPE_ALL_UNITS = 0;

    /**
     * The type of the unit items.
     */
    public static final int TYPE_UNIT = 1;

    private SelectUnitDataSource mDataSource;

    public SelectUnitSection(SelectUnitDataSource pDataSource, BkActivity pActivity,
            IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
        super(pDataSource, pActivity, pTimeController, pClickListener);
        // The data source is kept under its own type so the selected unit id can be read during
        // setup without a cast.
        this.mDataSource = pDataSource;
    }

    @Override
    public void setupViewItem(View view, SectionItem sectionItem) {
        if (sectionItem.isOfType(SectionCellView.class)) {
            SectionCellView sectionCellView = (SectionCellView) view;

            switch (sectionItem.getSubType()) {
                case TYPE_ALL_UNITS: {
                    sectionCellView.setLeftIcon(R.drawable.sorting_units_black);
                    sectionCellView.setPrimaryText(context.getString(R.string.all_units));
                    // -1 stands for the "all units" selection
                    if (-1 == mDataSource.getSelectedUnitId()) {
                        sectionCellView.setRightIcon(R.drawable.confirmation_icon);
                    } else {
                        sectionCellView.setRightIcon(R.drawable.clickable_arrow);
                    }
                    break;
                }
                case TYPE_UNIT: {
                    // The object must be the Integer primary key stored by the data source, and
                    // findById must find that unit, as its icon and name are read without a check.
                    int unitId = (Integer) sectionItem.getObject();
                    Unit unit = context.session.model.units.findById(unitId);

                    sectionCellView.setLeftIcon(unit.iconId);
                    sectionCellView.setPrimaryText(context.getString(unit.nameId));

                    // Example: selected id 5 checks only the unit with primary key 5; the other
                    // units and the all-units row show the arrow.
                    if (unit.primaryKey == mDataSource.getSelectedUnitId()) {
                        sectionCellView.setRightIcon(R.drawable.confirmation_icon);
                    } else {
                        sectionCellView.setRightIcon(R.drawable.clickable_arrow);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
