/*
 * Routes taps on a building's info list by the item's subtype. Subtype 0 opens the building poster
 * and 2 opens knowledge details. Subtypes 8 (a running upgrade) and 9 (build cost) either run
 * their action button or open BuildingDetailsController with a "buildingPk" argument. The public
 * static helpers open confirm dialogs for speeding up, finishing or starting an upgrade. Each
 * confirm reads the player's gold again when OK is tapped, then either passes the price to
 * showGoldDialog or runs a NetworkTask that calls the matching Session method. Starting an upgrade
 * asks for payment only when the habitat's upgrade queue has reached its boundary.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.habitat.BuildingUpgrade;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.castle.section.BuildingBasicInformationSection.BuildCostContainer;
import com.dorrefen.bk.ui.castle.section.BuildingBasicInformationSection.BuildUpgradeContainer;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

public class BuildingBasicSectionListener extends DefaultSectionListener {

    public BuildingBasicSectionListener(ListViewController pController) {
        super(pController);
    }

    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        // The view is cast before the switch, so every event reaching this listener must carry a
        // SectionCellView, even for subtypes that never use it.
        SectionCellView cellView = (SectionCellView) pEvent.getView();
        // Stays false for any subtype other than 0, 2, 8 and 9, so only those four report the
        // event as handled.
        boolean handled = false;
        switch (pEvent.getItem().getSubType()) {
            case 0: {
                Building building = (Building) pEvent.getItem().getObject();
                BuildingPosterController.showController(this.controller, building.primaryKey);
                handled = true;
                break;
            }
            case 2: {
                // Only the Pair's first element, a Knowledge, is used here.
                Pair knowledgePair = (Pair) pEvent.getItem().getObject();
                Knowledge knowledge = (Knowledge) knowledgePair.first;
                KnowledgeDetailController.onShowKnowledgeDetails(this.controller, knowledge.primaryKey);
                handled = true;
                break;
            }
            case 8: {
                // The button tap is passed on to onSpeedupUpgrade, which uses the cell's current
                // action state to choose between speeding up and finishing.
                if (cellView.isRightActionClicked(pEvent)) {
                    // user clicked on button
                    BuildUpgradeContainer buildUpgradeContainer = (BuildUpgradeContainer) pEvent.getItem().getObject();
                    onSpeedupUpgrade(this.controller, cellView, buildUpgradeContainer.buildingUpgrade);

                } else {
                    BuildUpgradeContainer buildUpgradeContainer = (BuildUpgradeContainer) pEvent.getItem().getObject();
                    Bundle args = new Bundle();
                    // Details open on the building that the running upgrade targets, not on the
                    // upgrade itself.
                    args.putInt("buildingPk", buildUpgradeContainer.buildingUpgrade.getBuildingTargetId());
                    this.controller.parent().openController(BuildingDetailsController.class, args);
                }
                handled = true;
                break;
            }
            case 9:
                if (cellView.isRightActionClicked(pEvent)) {
                    // user clicked on button
                    BuildCostContainer buildCostContainer = (BuildCostContainer) pEvent.getItem().getObject();
                    // The container's buildingUpgradeId serves as a building primary key, both
                    // here and in the details bundle below, because onUpgradeBuilding looks it up
                    // in the buildings model.
                    onUpgradeBuilding(this.controller, buildCostContainer.buildingUpgradeId);
                } else {
                    BuildCostContainer buildCostContainer = (BuildCostContainer) pEvent.getItem().getObject();
                    Bundle args = new Bundle();
                    args.putInt("buildingPk", buildCostContainer.buildingUpgradeId);
                    this.controller.parent().openController(BuildingDetailsController.class, args);
                }
                handled = true;
                break;

            default:
                break;
        }
        return handled;
    }

    /**
     * Maps the cell's action drawable state to a dialog: STATE_NORMAL opens the speed-up dialog
     * and STATE_SPEEDEDUP opens the finish dialog. In any other state the tap does nothing.
     */
    public static void onSpeedupUpgrade(final Controller pController, SectionCellView pCellView,
        final BuildingUpgrade pUpgrade) {
        int state = pCellView.getActionState();
        if (state == DrawableStates.STATE_NORMAL.getValue()) {
            onSpeedupBuildingUpgrade(pUpgrade, pController);
        } else if (state == DrawableStates.STATE_SPEEDEDUP.getValue()) {
            onFinishBuildingUpgrade(pUpgrade, pController);
        }
    }

    public static void onUpgradeBuilding(final Controller pController, final int pBuildingUpgradeId) {
        final BkContext context = pController.context();
        final Session session = context.session;
        Habitat habitat = session.getSelectedHabitat();
        // Upgrade queue is full: an additional slot has to be paid for
        if (habitat.getUpgrades().size() >= session.defaultvalues.habitatBuildingUpgradeListBoundary) {
            final Building building = session.model.buildings.findById(pBuildingUpgradeId);
            final String strGold = context.getString(R.string.gold);
            // The extra slot is priced at the building's buildSpeedupCost. The "gold" word is
            // passed twice, once after the cost and once after the player's gold.
            new BkAlertDialog.Builder(pController.activity()).setTitle(R.string.additional_upgrade_slot)
                .setMessage(R.string.your_building_upgrade_queue_is_full_an_additional_slot_costs_xs_x_nyou_have_xs_x,
                    building.buildSpeedupCost, strGold, session.player.getGold(), strGold)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Gold is checked when OK is tapped. With a cost of 20 and 15 gold,
                        // showGoldDialog(20) is called and no upgrade is requested. The dialog is
                        // dismissed after either branch.
                        if (session.player.getGold() < building.buildSpeedupCost) {
                            pController.showGoldDialog(building.buildSpeedupCost);
                        } else {
                            upgradeBuilding(building, true, pController);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).build().show();
        } else {
            final Building building = session.model.buildings.findById(pBuildingUpgradeId);
            upgradeBuilding(building, false, pController);
        }
    }

    /**
     * paymentGranted is handed to the session unchanged. It is true only on the paid-slot path of
     * onUpgradeBuilding.
     */
    private static void upgradeBuilding(final Building building, final Boolean paymentGranted,
        final Controller controller) {
        final BkContext context = controller.context();
        // The "build" sound plays when the task is handed to runNetworkTask, before the request is
        // sent.
        context.getSoundManager().playSfxSound(context.soundsResourceMap.get("build"));

        controller.runNetworkTask(new NetworkTask() {
            @Override
            public void doNetwork() throws NetworkException {
                // The selected habitat is read when the task runs, not when the dialog was shown.
                context.session.upgradeBuilding(context.session.getSelectedHabitat().getId(), paymentGranted, building);
            }
        });
    }

    /**
     * Looks up the building the upgrade targets, to put its name, level and speed-up cost in the
     * message. The arguments fill the format as name, level, cost, "gold", current gold, "gold".
     */
    private static void onSpeedupBuildingUpgrade(final BuildingUpgrade pUpgrade, final Controller controller) {
        final BkContext context = controller.context();
        final String strInstantBuilding = context.getString(R.string.speedup_build);
        final String strInstantGold = context.getString(R.string.gold);
        String strInstantCosts = null;
        final Building referencedBuilding = context.session.model.buildings.findById(pUpgrade.getBuildingTargetId());
        final String strReferencedBuilding = context.getString(referencedBuilding.nameId);
        strInstantCosts = context.getString(R.string.build_time_reduction_for_x_level_xs_costs_xs_x_you_have_xs_x,
            strReferencedBuilding, referencedBuilding.level, referencedBuilding.buildSpeedupCost, strInstantGold,
            context.session.player.getGold(), strInstantGold);
        new BkAlertDialog.Builder(controller.activity()).setTitle(strInstantBuilding).setMessage(strInstantCosts)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The price compared here is the referenced building's buildSpeedupCost, the
                    // same figure shown in the message.
                    if (context.session.player.getGold() < referencedBuilding.buildSpeedupCost) {
                        controller.showGoldDialog(referencedBuilding.buildSpeedupCost);
                    } else {
                        controller.runNetworkTask(new NetworkTask() {
                            @Override
                            public void doNetwork() throws NetworkException, NetworkClientCommand {
                                // The request is keyed by the upgrade's own id, not by the
                                // building id used for the message.
                                context.session.speedupBuildingUpgrade(pUpgrade.getId());
                            }
                        });
                    }
                    dialog.dismiss();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).build().show();
    }

    /**
     * Follows the same flow as onSpeedupBuildingUpgrade, with a different title and message, and
     * on OK it calls finishBuildingUpgrade. The price shown and checked is again buildSpeedupCost.
     */
    private static void onFinishBuildingUpgrade(final BuildingUpgrade pUpgrade, final Controller controller) {
        final BkContext context = controller.context();
        final String strInstantBuilding = context.getString(R.string.finish_build);
        final String strInstantGold = context.getString(R.string.gold);
        String strInstantCosts = null;
        final Building referencedBuilding = context.session.model.buildings.findById(pUpgrade.getBuildingTargetId());
        final String strReferencedBuilding = context.getString(referencedBuilding.nameId);
        strInstantCosts = context
            .getString(R.string.finishing_building_x_level_xs_instantly_costs_xs_x_you_have_xs_x,
                strReferencedBuilding, referencedBuilding.level, referencedBuilding.buildSpeedupCost, strInstantGold,
                context.session.player.getGold(), strInstantGold);
        new BkAlertDialog.Builder(controller.activity()).setTitle(strInstantBuilding).setMessage(strInstantCosts)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // As in the speed-up dialog, gold below the price routes to showGoldDialog
                    // instead of sending a request.
                    if (context.session.player.getGold() < referencedBuilding.buildSpeedupCost) {
                        controller.showGoldDialog(referencedBuilding.buildSpeedupCost);
                    } else {
                        controller.runNetworkTask(new NetworkTask() {
                            @Override
                            public void doNetwork() throws NetworkException, NetworkClientCommand {
                                // Like the speed-up request, this is keyed by the upgrade id.
                                context.session.finishBuildingUpgrade(pUpgrade.getId());
                            }
                        });
                    }
                    dialog.dismiss();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).build().show();
    }

}
