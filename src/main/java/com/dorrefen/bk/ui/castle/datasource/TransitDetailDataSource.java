/*
 * Builds the detail rows for one transit: its units sorted by id, or only the slowest unit when no
 * unit map is present, then its resources sorted by id. When the player is in an alliance and
 * alliance clashes are enabled, an attack that touches an own habitat also gets a call-for-help
 * cell, plus a footer if help was already sought. setTransit must be called before generation.
 */
package com.dorrefen.bk.ui.castle.datasource;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class TransitDetailDataSource extends DefaultDataSource {

    private Transit mTransit;

    public void setTransit(Transit pTransit) {
        this.mTransit = pTransit;
    }

    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        this.mItemList = new ArrayList<SectionItem>();

        //Display the units
        Map<Integer, Integer> units = this.mTransit.getUnits();
        // A null or empty unit map falls back to the slowest unit id; a negative id means there is
        // none, and no unit section is shown.
        if( units != null && units.size() > 0) {
            this.mItemList.add(SectionItem.createCategoryHeaderItem(pContext.getString(R.string.transit_units)));
            ArrayList<Integer> sortedKeys = new ArrayList<Integer>(units.keySet());
            // Sorting the keys gives a fixed order by unit id instead of the map's iteration
            // order.
            Collections.sort(sortedKeys);
            for( int currentKey : sortedKeys) {

                Unit unit = pContext.session.model.units.findById(currentKey);
                // Each row pairs the unit with its count in this transit.
                this.mItemList.add(new SectionItem(SectionCellView.class, new Pair<Unit, Integer>(unit, units.get(currentKey)), 0));
            }
        }
        else if (this.mTransit.getSlowestUnitId() >= 0) {
            this.mItemList.add(SectionItem.createCategoryHeaderItem(pContext.getString(R.string.slowest_unit)));
            Unit unit = pContext.session.model.units.findById(this.mTransit.getSlowestUnitId());
            this.mItemList.add(new SectionItem(SectionCellView.class, unit, 1));
        }

        //Display the resources
        Map<Integer, Integer> resources = this.mTransit.getResources();
        if(resources != null && resources.size() > 0) {
            this.mItemList.add(SectionItem.createCategoryHeaderItem(pContext.getString(R.string.resources)));
            ArrayList<Integer> sortedKeys = new ArrayList<Integer>(resources.keySet());
            Collections.sort(sortedKeys);
            for( int currentKey : sortedKeys) {
                GameResource resource = pContext.session.model.resources.findById(currentKey);
                // Each row pairs the resource with the amount this transit carries.
                this.mItemList.add(new SectionItem(SectionCellView.class, new Pair<GameResource, Integer>(resource, resources.get(currentKey)), false, 2));

            }
        }
        if (pContext.session.player.hasAlliance() && pContext.session.defaultvalues.featureAllianceClashes) {
            // True when the alliance's posted transit ids already include this transit's id.
            boolean helpAlreadyCalled = pContext.session.player.getPrivateAlliance().getPostTransits().contains(mTransit.getId());


            // The destination check looks up the transit's target id among the player's own
            // habitats.
            if (mTransit.getType() == Transit.ATTACKER &&
                    pContext.session.player.getPrivateHabitats().get(mTransit.getDestination().getId()) != null) {
                // An own habitat is the destination of this transit
                mItemList.add(SectionItem.createSeparatorItem());
                // The boolean argument is true only while help has not been called yet.
                mItemList.add(new SectionItem(SectionCellView.class, new Pair<Transit, Boolean>(mTransit, helpAlreadyCalled),
                        !helpAlreadyCalled, 3));
                if (helpAlreadyCalled) {
                    mItemList.add(SectionItem.createCategoryFooterItem(pContext.getString(
                            R.string.you_have_already_sought_help_for_this_attack)));
                }
            }
            // This is checked on its own, separate from the destination case, so an attack from
            // one own habitat on another adds both cells, each with its own footer.
            if (mTransit.getType() == Transit.ATTACKER &&
                    pContext.session.player.getPrivateHabitats().get(mTransit.getSource().getId()) != null) {
                // An own habitat is the source of this transit

                mItemList.add(SectionItem.createSeparatorItem());
                mItemList.add(new SectionItem(SectionCellView.class, new Pair<Transit, Boolean>(mTransit, helpAlreadyCalled),
                        !helpAlreadyCalled, 4));
                if (helpAlreadyCalled) {
                    mItemList.add(SectionItem.createCategoryFooterItem(pContext.getString(
                            R.string.you_have_already_sought_help_for_this_attack)));
                }
            }
        }

        return this;
    }


}
