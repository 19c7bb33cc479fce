/*
 * Keeps server worlds split into three lists, connected, recommended and rest, plus one selected
 * world, and observers are notified on every selection change. setWorlds rebuilds all lists from
 * the available worlds and marks those matching the user's partial entries as connected. It sorts
 * the remaining worlds by whether their language matches the default locale's, then picks a
 * starting selection. Later calls move single worlds between the lists. The lookup methods search
 * connected, then recommended, then rest.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ext.Observable;
import com.dorrefen.bk.model.server.BkServerWorld;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Worlds extends Observable {
    /**
     * setWorlds replaces these lists rather than clearing them, so a reference obtained earlier
     * keeps the old contents.
     */
    public List<BkServerWorld> connected;
    public List<BkServerWorld> recommended;
    public List<BkServerWorld> rest;

    private BkServerWorld      selected;

    public Worlds() {
        connected = new ArrayList<BkServerWorld>();
        recommended = new ArrayList<BkServerWorld>();
        rest = new ArrayList<BkServerWorld>();
    }

    /**
     * Sets the worlds, split into following:
     * - connectedPartial: are the worlds the user is connected to
     * - available: are the worlds that are available for connection
     * 
     * The recommended worlds in this method are only the worlds in the system's language.
     * The rest, are all the rest.
     * 
     * @param connectedPartial The worlds the user is connected to.
     * @param available All the available worlds.
     */
    public void setWorlds(List<BkServerWorld> connectedPartial, List<BkServerWorld> available) {
        recommended = new ArrayList<BkServerWorld>();
        connected = new ArrayList<BkServerWorld>();
        rest = new ArrayList<BkServerWorld>();

        final String userLanguageString = Locale.getDefault().getLanguage();

        // Set connected worlds (existing ones).
        for (BkServerWorld worldPartial : connectedPartial) {
            // Matches by equals and keeps available's object, copying lastLoginDate and banned
            // onto it from the partial entry.
            for (BkServerWorld worldComplete : available) {
                if (worldPartial.equals(worldComplete)) {
                    // Update fields important to the user.
                    worldComplete.lastLoginDate = worldPartial.lastLoginDate;
                    worldComplete.banned = worldPartial.banned;
                    connected.add(worldComplete);
                }
            }
        }

        // Set recommended / rest worlds
        for (BkServerWorld world : available) {
            // skip 'connected' worlds
            if (connected.contains(world)) {
                continue;
            }

            // else sort worlds
            if (world.language.equals(userLanguageString)) {
                // The contains checks keep a world listed twice in available from being added
                // twice.
                if (!recommended.contains(world)) {
                    recommended.add(world);
                }
            }
            else {
                if (!rest.contains(world)) {
                    rest.add(world);
                }
            }
        }

        // set Selected
        if (!connected.isEmpty()) {
            // This value is an index into connected, picked by the latest login date.
            int lastConnectedWorldIdx = getLastConnectedWorldId();
            setSelected(connected.get(lastConnectedWorldIdx));
        }
        else if (!recommended.isEmpty()) {
            setSelected(recommended.get(0));
        }
        else {
            // With no connected or recommended worlds, the first available world is chosen, so
            // available must then be non-empty.
            setSelected(available.get(0));
        }
    }

    /**
     * Moves the world out of recommended and rest into connected; each remove matches by equals
     * and leaves a list unchanged if the world is not in it.
     */
    public void removeRejectedWorld(BkServerWorld world) {
        recommended.remove(world);
        rest.remove(world);
        connected.add(world);
    }

    /**
     * The search order decides which match wins; entries with a null identifier are skipped, the
     * Integer is unboxed for the comparison, and null is returned when nothing matches.
     */
    public BkServerWorld getWorld(int worlId) {
        if (connected != null) {
            for (BkServerWorld w : connected) {
                if (w.identifier != null && w.identifier == worlId) {
                    return w;
                }
            }
        }

        if (recommended != null) {
            for (BkServerWorld w : recommended) {
                if (w.identifier != null && w.identifier == worlId) {
                    return w;
                }
            }
        }

        if (rest != null) {
            for (BkServerWorld w : rest) {
                if (w.identifier != null && w.identifier == worlId) {
                    return w;
                }
            }
        }
        return null;
    }
    
    /**
     * Same search order as getWorld, with an exact name comparison; returns null when nothing
     * matches.
     */
    public BkServerWorld getWorldByName(String world) {
        if (connected != null) {
            for (BkServerWorld w : connected) {
                if (w.name != null && w.name.equals(world)) {
                    return w;
                }
            }
        }

        if (recommended != null) {
            for (BkServerWorld w : recommended) {
                if (w.name != null && w.name.equals(world)) {
                    return w;
                }
            }
        }

        if (rest != null) {
            for (BkServerWorld w : rest) {
                if (w.name != null && w.name.equals(world)) {
                    return w;
                }
            }
        }
        return null;
    }


    /**
     * True when the selected world is in connected by equals.
     */
    public boolean userKnown() {
        return connected.contains(selected);
    }

    public boolean isRejectedWorld(BkContext context, BkServerWorld world) {
        return context.rejectedWorlds.contains(world.identifier);
    }

    /**
     * Moves the first connected world with this identifier back to recommended or rest, using
     * setWorlds' language rule, and clears its login date. If the identifier is the selected
     * one's, whether or not a world was found, the selection falls to the first connected world,
     * else the first recommended, else the first of rest.
     */
    public void removeFromConnected(Integer worldId) {

        BkServerWorld worldFound = null;

        if (connected != null) {
            for (BkServerWorld w : connected) {
                if (w.identifier != null && w.identifier.intValue() == worldId.intValue()) {
                    worldFound = w;
                    break;
                }
            }
        }

        if (worldFound != null) {
            worldFound.lastLoginDate = null;
            connected.remove(worldFound);
            
            String userLanguageString = Locale.getDefault().getLanguage();
            if (worldFound.language.equals(userLanguageString)){
                recommended.add(worldFound);
            } 
            else {
                rest.add(worldFound);
            }
        }
        
        // Handle deleting of selected world
        if (worldId.longValue() == selected.identifier.intValue()) {
            if (!connected.isEmpty()) {
                setSelected(connected.get(0));
            }
            else if (!recommended.isEmpty()) {
                setSelected(recommended.get(0));
            }
            else {
                setSelected(rest.get(0));
            }
            
        }
    }

    /**
     * copy selected into connected
     */
    public void connectSelectedNewWorld() {
        connected.add(selected);
    }

    /**
     * Until a non-null date is held, every world becomes the candidate; after that, only a later
     * date replaces it. Dates [5, 9, null] give index 1, and an empty list gives 0.
     */
    public int getLastConnectedWorldId() {
        Date lastConnected = null;
        int worldId = 0;
        for (BkServerWorld world : connected) {
            if (lastConnected == null
                    || (world.lastLoginDate != null && lastConnected.before(world.lastLoginDate))) {
                lastConnected = world.lastLoginDate;
                worldId = connected.indexOf(world);
            }
        }
        return worldId;
    }

    /**
     * @return the selected
     */
    public BkServerWorld getSelected() {
        return selected;
    }

    /**
     * @param pSelected the selected to set
     */
    public void setSelected(BkServerWorld pSelected) {
        this.selected = pSelected;
        notifyObservers(Controller.OBSERVER_TYPE.NONE);
    }

}
