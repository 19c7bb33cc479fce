/*
 * Builds the detail rows for a single unit: a name header, fixed info cells, one row for each
 * required knowledge and, when the unit has battle values, one row for each corps. Battle values
 * are adjusted by the selected habitat's modifiers where they apply. With no unit set, the list
 * stays empty.
 */
package com.dorrefen.bk.ui.castle.datasource;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BattleValues;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Modifiers;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.HabitatUtils;

import java.util.ArrayList;

public class UnitDetailDataSource extends DefaultDataSource {

    private Unit mUnit;

    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        this.mItemList = new ArrayList<SectionItem>();

        if( mUnit != null ) {
            this.mItemList.add(SectionItem.createCategoryHeaderItem(pContext.getString(mUnit.nameId)));
            // The cells of types 0, 1 and 3 to 6 all take the unit itself and differ only in their
            // type number.
            this.mItemList.add(new SectionItem(SectionCellView.class, mUnit, false, 0));

            this.mItemList.add(SectionItem.createSeparatorItem());
            this.mItemList.add(new SectionItem(SectionCellView.class, mUnit, false, 1));

            //Display the knowledge requirements
            if( mUnit.requiredKnowledgeArray != null && mUnit.requiredKnowledgeArray.size() > 0) {

                // Knowledge ids are listed in the array's own order, without sorting.
                for( Integer currentKnowledgeId : mUnit.requiredKnowledgeArray) {
                    Knowledge knowledge = pContext.session.model.knowledges.findById(currentKnowledgeId);
                    Pair<Unit, Knowledge> requiredKnowledge = new Pair<Unit, Knowledge>(mUnit, knowledge);
                    this.mItemList.add(new SectionItem(SectionCellView.class, requiredKnowledge, 2));
                }
            }

            this.mItemList.add(new SectionItem(SectionCellView.class, mUnit, false, 3));
            this.mItemList.add(new SectionItem(SectionCellView.class, mUnit, false, 4));
            this.mItemList.add(new SectionItem(SectionCellView.class, mUnit, false, 5));
            this.mItemList.add(new SectionItem(SectionCellView.class, mUnit, false, 6));
            if( mUnit.battleValueDictionary != null && mUnit.battleValueDictionary.size() > 0 ) {
                // The modifiers come from the habitat selected in the session, not from a habitat
                // tied to the unit.
                Modifiers mod = HabitatUtils.getModifierForHabitat(pContext.session.getSelectedHabitat(), pContext.session.model);
                // Modified values are used only when there are modifiers, the unit has a corps and
                // that corps is not "Transport"; otherwise the unit's base dictionary is shown
                // unchanged.
                BattleValues bv = ( mod != null && mod.size() > 0 && mUnit.corps != null && !mUnit.corps.equals("Transport") ) 	//$NON-NLS-1$
                    ? mod.getBattleValuesWithModifier(pContext, mUnit) : mUnit.battleValueDictionary;

                // Three rows, one for each corps in this fixed order, each pairing the same battle
                // values with that corps name.
                String[] corps = new String[] {"Artillery", "Infantry", "Cavalry"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                for( String currentCorps : corps) {
                    Pair<BattleValues, String> battlePair = new Pair<BattleValues, String>(bv, currentCorps);
                    this.mItemList.add(new SectionItem(SectionCellView.class, battlePair, false, 7));
                }
            }
        }


        return this;
    }

    public void setUnit(Unit unit) {
        this.mUnit = unit;

    }
}
