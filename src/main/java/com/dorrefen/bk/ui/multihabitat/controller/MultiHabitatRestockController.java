/*
 * Drives the multi-habitat restock screen, where each habitat's value is the gold needed to refill
 * its stock. That value comes from HabitatUtils, using the resource snapshot in each
 * HabitatContainer. Only habitats with a positive value can be selected, and a countdown shows
 * until the next allowed restock. executeAction reads the data source's selection map and adds up
 * the cost. It then asks for confirmation, and on OK either opens the gold dialog or sends one
 * restock request for the chosen ids and clears the selection. The selection is saved under a
 * preferences key ending in HABITATS_FOR_RESTOCK.
 */
package com.dorrefen.bk.ui.multihabitat.controller;

import android.content.DialogInterface;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.Habitats;
import com.dorrefen.bk.ui.common.datasource.IPersistentValue;
import com.dorrefen.bk.ui.multihabitat.datasource.CaptionContainer;
import com.dorrefen.bk.ui.multihabitat.datasource.HabitatContainer;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Fills up castles with resources. Costs gold.
 */
public class MultiHabitatRestockController extends MultiHabitatController {

    /**
     * Key for looking up habitats in the {@see SharedPreferences} which were used for filling up
     * stocks.
     */
    public static final String HABITATS_FOR_RESTOCK = "RESTOCK_";

    @Override
    public int getControllerTitle() {
        return R.string.fill_up_the_stock;
    }

    @Override
    public int getRightSummaryIconId() {
        return R.drawable.restock_resources;
    }

    @Override
    public int getExecuteIconId() {
        return R.drawable.restock_resources;
    }

    @Override
    public int getExecuteTextId() {
        return R.string.fill_up_the_stock;
    }

    @Override
    public String getInfoPage() {
        return null;
    }

    @Override
    public boolean isHabitatSelectable(HabitatContainer pHabitatContainer) {
        // Can only be selected if there is restock work to do
        return getHabitatAmount(pHabitatContainer) > 0;
    }

    @Override
    public int getHabitatAmount(HabitatContainer pHabitatContainer) {
        // HabitatContainer's constructor calls this after copying the resources, so getResources()
        // is filled by then. The cost therefore uses that copy, taken when the container was
        // built, rather than live resources.
        return HabitatUtils.calculateRestockGoldAmountWithDateCheck(context(),
                pHabitatContainer.getHabitat(),
                pHabitatContainer.getResources());
    }

    @Override
    public int getRightSummaryAmount(HabitatContainer pHabitatContainer) {
        return -1;
    }

    @Override
    public List<CaptionContainer> getLeftItems(
            HabitatContainer pHabitatContainer) {
        return null;
    }

    @Override
    public Date getRightTimer(HabitatContainer pHabitatContainer) {

        // Check wether a timer has to be added
        Date nextLegalDate = pHabitatContainer.getHabitat().getNextLegalRestockDate();

        // If the date is not set or expired, do not return a date for a timer
        if (nextLegalDate == null || !nextLegalDate.after(new Date())) {
            // Date.after is strict, so a restock date equal to now counts as expired and no timer
            // is shown.
            return null;
        }
        // Return the date for the timer
        return pHabitatContainer.getHabitat().getNextLegalRestockDate();
    }

    @Override
    public void executeAction() {
        // Check wether a habitat is selected at all
        if (multiHabitatDataSource.getSelectedHabitatContainerMap().size() > 0) {
            // Sum value
            int tmpGoldAmount = 0;

            final List<Integer> habitatIds = new ArrayList<Integer>();
            // Each habitat is looked up again by id in the player's private habitats, while its
            // resources come from the cached container.
            final Habitats playerHabitatList = context().session.player.getPrivateHabitats();
            // Create list of all selected habitats
            for (final Map.Entry<Integer, IPersistentValue<HabitatContainer>> selectedHabitatContainerEntry : multiHabitatDataSource
                    .getSelectedHabitatContainerMap().entrySet()) {
                Integer selectedHabitatId = selectedHabitatContainerEntry.getKey();
                // Determine habitat container
                HabitatContainer habitatContainer = selectedHabitatContainerEntry.getValue().getValue();
                // Load habitat
                Habitat habitat = playerHabitatList.get(selectedHabitatId);
                // Retrieve amount
                int tmpGold = HabitatUtils.calculateRestockGoldAmountWithDateCheck(context(), habitat,
                        habitatContainer.getResources());
                // Every selected habitat adds to the total, but only those with a positive amount
                // are sent. For example, if A costs 120, B costs 0 and C costs 30, goldAmount is
                // 150 and habitatIds is [A, C].
                tmpGoldAmount += tmpGold;
                // Check wether restock value is more than zero
                if (tmpGold > 0) {
                    // Add to list of habitats which will be restocked
                    habitatIds.add(selectedHabitatId);
                }
            }
            // Create final gold amount
            final int goldAmount = tmpGoldAmount;
            // The wait interval is turned from seconds into whole hours by integer division, so
            // 86400 shows 24 and 5400 shows 1.
            new BkAlertDialog.Builder(activity())
                    .setTitle(R.string.fill_up_the_stock).setMessage(
                            context().getString(R.string.filling_up_the_stock_of_resources_costs_x1_d_gold_coins_you_own_x2_d_gold_coins,
                                    goldAmount, context().session.player.getGold()) + context().getString(
                                    R.string.its_only_possible_to_fill_up_the_stock_every_xs,
                                    context().session.defaultvalues.restockingResourcesSecondsToWaitForNext/3600))
                    .setPositiveButton(R.string.ok,
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Close dialog
                                    dialog.dismiss();
                                    // Check wether the player owns enough gold
                                    if (goldAmount > context().session.player.getGold()) {
                                        // Show gold dialog to buy gold
                                        showGoldDialog(goldAmount);
                                    } else {
                                        // Deselection runs only if restockMultiHabitat returns
                                        // without throwing, so a NetworkException leaves the
                                        // selection in place. selectAllHabitats(false) clears the
                                        // map, the saved set and the action sum, and saves the
                                        // empty list.
                                        runNetworkTask(new NetworkTask() {

                                            @Override
                                            public void doNetwork()
                                                    throws NetworkException {
                                                // Create Task
                                                session().restockMultiHabitat(habitatIds,
                                                        goldAmount);
                                                // Deselect habitats
                                                multiHabitatDataSource.selectAllHabitats(false);
                                            }
                                        });
                                    }
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).build().show();
        } else {
            // None of our habitats is selected therefore we have to notify the user about that!
            new BkAlertDialog.Builder(activity()).setCancelable(
                    true).setTitle(getString(R.string.no_selection)).setMessage(
                            getString(R.string.select_at_least_one_castle))
                    .setDismissButton(R.string.ok,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).build().show();
        }
    }

    @Override
    public String getSharedPreferencesKey() {
        // The data source puts the world id and player id before this suffix, so each world and
        // player keeps its own restock selection.
        return HABITATS_FOR_RESTOCK;
    }

    @Override
    public int getAmountOfAllSelectedHabitats() {
        // Counts entries in the selection map, which is not the same as the number of habitats
        // that cost gold.
        return multiHabitatDataSource.getSelectedHabitatContainerMap().size();
    }
}
