package com.dorrefen.bk.ui.alliance.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.AlliancePermissions;

import java.util.ArrayList;

/**
 * Defines the datasource for the member list of the alliance screen.
 */
public class AllianceMemberDataSource extends DefaultDataSource {

    /** The alliance wich will be used to fetch the memberlist. */
    private PublicAlliance mAlliance;

    /** The members of the alliances. */
    private Players mSortedPlayerList;

    public void setAlliance(PublicAlliance pAlliance) {
        mAlliance = pAlliance;
    }

    /**
     * Sets the members of the alliance.
     */
    public void setMembers(Players pMembers) {
        mSortedPlayerList = pMembers;
    }

    /**
     * Returns the members of the alliance.
     */
    public Players getMembers() {
        return mSortedPlayerList;
    }

    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        mItemList = new ArrayList<SectionItem>();
        Session session = pContext.session;
        boolean isOwnAlliance = false;
        boolean hasAllianceRights = false;

        boolean hasAlliance = session.player.hasAlliance();

        if (hasAlliance) {
            // mAlliance must be set whenever the player has an alliance, since its id is read
            // here. Alliances are matched by id.
            isOwnAlliance = session.player.getPrivateAlliance().getId() == mAlliance.getId();
            // A permission value of -1 grants mass mail. Any other value needs the mass mail bit
            // set.
            hasAllianceRights = session.player.getAlliancePermission() == -1 || ((session.player.getAlliancePermission() & AlliancePermissions.PERMISSION_MASS_MAIL
                .getValue()) > 0);
        }
        
        // Mass mail cell for members of the own alliance with the permission
        if (hasAlliance && isOwnAlliance && hasAllianceRights) {
            // The mass mail row carries no object and is followed by a separator. It only appears
            // for the player's own alliance with the right.
            mItemList.add(new SectionItem(SectionCellView.class, null, 1));

            mItemList.add(SectionItem.createSeparatorItem());
        }

        // A null member list yields no member rows. Members are listed in the order of the given
        // list.
        if (mSortedPlayerList != null) {
            for (PublicPlayer player : mSortedPlayerList) {
                mItemList.add(new SectionItem(SectionCellView.class, player, 2));
            }
        }

        return this;
    }
}
