/*
 * Fills each SectionCellView row with a PublicPlayer: the parsed nickname, the player's points
 * followed by the localized word for points, and a clickable arrow. Every cell row gets the same
 * layout whatever its subtype, and other item types are left unchanged.
 */
package com.dorrefen.bk.ui.alliance.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

/**
 * Section for the Alliance
 * <p/>
 * generates the views out of the section
 */
public class AllianceInvitationSentSection extends AbstractSection {

    public AllianceInvitationSentSection(ISectionDataSource dataSource, BkActivity pActivity, IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
        super(dataSource, pActivity, pTimeController, pClickListener);
    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        if (pItem.isOfType(SectionCellView.class)) {

            SectionCellView view = (SectionCellView) pView;
            final PublicPlayer player = (PublicPlayer) pItem.getObject();
            view.setPrimaryText(context.getTextParser().parseText(player.getNick()));
            // The number and the label are joined with a space, for example 1250 points becomes
            // "1250 " followed by the points string.
            view.setSecondaryText(player.getPoints() + " " + context.getString(R.string.points));
            view.setRightIcon(R.drawable.clickable_arrow);
        }
    }
}
