/*
 * Builds the detail rows for the knowledge set by setKnowledge. These are its own rows, its
 * prerequisites, the modifiers it changes and what it enables, each group in that order. With no
 * knowledge set, the list is left empty.
 */
package com.dorrefen.bk.ui.castle.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Modifier;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Data source for the details of a single knowledge.
 */
public class KnowledgeDetailDataSource extends DefaultDataSource {

	private Knowledge mKnowledge;

	@Override
	public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
		mItemList = new ArrayList<SectionItem>();

		if (mKnowledge != null) {

			// The same knowledge fills rows of type 0, 1 and 3, which are placed around the
			// prerequisites; all three are non-clickable.
			mItemList.add(new SectionItem(SectionCellView.class, mKnowledge, false, 0));
			mItemList.add(new SectionItem(SectionCellView.class, mKnowledge, false, 1));

			if (mKnowledge.requiredKnowledgeArray != null && mKnowledge.requiredKnowledgeArray.size() > 0) {
				for (Integer key : mKnowledge.requiredKnowledgeArray) {
					// Each prerequisite id is resolved through the model's knowledge collection,
					// and each gets a type 2 row.
					Knowledge k = context.session.model.knowledges.findById(key);
					mItemList.add(new SectionItem(SectionCellView.class, k, 2));
				}
			}

			mItemList.add(new SectionItem(SectionCellView.class, mKnowledge, false, 3));

			if (mKnowledge.modifierArray != null && mKnowledge.modifierArray.size() > 0) {
				mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.modifies)));
				for (Integer modifierId : mKnowledge.modifierArray) {
					Modifier modifier = context.session.model.modifiers.findById(modifierId);
					mItemList.add(new SectionItem(SectionCellView.class, modifier, false, 4));
				}
			}

			// The enabled items come grouped by category name. They are emitted under one header
			// in the fixed order Knowledges, Units, Buildings, with type codes 5, 6 and 7.
			final Map<String, List<Object>> enables = context.session.model.getEnablesForKnowledge(mKnowledge.primaryKey);
			if (enables != null && enables.size() > 0) {
				mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.enables)));

				if (enables.containsKey("Knowledges")) {
					List<Object> knowledges = enables.get("Knowledges");
					for (Object knowledge : knowledges) {
						mItemList.add(new SectionItem(SectionCellView.class, knowledge, 5));
					}
				}

				if (enables.containsKey("Units")) {
					List<Object> units = enables.get("Units");
					for (Object unit : units) {
						mItemList.add(new SectionItem(SectionCellView.class, unit, 6));
					}
				}

				if (enables.containsKey("Buildings")) {
					List<Object> buildings = enables.get("Buildings");
					for (Object building : buildings) {
						mItemList.add(new SectionItem(SectionCellView.class, building, 7));
					}
				}
			}
		}

		return this;
	}

	public void setKnowledge(Knowledge knowledge) {
		this.mKnowledge = knowledge;
	}
}
