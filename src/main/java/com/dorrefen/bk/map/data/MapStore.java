/*
 * Keeps the map tiles in the session database up to date for display. pollFor fetches an area
 * padded by REQUEST_RADIUS, then update walks every cell of every stored tile. For each cell it
 * swaps in the player's own private habitat object and sets the cell's relationship code, its
 * level from point thresholds and its blink color. Tile lookups go through the session database
 * using a step of 8 per tile.
 */
package com.dorrefen.bk.map.data;

import android.graphics.Color;
import android.graphics.Rect;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.map.MapUtil;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;

import java.util.Set;

public class MapStore {
	private static final int REQUEST_RADIUS = 8;
	private final BkContext context;
	private final int[] points2levelNpc;
	private final int[] points2levelPlayer;
	private Set<Integer> highlighted;

	public MapStore(BkContext context) {
		this.context = context;
		this.points2levelNpc = context.getResources().getIntArray(R.array.level2pointsNpc);
		this.points2levelPlayer = context.getResources().getIntArray(R.array.level2pointsPlayer);
	}

	public void pollFor(int left, int right, int top, int bottom) throws NetworkException, NetworkClientCommand {
		// Example: a view from 10 to 20 horizontally requests 2 to 28, so cells just outside the
		// view are loaded too.
		Rect mapArea = new Rect(left - REQUEST_RADIUS, top - REQUEST_RADIUS, right + REQUEST_RADIUS, bottom + REQUEST_RADIUS);
		context.session.getMap(mapArea);
		update();
	}

	public Tile tile(int mapX, int mapY) {
		Tiles tiles = context.session.database.getTiles();
		return tiles.findByCoordinate(mapX, mapY, 8, 8);
	}

	/**
	 * Try to get a tile relative to the given (x,y) coordinates. offsetX and offsetY are tile coordinates, not absolute
	 * map coordinates.
	 */
	public Tile tileRelativeTo(int x, int y, int offsetX, int offsetY) {
		Tiles tiles = context.session.database.getTiles();
		return tiles.findByCoordinate(x + offsetX * 8, y + offsetY * 8, 8, 8);
	}

	public void update() {
		// Refreshed before the walk because setRelationship reads it for every cell.
		highlighted = this.context.session.getHighlightedHabitats();
		Tiles tiles = context.session.database.getTiles();
		for (Tile tile : tiles.getAsCollection()) {
			updateTile(tile);
		}
	}
	
	private void updateTile(Tile tile) {
		for (PublicHabitat[] mapLine : tile.getMap()) {
			for (int i = 0; i < mapLine.length; i++) {
				PublicHabitat cell = mapLine[i];
				if (cell != null) {
					// The array slot is replaced with the private object so the setters below act
					// on the object the tile now holds.
					if (context.session.player.getPrivateHabitats().get(cell.getId()) != null) {
						mapLine[i] = context.session.player.getPrivateHabitats().get(cell.getId());
						cell = mapLine[i];
					}
					setRelationship(cell);
					setLevel(cell);
					setBlink(cell);
				}
			}
		}
	}

	private synchronized void setBlink(PublicHabitat cell) {
		cell.setBlinkStatus(Color.WHITE);
		// Own habitats under attack blink magenta and others cyan; everything else stays white.
		if (cell.isUnderAttack(context)) {
			if (context.session.player.getPrivateHabitats().get(cell.getId()) != null) {
				// my own habitat is under attack
				cell.setBlinkStatus(Color.MAGENTA);
			} else {
				// other habitat is under attack
				cell.setBlinkStatus(Color.CYAN);
			}
		}
	}

	/**
	 * Level is the index of the first threshold above the points, minus one. Example: thresholds
	 * {0, 10, 50} and 20 points stop at index 2, giving 1; 60 points pass all and get 2; points
	 * below the first threshold give -1.
	 */
	private void setLevel(PublicHabitat habitat) {
		if (habitat.isFree()) {
            for(int i=0;i<points2levelNpc.length;i++){
                if(habitat.getPoints()<points2levelNpc[i]){
                    habitat.level = i - 1;
                    return;
                }
            }
			habitat.level = points2levelNpc.length-1;
		} else {
            for(int i=0;i<points2levelPlayer.length;i++){
                if(habitat.getPoints()<points2levelPlayer[i]){
                    habitat.level = i - 1;
                    return;
                }
            }
		    habitat.level = points2levelPlayer.length-1;
        }
	}

	private void setRelationship(PublicHabitat cell) {
		Alliance ownAlliance = context.session.player.getPrivateAlliance();
		// Highlighted habitats get 7 regardless of owner. Otherwise no owner gives 0, own habitats
		// give 5, and others get the alliance code from MapUtil.
		if (highlighted.contains(cell.getId())) {
			cell.setRelationship(7);
			return;
		}
		
		if (cell.getPlayer() == null) {
			cell.setRelationship(0);
		} else if (context.session.player.getPrivateHabitats().get(cell.getId()) != null) {
			// it is a privateHabitat
			cell.setRelationship(5);
			return;
		} else {
			PublicAlliance allyAlliance = cell.getPlayer().getAlliance();
			// Set the relationship to the cell
			cell.setRelationship(MapUtil.relationship(ownAlliance, allyAlliance));
		}
	}
}
