/*
 * Builds the action rows of a player profile. They depend on whether the own player is in an
 * alliance, whether the viewed player is a member of it or already invited, and which alliance
 * permissions the own player holds. A kind 0 header row always comes first, and on the own profile
 * nothing else is added. For another player, an ignore row follows. Members then get kinds 2 and
 * 3, and non-members get kind 4 or 5 depending on an existing invitation. The player must be set
 * with setPlayer before generation, since its id is read at once.
 */
package com.dorrefen.bk.ui.profile.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.AlliancePermissions;

import java.util.ArrayList;

public class PlayerProfileActionDataSource extends DefaultDataSource {
    private PublicPlayer mPlayer;

    public void setPlayer(PublicPlayer pPlayer) {
        this.mPlayer = pPlayer;
    }

    @Override
    public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
        mItemList = new ArrayList<SectionItem>();

        // show player header
        mItemList.add(new SectionItem(SectionCellView.class, mPlayer, 0));

        // Players are compared by id, so viewing one's own profile yields only the header row.
        if (mPlayer.getId() != context.session.player.getId()) {

            // got person an alliance?
            boolean ownPlayerInAlliance = context.session.player.getPrivateAlliance() != null && context.session.player.getPrivateAlliance().getId() > 0;
            // same alliance
            boolean playerInAlliance = ownPlayerInAlliance && context.session.player.getPrivateAlliance().getMembers().findById(mPlayer.getId()) != null;

            // permissions (only needed when own player has an alliance); -1 grants all permissions
            boolean hasRightPermission = ownPlayerInAlliance && (context.session.player.getAlliancePermission() == -1 || (context.session.player.getAlliancePermission() & AlliancePermissions.PERMISSION_CHANGE_PERMISSION
                    .getValue()) > 0);
            // Uses the same mask test as above, for the invite permission. All three permission
            // flags are false when the own player has no alliance.
            boolean hasInvitePermission = ownPlayerInAlliance && (context.session.player.getAlliancePermission() == -1 || (context.session.player.getAlliancePermission() & AlliancePermissions.PERMISSION_INVITE_PLAYER
                    .getValue()) > 0);
            boolean hasDismissPermission = ownPlayerInAlliance && (context.session.player.getAlliancePermission() == -1 || (context.session.player.getAlliancePermission() & AlliancePermissions.PERMISSION_DISMISS_PLAYER
                    .getValue()) > 0);

            // is player invited ?
            boolean playerIsInvited = false;
            // The size check skips the lookup when no invitations exist. The result only matters
            // for non-members shown to players who may invite.
            if (ownPlayerInAlliance && context.session.player.getPrivateAlliance().getInvitations().size() > 0) {
                playerIsInvited = context.session.player.getPrivateAlliance().getInvitations().findById(mPlayer.getId()) != null;
            }

            // (un)ignore player
            mItemList.add(new SectionItem(SectionCellView.class, mPlayer, 1));

            // show additional information
            if (ownPlayerInAlliance) {
                // For members, the change-permission row (2) and the dismiss row (3) are each
                // added independently of the other.
                if (playerInAlliance) {
                    if (hasRightPermission) {
                        mItemList.add(new SectionItem(SectionCellView.class, mPlayer, 2));
                    }
                    if (hasDismissPermission) {
                        mItemList.add(new SectionItem(SectionCellView.class, mPlayer, 3));
                    }
                } else {
                    // Non-members get kind 4 when an invitation already exists and kind 5
                    // otherwise, but only when the own player may invite.
                    if (hasInvitePermission) {

                        if (playerIsInvited)
                            mItemList.add(new SectionItem(SectionCellView.class, mPlayer, 4));
                        else
                            mItemList.add(new SectionItem(SectionCellView.class, mPlayer, 5));
                    }
                }
            }

        }

        return this;
    }
}
