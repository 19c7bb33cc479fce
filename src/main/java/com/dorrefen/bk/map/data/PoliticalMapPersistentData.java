/*
 * Holds political map state: color values, the current selection, a dirty flag and the last
 * alliance id seen. Selecting an alliance or player clears the other and marks the data dirty, and
 * needsToUpdate reports and clears that mark. checkDataValidity clears the database's political
 * map tiles when the player's alliance changes.
 */
package com.dorrefen.bk.map.data;

import android.graphics.Point;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import java.util.Map;

public class PoliticalMapPersistentData {
    /**
     * These color fields are static, so every constructor call overwrites them for all instances.
     */
    public static int OWN;
    public static int DIRECT_ALLIANCE;
    public static int FRIENDLY_ALLIANCE;
    public static int ENEMY;
    public static int NAP;
    public static int NEUTRAL;
    public static int FREE;
    public static int VASSAL;
    public static int LOADED;
    public static int NOT_LOADED;
    public static int SELECTED;
    public static int PINK_MARGIN;

    private static final int NO_SELECTION = -1;
	/** Holds the selected alliance id or NO_SELECTION when no active selection */
	public int selectedAlliance = NO_SELECTION;

	/** Holds the selected player id or NO_SELECTION when no active selection */
	public int selectedPlayer = NO_SELECTION;

	/** Holds the selected habitat position or null when no active selection */
	public Point selectedHabitat = null;

	/**
	 * Set by setDirty and reset only when needsToUpdate reads it.
	 */
	private boolean needsToUpdate = false;

	/**
	 * Last alliance id seen by checkDataValidity; -1 stands for no alliance.
	 */
	private int mCurrentAllianceId;

	public PoliticalMapPersistentData(BkContext context) {

		if (context != null) {
			OWN = context.getResources().getColor(R.color.pol_map_own);
			DIRECT_ALLIANCE = context.getResources().getColor(R.color.pol_map_direct_alliance);
			FRIENDLY_ALLIANCE = context.getResources().getColor(R.color.pol_map_allied_alliance);
			ENEMY = context.getResources().getColor(R.color.pol_map_enemy);
			NAP = context.getResources().getColor(R.color.pol_map_nap);
			NEUTRAL = context.getResources().getColor(R.color.pol_map_neutral);
			FREE = context.getResources().getColor(R.color.pol_map_free);
			VASSAL = context.getResources().getColor(R.color.pol_map_vasall);
			LOADED = context.getResources().getColor(R.color.pol_map_bg_loaded);
			NOT_LOADED = context.getResources().getColor(R.color.pol_map_bg_not_loaded);
			SELECTED = context.getResources().getColor(R.color.map_diplomatic_selected);
			PINK_MARGIN = context.getResources().getColor(R.color.pol_map_pink_margin);
		} else {
			// Without a context, every color falls back to the same value 0xFFFFFF.
			PINK_MARGIN = 0xFFFFFF;
			SELECTED = 0xFFFFFF;
			NOT_LOADED = 0xFFFFFF;
			LOADED = 0xFFFFFF;
			VASSAL = 0xFFFFFF;
			FREE = 0xFFFFFF;
			NEUTRAL = 0xFFFFFF;
			NAP = 0xFFFFFF;
			ENEMY = 0xFFFFFF;
			FRIENDLY_ALLIANCE = 0xFFFFFF;
			DIRECT_ALLIANCE = 0xFFFFFF;
			OWN = 0xFFFFFF;
		}

		mCurrentAllianceId = NO_SELECTION;
	}
	
	public PoliticalMapPersistentData(BkContext context, Map<String, String> unitTestValues) {
		this(context);
		
		if (unitTestValues != null) {
			// Only the key mCurrentAllianceId is read; a non-numeric value makes Integer.valueOf
			// throw NumberFormatException.
			if (unitTestValues.containsKey("mCurrentAllianceId")) {
				mCurrentAllianceId = Integer.valueOf(unitTestValues.get("mCurrentAllianceId"));
			}
		}
	}

	public void checkDataValidity(Session session) {

		// Example: a stored id of 12 and a player who has left the alliance gives
		// noAllianceAnymore; a stored -1 and a player now in alliance 5 gives the second flag.
		// Either way the new id is stored and the tiles are cleared.
		boolean noAllianceAnymore = session.player.getAlliance() == null && mCurrentAllianceId > NO_SELECTION;
		boolean playerNewOrSwitchedItsAlliance = session.player.getAlliance() != null && mCurrentAllianceId != session.player
			.getAlliance().getId();

		if (noAllianceAnymore || playerNewOrSwitchedItsAlliance) {
			mCurrentAllianceId = session.player.getAlliance() != null ? session.player.getAlliance().getId() : -1;

			// if player left this alliance or switched it, clear map data since it's not valid anymore
			session.database.clearAllPoliticalMapTiles();

		}

	}

	/**
	 * Alliance and player selection exclude each other; selectedHabitat is left as it is.
	 */
	public void select(PublicAlliance alliance) {
		selectedPlayer = NO_SELECTION;
		if (alliance != null) {
			selectedAlliance = alliance.getId();
		} else {
			selectedAlliance = NO_SELECTION;
		}
		setDirty();
	}

	public void select(PublicPlayer player) {
		selectedAlliance = NO_SELECTION;
		if (player != null) {
			selectedPlayer = player.getId();
		} else {
			selectedPlayer = NO_SELECTION;
		}
		setDirty();
	}

	/**
	 * Unlike the other select methods, this one does not call setDirty.
	 */
	public void select(PublicHabitat publicHabitat) {
		selectedAlliance = NO_SELECTION;
		selectedPlayer = NO_SELECTION;

		if (publicHabitat != null) {
			selectedHabitat = new Point(publicHabitat.getMapX(), publicHabitat.getMapY());
		} else {
			selectedHabitat = null;
		}
	}

	/**
	 * Reset the selection if something was selected.
	 */
	public void resetSelection() {
		// Leaves selectedHabitat alone and only marks dirty when an alliance or player selection
		// existed.
		if (selectedAlliance != NO_SELECTION || selectedPlayer != NO_SELECTION) {
			selectedAlliance = NO_SELECTION;
			selectedPlayer = NO_SELECTION;
			setDirty();
		}
	}

	public void setDirty() {
		needsToUpdate = true;
	}

	public boolean needsToUpdate() {
		// Read and clear: a second call returns false until setDirty runs again.
		boolean retVal = needsToUpdate;
		needsToUpdate = false;
		return retVal;
	}
}
