/*
 * Holds tiles keyed by the quadrant number from Tile.getCuadrant. findByCoordinate rebuilds that
 * key from a map position, and getAsCollection copies the stored tiles in ascending key order.
 */
package com.dorrefen.bk.map.data;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;

public class Tiles extends SparseArray<Tile> {

    /**
     * Matches the stored keys only when tileWidth and tileHeight equal Tile.TILE_WIDTH and
     * TILE_HEIGHT; returns null when no tile is stored there.
     */
    public Tile findByCoordinate(int x, int y, int tileWidth, int tileHeight) {
        int cuadrant = ((x / tileWidth) + ( (y / tileHeight) * Tile.MAX_TILES_PER_ROW ));
        return get(cuadrant);
    }

    public Collection<Tile> getAsCollection() {
        ArrayList<Tile> tileCollection = new ArrayList<Tile>();
        for (int i =0; i < this.size(); i++) {
            tileCollection.add(this.valueAt(i));
        }
        return tileCollection;
    }

}
