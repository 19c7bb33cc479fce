package com.dorrefen.bk.ui.profile.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.server.BkServerPlayerRanking;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.profile.controller.PlayerRankingsController;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

/**
 * Handles the display of the Ranking Section.
 */
public class PlayerRankingsSection extends AbstractSection {
    /**
     * Previous button.
     */
    public static final int TYPE_BTN_PREVIOUS = 0;
    /**
     * Next button.
     */
    public static final int TYPE_BTN_NEXT = 1;
    /**
     * Sub type for one ranked player row. The item object must be a BkServerPlayerRanking.
     */
    public static final int TYPE_RANKING_ENTRY = 2;

    private final PlayerRankingsController mController;
    /**
     * Id of the player the ranking is centered on. That row is highlighted in red unless it is the
     * session player's own row.
     */
    private final int mCentralPlayerId;

    /**
     * Initialize a new instance of the class.
     * @param pDataSource The data source of the section.
     * @param pActivity Reference to the current activity.
     * @param pCentralPlayerId Id of the player the ranking is centered on.
     * @param pController Reference to the current controller.
     * @param pTimeController Reference to the time controller.
     * @param pClickListener Reference to the click listener used for passing on click events.
     */

    public PlayerRankingsSection(ISectionDataSource pDataSource,
                                 BkActivity pActivity,
                                 int pCentralPlayerId,
                                 PlayerRankingsController pController,
                                 IControllerTimer pTimeController,
                                 SectionListView.OnSectionItemEventListener pClickListener) {
        super(pDataSource, pActivity, pTimeController, pClickListener);
        mController = pController;
        mCentralPlayerId = pCentralPlayerId;
    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        // Only SectionCellView items are filled. Any other view type is left as it is.
        if (pItem.isOfType(SectionCellView.class)) {

            SectionCellView view = (SectionCellView) pView;

            switch (pItem.getSubType()) {
                case TYPE_RANKING_ENTRY:
                    BkServerPlayerRanking player = (BkServerPlayerRanking) pItem.getObject();
                    view.setPrimaryText(context.getTextParser().parseText(player.rank + ". " + player.nick));
                    view.setSecondaryText(player.points + " " + context.getString(R.string.points));

                    // The session player's own row is checked first, so it stays green even when
                    // that player is also the central player.
                    if (player.id == mController.session().player.getId()) {
                        view.setPrimaryTextColorRes(R.color.darkgreen);
                    }
                    else if (player.id == mCentralPlayerId) {
                        view.setPrimaryTextColorRes(R.color.red);
                    }
                    else {
                        view.setPrimaryTextColorRes(R.color.text_black);
                    }

                    view.setRightIcon(R.drawable.clickable_arrow);

                    // The ranking is stored on the view so a click handler can read the player
                    // back from it.
                    view.setTag(player);
                    break;
                case TYPE_BTN_PREVIOUS:
                    view.setCenteredIcon(android.R.drawable.arrow_up_float);
                    break;
                case TYPE_BTN_NEXT:
                    view.setCenteredIcon(android.R.drawable.arrow_down_float);
                    break;
            }
        }
    }
}
