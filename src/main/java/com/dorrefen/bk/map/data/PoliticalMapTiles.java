/*
 * Stores PoliticalMapTile objects in a synchronized map keyed by each tile's "x_y" key. It also
 * tracks the smallest and largest tile X and Y among the tiles added. add and addAll widen those
 * bounds, and clear resets them. remove and removeAll take tiles out without shrinking the bounds.
 * Lookups accept either a tile, matched through its key, or the key string itself.
 */
package com.dorrefen.bk.map.data;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Collection class for PoliticalMapTile(s).
 */
public class PoliticalMapTiles implements Collection<PoliticalMapTile> {

    private final Map<String, PoliticalMapTile> tiles = Collections.synchronizedMap(new HashMap<String,PoliticalMapTile>());
    /**
     * -1 marks that no tile has been added since construction or the last clear; add overwrites it
     * with the first tile's coordinate.
     */
    private int minTileX = -1;
    private int maxTileX = -1;
    private int minTileY = -1;
    private int maxTileY = -1;

    @Override
    public boolean isEmpty() {
        return this.tiles.isEmpty();
    }

    public boolean containsKey(String key) {
        return this.tiles.containsKey(key);
    }

    public PoliticalMapTile get(String key) {
        return this.tiles.get(key);
    }


    @Override
    public boolean add(PoliticalMapTile mt) {
        // Returns true when a tile with the same key was already stored and has just been
        // replaced, and false for a new key.
        boolean replaced = null != this.tiles.put(mt.getKey(), mt);
        // Example: adding tiles (5, 2) and then (3, 9) leaves minTileX 3, maxTileX 5, minTileY 2
        // and maxTileY 9.
        if( mt.getTileX() < minTileX || minTileX == -1){
            minTileX = mt.getTileX();
        }
        if( mt.getTileX() > maxTileX || maxTileX == -1){
            maxTileX = mt.getTileX();
        }
        if( mt.getTileY() < minTileY || minTileY == -1){
            minTileY = mt.getTileY();
        }
        if( mt.getTileY() > maxTileY || maxTileY == -1){
            maxTileY = mt.getTileY();
        }

        return replaced;
    }

    @Override
    public boolean addAll(Collection<? extends PoliticalMapTile> arg0) {
        // Each tile goes through add, so every element updates the bounds and replaces any tile
        // with the same key.
        for( PoliticalMapTile pmt : arg0 ) {
            add( pmt );
        }
        return true;
    }

    @Override
    public void clear() {
        this.tiles.clear();
        maxTileY = -1;
        minTileY = -1;
        maxTileX = -1;
        minTileX = -1;
    }

    @Override
    public boolean contains(Object key) {
        // Objects that are neither a tile nor a String are never contained.
        if (key instanceof PoliticalMapTile) {
            return this.tiles.containsKey(((PoliticalMapTile) key).getKey());
        } else if (key instanceof String) {
            return this.tiles.containsKey(key);
        }
        return false;
    }

    @Override
    public boolean containsAll(Collection<?> arg0) {
        return false;
    }

    @Override
    public Iterator<PoliticalMapTile> iterator() {
        // Iterates the map's values view, so order follows the hash map and not tile coordinates.
        return this.tiles.values().iterator();
    }

    @Override
    public boolean remove(Object object) {
        boolean removed = false;
        // Removes by the tile's key, so any stored tile with the same coordinates is removed, even
        // a different object.
        if (object instanceof PoliticalMapTile) {
            removed = null != this.tiles.remove(((PoliticalMapTile) object).getKey());
        } else if (object instanceof String) {
            removed = null != this.tiles.remove(object);
        }
        return removed;
    }

    @Override
    public boolean removeAll(Collection<?> arg0) {
        // Each element is removed through remove, so tiles and key strings may be mixed in the
        // argument.
        for( Object o : arg0 ){
            remove(o);
        }
        return false;
    }

    @Override
    public boolean retainAll(Collection<?> arg0) {
        return false;
    }

    @Override
    public int size() {
        return this.tiles.size();
    }

    @Override
    public Object[] toArray() {
        return this.tiles.values().toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return this.tiles.values().toArray(array);
    }

}
