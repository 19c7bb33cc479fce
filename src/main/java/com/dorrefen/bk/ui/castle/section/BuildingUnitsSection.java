/*
 * Binds one row per unit for the selected habitat. Each row shows the number of that unit
 * stationed there, then either the required knowledge names when any are missing or the number the
 * habitat can afford to recruit. The recruit action is always set and is enabled only when that
 * affordable number is above zero.
 */
package com.dorrefen.bk.ui.castle.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.HabitatUtils;

public class BuildingUnitsSection extends AbstractSection {

	public BuildingUnitsSection(ISectionDataSource pDataSource, BkActivity pActivity, IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
		super(pDataSource, pActivity, pTimeController, pClickListener);
	}

	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			SectionCellView cellView = (SectionCellView) pView;
			Unit unit = (Unit) pItem.getObject();
			String name = context.getString(unit.nameId);
			String possibleCount;
			// Both default to 0. When knowledge is missing, unitMaxCount stays 0, which keeps the
			// recruit action disabled.
			Integer amount = 0;
			Integer unitMaxCount = 0;
			HabitatUnits habitatUnit = context.session.getSelectedHabitat().getHabitatUnits().getStationedUnit();
			// -1 is the default returned for a unit with no entry, so 0 is shown when the unit is
			// absent, the dictionary is missing or no stationed units exist.
			if (habitatUnit != null && habitatUnit.getHabitatUnitDictionary() != null && habitatUnit.getHabitatUnitDictionary().get(unit.primaryKey,-1) != -1) {
				amount = habitatUnit.getHabitatUnitDictionary().get(unit.primaryKey);
			}
			// If any required knowledge is missing, the text lists all required knowledge names,
			// not only the missing ones.
			if (unit.requiredKnowledgeArray != null && unit.requiredKnowledgeArray.size() > 0
					&& !context.session.getSelectedHabitat().getKnowledges().containsAll(unit.requiredKnowledgeArray)) {
				String knowledgeString = "";
				for (Integer knowledgeId : unit.requiredKnowledgeArray) {
					Knowledge knowledge = context.session.model.knowledges.findById(knowledgeId);
					// The first name stands alone and later names are appended after ", ", so two
					// knowledges give "A, B".
					knowledgeString = knowledgeString.isEmpty() ? context.getString(knowledge.nameId) : knowledgeString + ", " + context.getString(knowledge.nameId);
				}
				possibleCount = context.getString(R.string.required_knowledge_x, knowledgeString);
			} else {
				unitMaxCount = HabitatUtils.getMaxPossibleRecruitments(context.session.getSelectedHabitat(), context.session.getSelectedHabitat().getResources(), unit,
						context.session.model, context);
				possibleCount = context.getString(R.string.s_affordable, unitMaxCount);
			}
			// With 3 stationed, the text is "3 X " followed by the unit name.
			cellView.setPrimaryText(amount.toString() + " X " + name);
			cellView.setSecondaryText(possibleCount);
			cellView.setLeftIcon(unit.iconId);

			cellView.setRightAction(R.drawable.recruit, 0);
			// A unit whose knowledge is missing also lands here with 0 and is disabled.
			if (unitMaxCount> 0) {
				cellView.setRightActionEnabled(true);
			} else {
				cellView.setRightActionEnabled(false);
			}
		}
	}
}
