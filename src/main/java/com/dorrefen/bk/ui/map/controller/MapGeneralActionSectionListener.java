/*
 * Handles taps on habitat action cells in a list and picks the action from the item's subtype. The
 * actions copy the habitat link, toggle its highlight, request or delete the player's own
 * reservation, or make the habitat the active one. Only a click on a SectionCellView item's view
 * with subtype 1, 2, 3 or 5 is reported as consumed; anything else returns false. Highlights are
 * kept in the session and also saved to shared preferences per world.
 */
package com.dorrefen.bk.ui.map.controller;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.HabitatReservationUtils;
import com.dorrefen.bk.util.HabitatUtils;

import java.util.Collection;

public class MapGeneralActionSectionListener extends DefaultSectionListener {
    public MapGeneralActionSectionListener(ListViewController pController) {
        super(pController);
    }

    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean consumed = false;
        // The item object is cast to PublicHabitat, so only items carrying a habitat should reach
        // this branch.
        if (pEvent.getItem().isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pEvent.getView();
            PublicHabitat destinationHabitat = (PublicHabitat) pEvent.getItem().getObject();

            if (view.isItemViewClicked(pEvent)) {
                switch (pEvent.getItem().getSubType()) {
                    case 1:
                        this.onCopyHabitatLink(destinationHabitat);
                        consumed = true;
                        break;

                    case 2:
                        this.onHighlightHabitat(destinationHabitat);
                        // The cell is rebound from its item right after the toggle so that it
                        // shows the new highlight state.
                        pEvent.getSection().setupViewItem(pEvent.getView(), pEvent.getItem());
                        consumed = true;
                        break;

                    case 3:
                        // An own reservation that is not declined gets deleted,
                        // otherwise a new reservation is requested.
                        if (destinationHabitat.getOwnReservation() != null && !destinationHabitat.getOwnReservation().isDeclined()) {
                            this.onDeleteHabitatReservation(destinationHabitat);
                        } else {
                            this.onRequestHabitatReservation(destinationHabitat);
                        }

                        consumed = true;
                        break;

                    case 5:
                        this.onSelectActiveHabitat(destinationHabitat);
                        consumed = true;
                        break;
                }
            }
        }
        return consumed;
    }

    /**
     * ACTION -> Copy habitat link
     */
    public void onCopyHabitatLink(PublicHabitat pDestinationHabitat) {
        // The link is built for the currently selected world and placed on the clipboard through
        // the older android.text ClipboardManager, followed by a short confirmation toast.
        ClipboardManager clipboard = (ClipboardManager) this.context.getSystemService("clipboard");
        clipboard.setText(pDestinationHabitat.getLink(this.context.worlds.getSelected(), this.context));
        Toast.makeText(this.context, this.context.getString(R.string.copy_castle_link), Toast.LENGTH_SHORT).show();
    }

    /**
     * ACTION -> Set destination habitat as active
     */
    public void onSelectActiveHabitat(PublicHabitat pDestinationHabitat) {
        // Nothing happens unless HabitatUtils allows the switch; otherwise the session selection
        // changes and both PLAYER and MAP observers are notified.
        if (HabitatUtils.isPossibleToSetHabitatAsActive(pDestinationHabitat, this.context.session)) {
            this.context.session.setSelectedHabitat(pDestinationHabitat.getId());

            this.context.session.notifyObservers(Controller.OBSERVER_TYPE.PLAYER, Controller.OBSERVER_TYPE.MAP);
        }
    }

    /**
     * ACTION -> Highlight habitat
     */
    public void onHighlightHabitat(PublicHabitat pDestinationHabitat) {
        // The session's own collection is changed in place, so updateTiles sees the toggle without
        // any copy being made.
        Collection<Integer> habitats = this.context.session.getHighlightedHabitats();

        if (!habitats.contains(pDestinationHabitat.getId())) {
            habitats.add(pDestinationHabitat.getId());
        } else {
            habitats.remove(pDestinationHabitat.getId());
        }
        // Ids are written each followed by "|", e.g. {12, 40} gives "12|40|", in the collection's
        // iteration order.
        StringBuilder pref = new StringBuilder();
        for (Integer i : habitats) {
            pref.append(i).append("|");
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        BkServerWorld r = this.context.worlds.getSelected();
        // Stored under a key containing the selected world's identifier, so each world keeps its
        // own list; commit writes synchronously.
        prefs.edit().putString("highlighted_habitats_for_world_" + r.identifier, pref.toString()).commit();
        // Both the normal map store and the political store are refreshed so that both views show
        // the change.
        this.context.session.mapStore.update();
        this.context.session.politicalMapStore.setDirty();
    }

    /**
     * ACTION -> Request reservation
     */
    public void onRequestHabitatReservation(PublicHabitat pDestinationHabitat) {
        HabitatReservationUtils.onRequestHabitatReservation(this.controller.activity(), pDestinationHabitat.getId());
    }

    /**
     * ACTION -> Delete reservation
     */
    public void onDeleteHabitatReservation(PublicHabitat pDestinationHabitat) {
        // Passes the reservation id and whether it was accepted; the caller has already checked
        // that an undeclined own reservation exists.
        HabitatReservationUtils.onDeleteReservation(this.controller, pDestinationHabitat.getOwnReservation().getId(),
                pDestinationHabitat.getOwnReservation().isAccepted(), false);
    }
}
