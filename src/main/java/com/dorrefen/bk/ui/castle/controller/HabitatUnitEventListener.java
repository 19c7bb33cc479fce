/*
 * Turns clicks and slider moves in the habitat unit list into actions, choosing by the item's view
 * class and then its subtype. Cell items of subtype 0 carry a PublicHabitat that is shown on the
 * map. Subtypes 1, 3, 5 and 6 carry a Pair of a troop group and an Integer, and the meaning of
 * that Integer depends on the subtype. Slider changes write the chosen amount into the selection
 * map of the HabitatUnitDataSource shared with the controller. onRecallTroops later sends those
 * amounts to the server. onActionPerformed returns true only when one of these actions was taken.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.content.DialogInterface;
import android.util.Pair;
import android.util.SparseIntArray;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.InfoDialog;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.castle.datasource.HabitatUnitDataSource;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.basic.BkSlider;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

public class HabitatUnitEventListener extends DefaultSectionListener {

    /**
     * Shared with the controller. Its selection map is keyed by a group's key, and each value maps
     * unit primary key to the amount chosen on the slider.
     */
    private HabitatUnitDataSource mDataSource;

    public HabitatUnitEventListener(ListViewController pController, HabitatUnitDataSource pDataSource) {
        super(pController);
        mDataSource = pDataSource;
    }

    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean matched = false;

        // Only cell views and sliders are handled; any other item class returns false.
        if (pEvent.getItem().isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pEvent.getView();
            // Subtypes other than 0, 1, 3, 5 and 6 fall through and leave matched false.
            switch (pEvent.getItem().getSubType()) {
                case 0:
                    if (view.isItemViewClicked(pEvent)) {
                        PublicHabitat habitat = (PublicHabitat) pEvent.getItem().getObject();
                        controller.showOnMap(habitat);
                        matched = true;
                    }
                    break;
                case 1:
                    if (view.isItemViewClicked(pEvent)) {
                        // get unitPk out
                        @SuppressWarnings("unchecked")
                        Pair<HabitatUnits, Integer> pair = (Pair<HabitatUnits, Integer>) pEvent.getItem().getObject();
                        // For subtype 1 the Integer is a unit primary key, auto-unboxed here, used
                        // to open that unit's details.
                        int unitPk = pair.second;
                        UnitDetailController.showController(controller, unitPk);
                        matched = true;
                    }
                    break;
                case 3:
                    if (view.isItemViewClicked(pEvent)) {
                        @SuppressWarnings("unchecked")
                        Pair<HabitatUnits, Integer> recall = (Pair<HabitatUnits, Integer>) pEvent.getItem().getObject();
                        HabitatUnits habitatUnit = recall.first;
                        // For subtype 3 the same Pair type carries a battle type instead of a unit
                        // key.
                        int battleType = recall.second;
                        onRecallTroops(habitatUnit, battleType);
                        matched = true;
                    }
                    break;
                case 5:
                case 6:
                    if (view.isItemViewClicked(pEvent)) {
                        @SuppressWarnings("unchecked")
                        Pair<HabitatUnits, Integer> pair = (Pair<HabitatUnits, Integer>) pEvent.getItem().getObject();
                        HabitatUnits habitatUnit = pair.first;
                        // Help is requested for the habitat the clicked group belongs to.
                        onCallForHelp(habitatUnit.getHabitat());
                        matched = true;
                    } else if (view.isRightIconClicked(pEvent)) {
                        // A click on the right icon opens a bundled HTML info page instead of
                        // sending a request.
                        new InfoDialog(controller.activity(), "CallHelpInfo.html").show();
                        matched = true;
                    }
                    break;
            }
        } else if (pEvent.getItem().isOfType(BkSlider.class)) {
            BkSlider view = (BkSlider) pEvent.getView();
            if (view.hasSliderChanged(pEvent)) {
                @SuppressWarnings("unchecked")
                Pair<HabitatUnits, Integer> pair = (Pair<HabitatUnits, Integer>) pEvent.getItem().getObject();
                HabitatUnits habitatUnit = pair.first;
                int unitPk = pair.second;
                // Only groups that already have an entry in the selection map record slider
                // values; for others the event stays unmatched.
                SparseIntArray selectUnitAmountArray = mDataSource.getSelectionMap().get(habitatUnit.getKey());
                if (selectUnitAmountArray != null) {
                    // The latest value replaces the earlier one: moving a slider to 5 and then to
                    // 3 stores 3 for that unit key.
                    selectUnitAmountArray.put(unitPk, pEvent.getSliderEvent().getNewAmount());
                    matched = true;
                }
            }
        }

        return matched;
    }

    private void onCallForHelp(final PublicHabitat pHabitat) {
        controller.runNetworkTask(new NetworkTask() {
            @Override
            public void doNetwork() throws NetworkException, NetworkClientCommand {
                context.session.callHelpOnHabitat(pHabitat.getId());
            }
        });
    }

    public void onRecallTroops(final HabitatUnits habitatUnit, final int battleType) {
        // Looked up before the task starts, so this reference survives the clear below.
        final SparseIntArray unitMap = mDataSource.getSelectionMap().get(habitatUnit.getKey());

        // A recall needs both an entry for this group and a positive selected amount from the data
        // source; otherwise an error dialog is shown and no request is sent.
        if (unitMap != null && mDataSource.getSelectUnitAmount() > 0) {
            controller.runNetworkTask(new NetworkTask() {
                public void doNetwork() throws NetworkException, NetworkClientCommand {
                    // Clearing removes the entries from the outer map, but unitMap was fetched
                    // earlier and still holds its amounts for the request below.
                    mDataSource.getSelectionMap().clear();
                    // Sends the group's habitat id, its source habitat id, the selection encoded
                    // by StringUtils.urlDict, and the battle type.
                    context.session.transitActionRecallUnits(habitatUnit.getHabitat().getId(), habitatUnit.getSourceHabitat().getId(), StringUtils.urlDict(unitMap), battleType);
                }
            });
        } else {
            String title = context.getString(R.string.invalid_input);
            String message = context.getString(R.string.no_untis_were_assigned);
            new BkAlertDialog.Builder(controller.activity()).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).build().show();
        }
    }
}
