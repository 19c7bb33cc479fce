/*
 * Represents an 8x8 block of map positions for one server tile: its id, its frame in map
 * coordinates, and a grid of PublicHabitat references. onUpdate copies the id and frame from a
 * BkServerTile and sets the time after which the tile counts as stale. updateRelationship resolves
 * the server's habitat ids through the database and places each habitat into the grid cell for its
 * position. Equality and hashing go by the frame, and getCuadrant turns the frame origin into the
 * integer key used by Tiles.
 */
package com.dorrefen.bk.map.data;

import android.graphics.Rect;
import android.text.format.DateUtils;

import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.IDatabaseChanged;
import com.dorrefen.bk.model.server.map.BkServerTile;
import com.dorrefen.engine.parsing.IParseableObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Tile implements IParseableObject, IDatabaseChanged {

    /**
     * Row stride for the quadrant key built in getCuadrant and Tiles.findByCoordinate.
     */
    public static final int MAX_TILES_PER_ROW = 32000;

    public static final int TILE_WIDTH = 8;
    public static final int TILE_HEIGHT = 8;

    private String id;
    private Rect frame;

    private long nextTileUpdate;

    /**
     * Filled row first, as map[y][x], by updateRelationship.
     */
    private final PublicHabitat[][] map = new PublicHabitat[TILE_WIDTH][TILE_HEIGHT];


    @Override
    public String toString() {
        // Needs the frame set by onUpdate; before that it throws NullPointerException, as hashCode
        // does.
        return frame.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        // Only left and top are hashed; equal frames still give equal hashes, which keeps this
        // consistent with equals.
        result = prime * result + frame.left;
        result = prime * result + frame.top;
        return result;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = true;

        if ( this == object ) {
            result = true;
        } else if ( object == null ) {
            result = false;
        } else if ( !(object instanceof Tile) ) {
            result = false;
        } else {
            Tile other = (Tile) object;
            // Two tiles that both lack a frame count as equal.
            if ( frame == null ) {
                if ( other.frame != null ) {
                    result = false;
                }
            } else if ( !frame.equals(other.frame) ) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public void onCreate() {
        // nothing to do here
    }

    @Override
    public void onUpdate(final IParseableObject datum) {
        if ( datum instanceof BkServerTile) {
            BkServerTile serverTile = (BkServerTile) datum;
            this.id = serverTile.id;
            int left = serverTile.frame.origin.x;
            int top = serverTile.frame.origin.y;
            int right = left + serverTile.frame.size.width;
            int bottom = top + serverTile.frame.size.height;
            this.frame = new Rect(left, top, right, bottom);
            // With the support app's timeout override the tile goes stale 10 seconds after the
            // session time; otherwise it goes stale after the session timeout.
            if( serverTile.context.isSupportAppInstalled() && serverTile.context.getUnitTestSupportApp().hasMapTileTimeoutOverride ){
                this.nextTileUpdate = serverTile.context.session.getTime() + 10 * DateUtils.SECOND_IN_MILLIS;
            } else {
                this.nextTileUpdate = serverTile.context.session.getTime() + serverTile.context.session.getSessionTimeoutInMs();
            }
        }
    }

    @Override
    public void updateRelationship(final IDatabase database, final IParseableObject datum) {
        if ( datum instanceof BkServerTile) {
            BkServerTile serverTile = (BkServerTile) datum;

            // A null habitat array leaves the grid as it was.
            if ( serverTile.habitatArray != null ) {
                Map<String, PublicHabitat> habMap = new HashMap<String, PublicHabitat>();
                for ( int habitatId : serverTile.habitatArray ) {
                    // Every id must resolve to a habitat, since the result is dereferenced at
                    // once.
                    PublicHabitat hab = database.getHabitat(habitatId);
                    habMap.put(hab.getMapX() + "_" + hab.getMapY(), hab);
                }
                for ( int i = 0; i < map.length; ++i ) {
                    Arrays.fill(map[i], null);
                }
                for ( int x = 0; x < TILE_WIDTH; ++x ) {
                    for ( int y = 0; y < TILE_HEIGHT; ++y ) {
                        // Example: with origin (16, 40), cell x 2, y 5 looks up key "18_45" and
                        // stores any match at map[5][2]. Habitats outside the 8x8 frame are never
                        // placed.
                        PublicHabitat habitat = habMap.get((serverTile.frame.origin.x + x) + "_"
                                + (serverTile.frame.origin.y + y));
                        if ( habitat != null ) {
                            map[y][x] = habitat;
                        } else {
                            map[y][x] = null;
                        }
                    }
                }
            }
        }
    }

    public String getId() {
        return id;
    }

    public Rect getFrame() {
        return frame;
    }

    public PublicHabitat[][] getMap() {
        return map;
    }

    /**
     * Example: a frame at left 24, top 16 gives 24/8 + (16/8)*32000 = 64003.
     */
    public int getCuadrant() {
        return (frame.left / TILE_WIDTH + (frame.top / TILE_HEIGHT) * MAX_TILES_PER_ROW);
    }

    /**
     * Before onUpdate the stored time is 0, so any positive current time reports an update as
     * needed.
     */
    public boolean needsUpdate(long currentTimeMillis) {
        return this.nextTileUpdate < currentTimeMillis;
    }

    /**
     * @return timestamp when this map tile needs to be requested again
     */
    public long getTimestamp(){
        return this.nextTileUpdate;
    }
}
