package com.dorrefen.bk.ui.alliance.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.Alliances;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Defines the datasource for the diplomacy screen.
 */
public class AllianceDiplomacyDataSource extends DefaultDataSource {

    /** Contains the id of the alliances the player must not be able able to choose */
    private Set<Integer> mExludedAlliances;

    /** Contains the id of the alliances that have been selected */
    private Set<Integer> mSelectionMap;

    /** Will the datasource be used for selection or just for discplaying */
    private int mAction;

    /**
     * Sections are added in the order 3, 2, 1, -1. Each section gets a header only if it holds at
     * least one alliance that is not excluded.
     */
    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        mItemList = new ArrayList<SectionItem>();
        Alliance playerAlliance = pContext.session.player.getPrivateAlliance();
        // getPrivateAlliance() must return an alliance, since its diplomacies are read without a
        // null check.
        Alliances allianceDiplomacies = playerAlliance.getDiplomacies();
        // Items are not clickable for action 1
        boolean clickable = mAction != 1;

        // superior ones
        addDiplomaciesToList(mItemList, 3, clickable, allianceDiplomacies,
            pContext.getString(R.string.vassal_liege_lord), mExludedAlliances);

        // allies
        addDiplomaciesToList(mItemList, 2, clickable, allianceDiplomacies, pContext.getString(R.string.allies),
            mExludedAlliances);

        // nap
        addDiplomaciesToList(mItemList, 1, clickable, allianceDiplomacies, pContext.getString(R.string.nap),
            mExludedAlliances);

        // enemies
        addDiplomaciesToList(mItemList, -1, clickable, allianceDiplomacies, pContext.getString(R.string.enemy),
            mExludedAlliances);
        return this;
    }

    public void setAction(int pAction) {
        mAction = pAction;
    }

    /**
     * A null set is replaced by an empty one. This setter must be called before generating,
     * because the set is used without a null check.
     */
    public void setExludedAlliances(Set<Integer> pExludedAllianceMap) {
        mExludedAlliances = pExludedAllianceMap;

        // fall back to an empty set
        if (mExludedAlliances == null) {
            mExludedAlliances = new HashSet<Integer>();
        }
    }

    public Set<Integer> getSelectionMap() {
        return mSelectionMap;
    }

    /**
     * The selection set is only stored and returned. Item generation does not read it.
     */
    public void setSelectionMap(Set<Integer> pSelectionMap) {
        mSelectionMap = pSelectionMap;
    }

    public int getAction() {
        return this.mAction;
    }

    private void addDiplomaciesToList(List<SectionItem> pItemList, int pDiplomacyType, boolean pClickable,
        Alliances pDiplomacyArray, String pTitle, Set<Integer> pExludedAlliances) {
        // Only the alliances with the given diplomacy
        Alliances nonDupAlliances = pDiplomacyArray.filterByDiplomacy(pDiplomacyType);

        // The header is inserted at the saved position only after an item was added. This keeps
        // headers of empty diplomacy types out of the list.
        int headerIndex = pItemList.size();
        boolean allianceAdded = false;

        for (PublicAlliance alliance : nonDupAlliances) {
            if (!pExludedAlliances.contains(alliance.getId())) {
                // The sub type is the diplomacy type, for example -1 for enemies.
                pItemList.add(new SectionItem(SectionCellView.class, alliance, pClickable, pDiplomacyType));
                allianceAdded = true;
            }
        }

        if (allianceAdded) {
            pItemList.add(headerIndex, SectionItem.createCategoryHeaderItem(pTitle));
        }
    }
}
