/*
 * Assembles the detail rows for one building in the selected habitat, in a fixed order: header,
 * description, required knowledges, stored resources, hourly production, market distance,
 * modifiers, battle values, upgrade entries and build cost. Each kind of row carries its own
 * trailing integer, 0 to 9 in that order. Each optional section is added only when the building's
 * field for it is non-null and non-empty. Values come from the session model and the selected
 * habitat at call time. setCurrentBuilding must be called before generation.
 */
package com.dorrefen.bk.ui.castle.datasource;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Modifier;
import com.dorrefen.bk.model.game.Modifiers;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatBuff;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.ui.castle.section.BuildingBasicInformationSection;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.BuildingUtils;
import com.dorrefen.bk.util.HabitatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class BuildingBasicInformationDataSource extends DefaultDataSource {

    private Building mCurrentBuilding;

    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        // A fresh list replaces the previous one on each call, so generating again does not pile
        // up rows.
        mItemList = new ArrayList<SectionItem>();

        final Session session = pContext.session;
        final Habitat currentHabitat = session.getSelectedHabitat();

        mItemList.add(new SectionItem(SectionCellView.class, mCurrentBuilding, 0));
        mItemList.add(new SectionItem(SectionCellView.class, mCurrentBuilding.descriptionId, false, 1));

        if (mCurrentBuilding.requiredKnowledgeArray != null && mCurrentBuilding.requiredKnowledgeArray.size() > 0) {
            // The separator is added once, ahead of the knowledge rows, and only when there is at
            // least one required knowledge.
            mItemList.add(SectionItem.createSeparatorItem());
            for (Integer knowledgeKey : mCurrentBuilding.requiredKnowledgeArray) {
                Knowledge knowledge = session.model.knowledges.findById(knowledgeKey);
                mItemList.add(new SectionItem(SectionCellView.class, new Pair<Knowledge, Habitat>(knowledge, currentHabitat), 2));
            }
        }

        if (mCurrentBuilding.storeResourceArray != null && mCurrentBuilding.storeResourceArray.size() > 0) {

            // Collections.sort reorders the building's own list in place, so the ascending id
            // order stays on the Building object after this call.
            Collections.sort(mCurrentBuilding.storeResourceArray);

            for (Integer buildingResourceId : mCurrentBuilding.storeResourceArray) {
                final GameResource storeResource = session.model.resources.findById(buildingResourceId);

                final Resource resource = currentHabitat.getResources().get(storeResource.primaryKey);
                int amount;

                // resource 4 shows the remaining free capacity instead of the stored amount
                if (storeResource.primaryKey == 4) {
                    amount = resource.getStoreAmount() - resource.amount(session);
                } else {
                    amount = resource.amount(session);
                }

                // For example, an amount of 350 and a building storeAmount of 1000 give "350 /
                // 1000". For the resource handled above, a store amount of 500 with 120 stored
                // gives 380.
                final String textToDisplay = amount + " / " + mCurrentBuilding.storeAmount;
                mItemList.add(new SectionItem(SectionCellView.class, new Pair<GameResource, String>(storeResource, textToDisplay), false, 3));
            }
        }

        if (mCurrentBuilding.generateResourceDictionary != null && mCurrentBuilding.generateResourceDictionary.size() > 0) {

            // A key set has no guaranteed order, so the keys are copied into a list and sorted to
            // show production rows by ascending resource id.
            final Set<Integer> set = mCurrentBuilding.generateResourceDictionary.keySet();
            final List<Integer> resourceKeyList = new ArrayList<Integer>(set);
            Collections.sort(resourceKeyList);

            final Modifiers currentHabitatModifiers = HabitatUtils.getModifierForHabitat(currentHabitat, pContext.session.model);

            for (Integer buildingResourceId : resourceKeyList) {

                final GameResource storeResource = session.model.resources.findById(buildingResourceId);

                // value stays 0 when the habitat has no modifiers, which gives a "+ 0 / h " row;
                // the buff multiplier below leaves a zero unchanged.
                double value = 0;
                if (currentHabitatModifiers.size() > 0) {
                    value = currentHabitatModifiers.getBuildingSpeedWithModifier(pContext, mCurrentBuilding, storeResource);
                }
                HabitatBuff hb = currentHabitat.getHabitatBuffByType(3);
                // A buff of this type that has expired is ignored; an active one scales the rate
                // by its percentage field.
                if (hb != null && !hb.isExpired(pContext.session)) {
                    value *= hb.getBuff().percentage;
                }

                // Math.floor followed by the int cast drops the fraction, so 12.7 becomes "+ 12 /
                // h ".
                String valueText = "+ " + Integer.toString((int) Math.floor(value)) + " / h ";

                mItemList.add(new SectionItem(SectionCellView.class,
                        new BuildingBasicInformationSection.ResourcesContainer(storeResource, mCurrentBuilding, valueText), false, 4));
            }
        }

        // A marketDistance of 0 means no market row is added.
        if (mCurrentBuilding.marketDistance != 0) {
            mItemList.add(new SectionItem(SectionCellView.class, mCurrentBuilding.marketDistance, false, 5));
        }

        if (mCurrentBuilding.modifierArray != null && mCurrentBuilding.modifierArray.size() > 0) {

            // As with the storage list, this sorts the building's modifier list in place.
            Collections.sort(mCurrentBuilding.modifierArray);

            for (Integer modifierPk : mCurrentBuilding.modifierArray) {
                final Modifier modifier = session.model.modifiers.findById(modifierPk);
                mItemList.add(new SectionItem(SectionCellView.class, modifier, false, 6));
            }
        }

        if (mCurrentBuilding.battleValueDictionary != null && mCurrentBuilding.battleValueDictionary.size() > 0) {
            final String[] corpArray = new String[] { "Artillery", "Infantry", "Cavalry" };
            // The post-increment gives each corps a consecutive number: Artillery 1050, Infantry
            // 1051, Cavalry 1052. All three rows share the same battleValueDictionary.
            int i = 1050;
            for (String corpKey : corpArray) {
                mItemList.add(
                        new SectionItem(SectionCellView.class,
                                new BuildingBasicInformationSection.BattleValueContainer(corpKey, i++,
                                        mCurrentBuilding.battleValueDictionary), false, 7));
            }
        }

        // One row is added for each container returned; an empty list adds none.
        final List<BuildingBasicInformationSection.BuildUpgradeContainer> buildUpgradeList = BuildingUtils.getBuildUpgradeContainer(pContext, mCurrentBuilding);

        for (BuildingBasicInformationSection.BuildUpgradeContainer upgradeContainer : buildUpgradeList) {
            mItemList.add(new SectionItem(SectionCellView.class, upgradeContainer, 8));
        }

        final BuildingBasicInformationSection.BuildCostContainer container = BuildingUtils.getBuildCostContainer(pContext, mCurrentBuilding);

        // The cost row is skipped when the container has no caption list.
        if (container.captionList != null) {
            mItemList.add(new SectionItem(SectionCellView.class, container, 9));
        }

        return this;
    }


    public void setCurrentBuilding(Building building) {
        mCurrentBuilding = building;
    }
}
