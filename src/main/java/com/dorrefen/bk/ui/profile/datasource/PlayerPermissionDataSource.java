/*
 * Builds one row per alliance permission for a player and records the permissions that player
 * holds as the selection set, which callers read through getSelectedItems. The player and a modify
 * flag must be set through setPlayerAndMode before generation; without a player, both the rows and
 * the selection stay empty. Each row carries a Pair of the permission value and the modify flag.
 * Outside modify mode, an extra row for value 0 comes first.
 */
package com.dorrefen.bk.ui.profile.datasource;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.AlliancePermissions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PlayerPermissionDataSource extends DefaultDataSource {
    /**
     * Cleared and refilled on every generation, so it reflects only the current player's
     * permission mask.
     */
    private Set<Integer> mSelectedItems = new HashSet<Integer>();
    private PublicPlayer mPlayer;
    private boolean mModify;

    public PlayerPermissionDataSource() {
    }

    @Override
    public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
        mItemList = new ArrayList<SectionItem>();
        mSelectedItems.clear();

        if (mPlayer != null) {
            // Value 0 in the selection stands for "no role".
            if (mPlayer.getAlliancePermission() == 0)
                // if player got no roles, pre-select "noneRole"
                mSelectedItems.add(0);

            // The braceless if covers only the next statement.
            if (!mModify)
                mItemList.add(new SectionItem(SectionCellView.class, new Pair<Integer, Boolean>(0, false), false, 0));

            for (AlliancePermissions permission : AlliancePermissions.values()) {
                mItemList.add(new SectionItem(SectionCellView.class, new Pair<Integer, Boolean>(permission.getValue(), mModify), false, 0));
                // Permissions are bits in one mask. For example, a mask of 6 selects the
                // permissions with values 2 and 4 but not 1.
                if ((mPlayer.getAlliancePermission() & permission.getValue()) > 0)
                    mSelectedItems.add(permission.getValue());
            }
        }

        return this;
    }

    public void setPlayerAndMode(PublicPlayer player, boolean pModify) {
        this.mPlayer = player;
        this.mModify = pModify;
    }

    public Set<Integer> getSelectedItems() {
        return mSelectedItems;
    }
}
