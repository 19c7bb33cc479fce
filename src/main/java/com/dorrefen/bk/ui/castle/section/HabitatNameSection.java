/*
 * Binds the rows of a habitat overview list: the player's gold, an artifacts entry, conquest
 * points, conquest trading rates and the habitat's name. setupViewItem acts only on
 * SectionCellView items. It picks the row layout by matching the item's subtype against the
 * constants below, and a subtype that matches none leaves the cell as it is. Amounts are read live
 * from the session's player. Resource names and icons come from the session model's resource list.
 */
package com.dorrefen.bk.ui.castle.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.ui.castle.datasource.HabitatNameDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.Map;
import java.util.Set;

/**
 * UI section.
 * 
 */
public class HabitatNameSection extends AbstractSection {

	/** Gold item type */
	public final static int TYPE_GOLD_VIEW = 0;
	/** Artifacts item type */
	public final static int TYPE_ARTIFACTS = 1;
	/** Conquer item type */
	public final static int TYPE_CONQUER_ITEM = 2;
	/** Conquer item type containing trading rates */
	public final static int TYPE_CONQUER_ITEM_TRADING_RATES = 3;
	/** Contains the habitat name */
	public final static int TYPE_HABITAT_NAME = 4;

	/**
	 * @param pSectionDataSource
	 * @param pActivity
	 * @param pTimeController
	 * @param pClickListener
	 */
	public HabitatNameSection(final HabitatNameDataSource pSectionDataSource, final BkActivity pActivity,
			final IControllerTimer pTimeController, final SectionListView.OnSectionItemEventListener pClickListener) {
		super(pSectionDataSource, pActivity, pTimeController, pClickListener);
	}

	/**
	 * @see com.dorrefen.bk.ui.common.section.AbstractSection#setupViewItem(View, SectionItem)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setupViewItem(final View pView, final SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			switch (pItem.getSubType()) {
				// The amount shown is the player's current gold. This is the only row in this
				// section that puts the clickable arrow beside its value.
				case TYPE_GOLD_VIEW: {
					// resource 7 is gold
					GameResource gameResource = context.session.model.resources.findById(7);
					((SectionCellView) pView).setLeftIcon(gameResource.iconId);
					((SectionCellView) pView).setPrimaryText(context.getString(gameResource.nameId));
					((SectionCellView) pView).setRightIconAndText(R.drawable.clickable_arrow, String.valueOf(context.session.player
							.getGold()));
					break;
				}
				// Static row that uses no model data, only a fixed icon, a label and an info icon.
				case TYPE_ARTIFACTS: {
					((SectionCellView) pView).setLeftIcon(R.drawable.artifact_icon);
					((SectionCellView) pView).setPrimaryText(context.getString(R.string.artifacts));
					((SectionCellView) pView).setRightIcon(android.R.drawable.ic_menu_info_details);
					break;
				}
				// Shows the player's conquest points as plain right text, with no arrow.
				case TYPE_CONQUER_ITEM: {
					// resource 6 is the conquer item
					GameResource gameResource = context.session.model.resources.findById(6);
					((SectionCellView) pView).setLeftIcon(gameResource.iconId);
					((SectionCellView) pView).setPrimaryText(context.getString(gameResource.nameId));
					((SectionCellView) pView).setRightText(String.valueOf(context.session.player.getConquestPoints()));
					break;
				}
				case TYPE_CONQUER_ITEM_TRADING_RATES: {
					// Same resource id as the conquest row above, but the right side lists trading
					// rates instead of a point count.
					GameResource gameResource = context.session.model.resources.findById(6);
					((SectionCellView) pView).setLeftIcon(gameResource.iconId);
					((SectionCellView) pView).setPrimaryText(context.getString(gameResource.nameId));
					// The item object must be a set of map entries whose key is a resource id and
					// whose value is the rate. Because of erasure, only the Set type is checked by
					// this cast at runtime.
					Set<Map.Entry<Integer, Integer>> conquerTradingRates = (Set<Map.Entry<Integer, Integer>>) pItem.getObject();
					// Each entry adds one caption with the icon of the resource named by the key
					// and the text "1 : value". For example, an entry 3 → 5 adds resource 3's icon
					// with "1 : 5". Captions follow the set's iteration order.
					for (Map.Entry<Integer, Integer> rate : conquerTradingRates) {
						gameResource = context.session.model.resources.findById(rate.getKey());
						((SectionCellView) pView).addToRightCaptionSection(gameResource.iconId, "1 : "
								+ String.valueOf(rate.getValue()));
					}
					break;
				}
				// The item object is turned into a string and run through the activity's text
				// parser before it is shown.
				case TYPE_HABITAT_NAME: {
					((SectionCellView) pView).setPrimaryText(context.getString(R.string.rename_habitat));
					((SectionCellView) pView).setRightText(context.getTextParser().parseText(
							String.valueOf(pItem.getObject())));
				}
			}
		}
	}
}
