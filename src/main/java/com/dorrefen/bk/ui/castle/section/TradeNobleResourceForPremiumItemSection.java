/*
 * Draws the rows of a trade in which a wanted resource is obtained for other resources. All state
 * is read from the data source: the wanted resource, the trading count, the exchange-rate map and
 * each slider's position. The row is chosen by sub-type alone. Trade and wanted rows are cells
 * showing the wanted resource and the count, and the trade row wraps the resource name in the
 * barter text. Available-resource rows are sliders, one per offered resource.
 */
package com.dorrefen.bk.ui.castle.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.ui.castle.datasource.TradeNobleResourceForPremiumItemDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.basic.BkSlider;

public class TradeNobleResourceForPremiumItemSection extends AbstractSection {
    /**
     * The sub-types start at 1, so an item with sub-type 0 matches no branch and its view is left
     * untouched.
     */
    public static final int TYPE_WANTED_RESOURCE = 1;
    public static final int TYPE_AVAILABLE_RESOURCE = 2;
    public static final int TYPE_TRADE_RESOURCE = 3;
    
    private final TradeNobleResourceForPremiumItemDataSource mDataSource;
    
    /**
     * Instance a new TradeNobleResourceForPremiumItemSection.
     * 
     * @param dataSource
     * @param activity
     * @param timeController
     * @param pClickListener
     */
    public TradeNobleResourceForPremiumItemSection(TradeNobleResourceForPremiumItemDataSource dataSource, BkActivity activity,
            IControllerTimer timeController, SectionListView.OnSectionItemEventListener pClickListener) {
        super(dataSource, activity, timeController, pClickListener);
        mDataSource = dataSource;
    }
    
    public void setupViewItem(View pView, SectionItem pItem) {
        // The view is cast by sub-type only, so the data source must pair each sub-type with the
        // matching view class.
        if (TYPE_TRADE_RESOURCE == pItem.getSubType()) {
            SectionCellView view = (SectionCellView) pView;
            view.setLeftIcon(mDataSource.getWantedResource().iconId);
            view.setPrimaryText(context.getString(R.string.barter_x, context.getString(mDataSource.getWantedResource().nameId)));
            view.setRightText(String.valueOf(mDataSource.getTradingCount()));
        } else if (TYPE_WANTED_RESOURCE == pItem.getSubType()) {
            SectionCellView view = (SectionCellView) pView;
            view.setLeftIcon(mDataSource.getWantedResource().iconId);
            view.setPrimaryText(context.getString(mDataSource.getWantedResource().nameId));
            view.setRightText(String.valueOf(mDataSource.getTradingCount()));
        } else if (TYPE_AVAILABLE_RESOURCE == pItem.getSubType()) {
            GameResource availableResource = (GameResource) pItem.getObject();
            // The rate map is indexed first by the wanted resource, then by the offered one. A
            // rate of 3 labels the slider as "1 offered : 3 wanted".
            int rate = mDataSource.getExchangeRateMap().get(mDataSource.getWantedResource().primaryKey).get(availableResource.primaryKey);
            BkSlider view = (BkSlider) pView;
            // The resource's key identifies the slider, so its position can be matched back to
            // that resource in the data source's slider map.
            view.setUniqueId(availableResource.primaryKey);
            view.setTextAndIcon("1 " + context.getString(availableResource.nameId) + " : " +
                    rate + " " + context.getString(mDataSource.getWantedResource().nameId),
                    availableResource.iconId);
            // Both the maximum and the available maximum are bounded by the player's gold at the
            // time the row is drawn.
            view.setMax(context.session.player.getGold());
            view.setMaxAvailable(context.session.player.getGold());
            // Restores the stored position so a redrawn row keeps the chosen value.
            view.setProgress(mDataSource.getSliderPositionMap().get(availableResource.primaryKey));
            // Called last so the buttons reflect the bounds and position just set.
            view.updateButtons();
        }
    }
}
