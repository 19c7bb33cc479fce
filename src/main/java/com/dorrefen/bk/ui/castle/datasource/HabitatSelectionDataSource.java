/*
 * Builds the habitat picker list from the habitat list and search text that setSorting supplies.
 * Each habitat becomes one row, and the selected habitat gets extra flags. When the search text is
 * empty, a summary row between two separators is inserted at the top. HabitatSummaryContainer
 * totals resources and stationed units over all of the player's private habitats, but the
 * summary's points come only from the habitats in the supplied list. A no-results footer is added
 * only when no rows were produced.
 */
package com.dorrefen.bk.ui.castle.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.Habitats;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.ui.castle.controller.HabitatSelectionController;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.multihabitat.controller.IMultiHabitatController;
import com.dorrefen.bk.ui.multihabitat.datasource.CaptionContainer;
import com.dorrefen.bk.ui.multihabitat.datasource.HabitatContainer;
import com.dorrefen.bk.ui.view.HabitatSectionCellView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HabitatSelectionDataSource extends DefaultDataSource {

    /**
     * Inner container that replaces the caption lists with totals. It reads habitats from the
     * session player; the habitat passed in goes only to the superclass constructor.
     */
    public class HabitatSummaryContainer extends HabitatContainer {

        public HabitatSummaryContainer(BkContext pContext, Habitat pHabitat, IMultiHabitatController pIMultiHabitatController) {
            super(pContext, pHabitat, pIMultiHabitatController);

            mTopCaptionList = new ArrayList<CaptionContainer>();

            final Habitats habitats = pContext.session.player.getPrivateHabitats();
            final int[] habitatIds = habitats.getSortedListOfIds();

            final Map<Integer, Integer> summaryResources = new HashMap<Integer, Integer>();
            final Map<Integer, Integer> summaryUnits = new HashMap<Integer, Integer>();

            for (int habitatId : habitatIds) {
                final Habitat habitat = habitats.get(habitatId);

                for (Resource resource : habitat.getResources().values()) {
                    // The first habitat holding a resource sets its total to 0, so the addition
                    // below has a value to read. For example, amounts of 100 and 250 in two
                    // habitats give 350.
                    if (summaryResources.containsKey(resource.getResourceId()) == false) {
                        summaryResources.put(resource.getResourceId(), 0);
                    }
                    summaryResources.put(resource.getResourceId(),
                            summaryResources.get(resource.getResourceId()) + resource.amount(pContext.session));
                }

                // Habitats with no stationed units add nothing to the unit totals.
                if (habitat.getHabitatUnits().getStationedUnit() != null) {
                    for (Integer unitId : habitat.getHabitatUnits().getStationedUnit().getSortedKeys()) {
                        if (summaryUnits.containsKey(unitId) == false) {
                            summaryUnits.put(unitId, 0);
                        }
                        summaryUnits.put(unitId,
                                summaryUnits.get(unitId) + habitat.getHabitatUnits().getStationedUnit().getHabitatUnitDictionary().get(unitId.intValue()));
                    }
                }
            }

            // The resource captions follow HashMap key order, which is unspecified. The unit
            // captions below are sorted by id.
            for (Integer resourceId : summaryResources.keySet()) {
                GameResource gameResource = pContext.session.model.resources.findById(resourceId);
                // with global silver, resource 6 shows the player's conquest points
                if (pContext.session.globalSilver() && resourceId == 6) {
                    mTopCaptionList.add(new CaptionContainer(gameResource.iconId, String.valueOf(pContext.session.player.getConquestPoints()),
                            pContext.getResources().getColor(R.color.text_black)));
                } else {
                    mTopCaptionList
                            .add(new CaptionContainer(gameResource.iconId, String.valueOf(summaryResources.get(resourceId)), pContext.getResources().getColor(
                                    R.color.text_black)));
                }
            }

            mBottomCaptionList = new ArrayList<CaptionContainer>();

            // The keys are copied into a list so they can be sorted, which puts unit captions in
            // ascending unit id order.
            final List<Integer> sortedKeys = new ArrayList<Integer>(summaryUnits.keySet());

            Collections.sort(sortedKeys);

            for (Integer unitId : sortedKeys) {
                final Unit unit = pContext.session.model.units.findById(unitId);
                mBottomCaptionList.add(new CaptionContainer(unit.iconId, String.valueOf(summaryUnits.get(unitId)), pContext.getResources().getColor(R.color.text_black)));
            }
        }
    }

    private List<Habitat> mHabitatList = new ArrayList<Habitat>();
    private CharSequence mHabitatSearch;

    private HabitatSelectionController mController;

    public HabitatSelectionDataSource(HabitatSelectionController pIMultiHabitatController) {
        mController = pIMultiHabitatController;
    }

    /**
     * Must be called before generateSectionItemList, which reads the search text's length. The
     * list reference is stored as is and returned by getSortedHabitatList.
     */
    public void setSorting(List<Habitat> pHabitats, CharSequence search) {
        mHabitatList = pHabitats;
        mHabitatSearch = search;
    }


    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        this.mItemList = new ArrayList<SectionItem>();

        final Session session = pContext.session;
        final Habitat selectedHabitat = session.getSelectedHabitat();

        // The summary's points start at 0 and build up inside the loop, so the summary row can
        // only be built after the loop.
        final BkServerHabitat summarizedHabitat = new BkServerHabitat();
        summarizedHabitat.context = pContext;
        summarizedHabitat.name = pContext.getString(R.string.summary);
        summarizedHabitat.points = 0;

        for (Habitat habitat : mHabitatList) {
            summarizedHabitat.points += habitat.getPoints();
            final HabitatContainer container = new HabitatContainer(pContext, habitat, mController);
            if (habitat.equals(selectedHabitat)) {
                mItemList.add(new SectionItem(HabitatSectionCellView.class, container, true, false, true, 2));
            } else {
                mItemList.add(new SectionItem(HabitatSectionCellView.class, container, 2));
            }
        }

        // Inserting at indices 0, 1 and 2 puts a separator, the summary and a separator ahead of
        // every habitat row already added.
        if (mHabitatSearch.length() == 0) {
            final Habitat summaryHabitat = new Habitat();
            // A new Habitat is filled from the summarized server object, which gives the summary
            // container the name and point total set above.
            summaryHabitat.onUpdate(summarizedHabitat);

            mItemList.add(0, SectionItem.createSeparatorItem());
            mItemList.add(1, new SectionItem(HabitatSectionCellView.class, new HabitatSummaryContainer(pContext, summaryHabitat, mController), false, 2));
            mItemList.add(2, SectionItem.createSeparatorItem());
        }

        // With an empty search, the three summary items make the list non-empty. This footer
        // therefore appears only for a non-empty search whose habitat list is empty.
        if (mItemList.isEmpty()) {
            mItemList.add(SectionItem.createCategoryFooterItem(pContext.getString(R.string.no_results)));
        }

        return this;
    }

    /**
     * Will return the sorted habitat list after a sorting action
     *
     * @return the sorted habitat list
     */
    public List<Habitat> getSortedHabitatList() {
        // Returns the same list reference given to setSorting, or the initial empty list if
        // setSorting was never called.
        return mHabitatList;
    }
}
