/*
 * Routes taps on another player's profile cells to follow-up screens by item subtype. Subtype 2
 * shows the player on the map, 3 opens their alliance profile, 4 opens the permission screen and 5
 * opens the rankings list centred on that player. It returns true only for these four subtypes,
 * and only when the cell's item view itself was clicked.
 */
package com.dorrefen.bk.ui.profile.controller;

import android.os.Bundle;

import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.alliance.controller.AllianceProfileController;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

public class PlayerProfileInfoEventListener extends DefaultSectionListener {
    public PlayerProfileInfoEventListener(ListViewController pController) {
        super(pController);
    }

    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean isCallHandled = false;
        SectionItem item = pEvent.getItem();
        if (item.isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pEvent.getView();
            // The cast runs before the click check, so every SectionCellView item that reaches
            // this listener must carry a PublicPlayer object.
            PublicPlayer player = (PublicPlayer) item.getObject();
            if (view.isItemViewClicked(pEvent)) {
                switch (item.getSubType()) {
                    case 2:
                        controller.showOnMap(player);
                        isCallHandled = true;
                        break;
                    case 3:
                        AllianceProfileController.onShowAllianceProfile(controller, player.getAlliance().getId());
                        isCallHandled = true;
                        break;
                    case 4:
                        PlayerPermissionController.openController(controller, player, false);
                        isCallHandled = true;
                        break;
                    case 5:
                        Bundle arguments = new Bundle();
                        // PlayerRankingsController.onCreate reads the player back under KEY_PLAYER
                        // and uses its rank to choose the first window to request.
                        arguments.putSerializable(PlayerRankingsController.KEY_PLAYER, player);
                        controller.parent().openController(PlayerRankingsController.class, arguments);
                        isCallHandled = true;
                        break;
                }
            }
        }
        return isCallHandled;
    }
}
