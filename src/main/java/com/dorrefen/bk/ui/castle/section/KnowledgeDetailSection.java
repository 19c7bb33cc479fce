/*
 * Binds the rows of a knowledge detail screen: header, description, required knowledge, costs,
 * effects, and the knowledge, units and buildings it enables. setupViewItem handles only
 * SectionCellView items. It casts the item object to Knowledge when it is one, then picks the row
 * by subtype. Header, description, required, costs and enables-knowledge rows read that knowledge,
 * while the effect, unit and building rows cast the object to their own types. The costs row
 * combines the modifier-adjusted resource dictionary with the volume cost and build time.
 */
package com.dorrefen.bk.ui.castle.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Modifier;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.game.resources.GameResourceList;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.HabitatUtils;

/**
 * UI section.
 * 
 */
public class KnowledgeDetailSection extends AbstractSection {

	/** Knowledge header */
	public final static int TYPE_HEADER = 0;
	/** Knowledge description */
	public final static int TYPE_DESCRIPTION = 1;
	/** Knowledge required knowledge cell */
	public final static int TYPE_REQUIRED_KNOWLEDGE = 2;
	/** Knowledge costs cell */
	public final static int TYPE_COSTS = 3;
	/** Knowledge effects cell */
	public final static int TYPE_MODIFIER = 4;
	/** Enabled knowledge */
	public final static int TYPE_ENABLES_KNOWLEDGE = 5;
	/** Enabled unit */
	public final static int TYPE_ENABLES_UNIT = 6;
	/** Enabled building */
	public final static int TYPE_ENABLES_BUILDING = 7;

	/**
	 * @param pSectionDataSource
	 * @param pActivity
	 * @param pTimeController
	 * @param pClickListener
	 */
	public KnowledgeDetailSection(final ISectionDataSource pSectionDataSource, final BkActivity pActivity,
			final IControllerTimer pTimeController, final SectionListView.OnSectionItemEventListener pClickListener) {
		super(pSectionDataSource, pActivity, pTimeController, pClickListener);
	}

	/**
	 * {@link AbstractSection#setupViewItem(View, SectionItem)}
	 */
	@Override
	public void setupViewItem(final View pView, final SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			SectionCellView v = (SectionCellView) pView;
			// Stays null when the object is a Modifier, Unit or Building; the subtypes for those
			// objects never read it.
			Knowledge knowledge = null;
			if (pItem.getObject() instanceof Knowledge) {
				knowledge = (Knowledge) pItem.getObject();
			}

			switch (pItem.getSubType()) {
				case TYPE_HEADER:
					v.setLeftIcon(knowledge.iconId);
					v.setPrimaryText(context.getString(knowledge.nameId));
					break;
				case TYPE_DESCRIPTION:
					v.setDescriptionText(context.getString(knowledge.descriptionId));
					break;
				case TYPE_REQUIRED_KNOWLEDGE: {
					v.setLeftIcon(knowledge.iconId);
					v.setPrimaryText(context.getString(R.string.required));
					v.setRightIconAndText(R.drawable.clickable_arrow, context.getString(knowledge.nameId));
					// Colors the name red only when the session's selected habitat does not have
					// the required knowledge; otherwise the color is not touched here.
					if (!context.session.getSelectedHabitat().hasKnowledge(knowledge)) {
						v.setRightTextColorRes(R.color.red);
					}
					break;
				}
				case TYPE_COSTS: {
					v.setPrimaryText(context.getString(R.string.cost));
					GameResourceList gameResourceList = context.session.model.resources;
					Integer currentAmount;
					// Adds one caption per resource in the build dictionary. Each amount is passed
					// with the session through HabitatUtils so that modifiers apply, and captions
					// follow the map's key order.
					for (Integer resourceKey : knowledge.buildResourceDictionary.keySet()) {
						currentAmount = knowledge.buildResourceDictionary.get(resourceKey);
						String amount = "" + HabitatUtils.getKnwoledgeResourceAmountWithModifiers(context.session,
								currentAmount.intValue());

						GameResource resource = gameResourceList.findById(resourceKey);
						v.addToBottomCaptionSection(resource.iconId, amount);
					}
					// The volume cost is added without adjustment, and only when both its resource
					// id and its amount are positive.
					if (knowledge.volumeResource > 0 && knowledge.volumeAmount > 0) {
						currentAmount = knowledge.volumeAmount;
						GameResource resource = gameResourceList.findById(knowledge.volumeResource);
						v.addToBottomCaptionSection(resource.iconId, currentAmount.toString());
					}
					// buildDuration is in seconds and is multiplied by 1000 to get the
					// milliseconds the formatter takes, so 90 becomes 90000. This duration caption
					// is always the last one added.
					String duration = DateTimeUtils.getFormattedTimeWithSeconds(knowledge.buildDuration * 1000);
					v.addToBottomCaptionSection(R.drawable.duration, duration);
				}
					break;
				case TYPE_MODIFIER: {
					// Here the object is a Modifier: its type supplies the icon and its own
					// description id supplies the text.
					Modifier modifier = (Modifier) pItem.getObject();
					v.setLeftIcon(modifier.getModifierType().iconId);
					v.setPrimaryText(context.getString(modifier.descriptionId));
					break;
				}
				case TYPE_ENABLES_KNOWLEDGE:
					// Here the object is the enabled Knowledge, shown with a clickable arrow like
					// the unit and building rows below.
					v.setLeftIcon(knowledge.iconId);
					v.setPrimaryText(context.getString(knowledge.nameId));
					v.setRightIcon(R.drawable.clickable_arrow);
					break;
				case TYPE_ENABLES_UNIT: {
					Unit unit = (Unit) pItem.getObject();
					v.setLeftIcon(unit.iconId);
					v.setPrimaryText(context.getString(unit.nameId));
					v.setRightIcon(R.drawable.clickable_arrow);
					break;
				}
				case TYPE_ENABLES_BUILDING: {
					Building building = (Building) pItem.getObject();
					v.setLeftIcon(building.iconId);
					v.setPrimaryText(context.getString(building.nameId));
					v.setRightIcon(R.drawable.clickable_arrow);
					break;
				}
			}
		}
	}

}
