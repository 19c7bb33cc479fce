/*
 * Handles taps on buff rows in a list. A tap on the right-hand action of a cell holding a Buff
 * opens a confirm dialog showing the buff's gold price and the player's gold. The dialog says
 * "raise the banner" when the selected habitat has no live copy of that buff, and "extend" when it
 * does. Both wordings go through requestBuffActivation, which checks the gold again on OK and then
 * either calls the controller's showGoldDialog or runs a network task that asks the session to
 * activate the buff on the selected habitat.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.content.DialogInterface;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.game.Buff;
import com.dorrefen.bk.model.habitat.HabitatBuff;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

public class BuffSectionListener extends DefaultSectionListener {

    public BuffSectionListener(ListViewController pController) {
        super(pController);
    }

    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        // buff activate
        if (pEvent.getItem().isOfType(SectionCellView.class)) {
            SectionCellView cellView = (SectionCellView) pEvent.getView();
            if (cellView.isRightActionClicked(pEvent)) {
                // The row's object must be a Buff, because its primaryKey is used to look up the
                // habitat's copy of the buff.
                Buff aBuff = (Buff) pEvent.getItem().getObject();
                HabitatBuff habitatBuff = context.session.getSelectedHabitat()
                    .getHabitatBuffByBuffId(aBuff.primaryKey);
                // A missing or expired HabitatBuff gets the same "raise" wording. Only a buff that
                // is present and not yet expired gets the "extend" wording.
                if (habitatBuff == null || habitatBuff.isExpired(context.session)) {
                    this.onExecuteBuff(aBuff);
                } else {
                    this.onExecuteAdditionalBuff(aBuff);
                }
            }
        }
        // Returns false on every path, even after a dialog has been opened.
        return false;
    }

    private void onExecuteAdditionalBuff(final Buff buff) {
        this.requestBuffActivation(buff, R.string.extending_the_raising_of_the_banner,
            R.string.extending_the_banner_costs_x1_d_gold_coins_you_have_x2_d_gold_coins);
    }

    private void onExecuteBuff(final Buff buff) {
        this.requestBuffActivation(buff, R.string.raise_the_banner,
            R.string.raising_the_banner_costs_x1_d_gold_coins_you_currently_own_x2_d_gold_coins);
    }

    /**
     * The message arguments are passed as price first, then current gold, to fill the x1 and x2
     * slots of both message strings.
     */
    private void requestBuffActivation(final Buff buff, int titleRes, int messageRes) {
        new BkAlertDialog.Builder(this.controller.activity())
            .setTitle(titleRes)
            .setMessage(messageRes, buff.goldAmount, this.context.session.player.getGold())
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Gold is read again when OK is tapped, not taken from the value shown in the
                    // message. With goldAmount 50 and 30 gold, the buff's price goes to
                    // showGoldDialog and no request is sent.
                    if (buff.goldAmount > BuffSectionListener.this.context.session.player.getGold()) {
                        BuffSectionListener.this.controller.showGoldDialog(buff.goldAmount);
                    } else {
                        BuffSectionListener.this.controller.runNetworkTask(new NetworkTask() {

                            @Override
                            public void doNetwork() throws NetworkException {
                                // The habitat id is read inside doNetwork, so it belongs to
                                // whichever habitat is selected when the task runs.
                                BuffSectionListener.this.context.session.activateBuff(
                                    BuffSectionListener.this.context.session.getSelectedHabitat().getId(),
                                    buff.primaryKey);
                            }

                        });
                    }
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            }).build()
            .show();
    }

}
