/*
 * Holds one political-map tile: its tile coordinates, a load status, the habitats parsed from a
 * property-list dictionary, and a bitmap rendered from those habitats. instantiateFromNSObject and
 * updateFromNSObject fill the coordinates and habitat list. updateBitmap then paints one pixel per
 * habitat. Each pixel's colour comes from getColorForHabitat, using the session's player and the
 * selection state held in the session's political map store. getKey builds the "x_y" string that
 * PoliticalMapTiles uses to index tiles.
 */
package com.dorrefen.bk.map.data;

import android.graphics.Bitmap;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.map.MapUtil;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Session;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PoliticalMapTile {

    /**
     * Status codes start at 10; a new tile starts as NOT_LOADED, and clearHabitats returns it to
     * that state.
     */
    public static final int TILE_STATUS_NOT_LOADED = 10;
    public static final int TILE_STATUS_LOADED = 11;
    public static final int TILE_STATUS_LOADING = 12;

    /**
     * Joins the two coordinates in getKey, so tile (3, 7) gets the key "3_7".
     */
    public static final String TILE_SEPARATOR = "_";


    private int status;

    private int tileX;
    private int tileY;

    /**
     * The list object is never replaced: setHabitats copies into it, and getHabitats hands out
     * this same live list.
     */
    private final List<PmapHabitat> habitats;

    /**
     * Public and created lazily by updateBitmap when still null.
     */
    public Bitmap bitmap;


    public static PoliticalMapTile instantiateFromNSObject(NSObject nsObject) {
        // The constructor runs first so the status is NOT_LOADED and the list exists before
        // updateFromNSObject appends to it.
        PoliticalMapTile data = new PoliticalMapTile();
        updateFromNSObject(data, nsObject);
        return data;
    }


    /**
     * Input that is not an NSDictionary leaves the tile unchanged, and absent keys keep their
     * current values. Parsed habitats are appended to the existing list rather than replacing it.
     */
    public static void updateFromNSObject(PoliticalMapTile data, NSObject nsObject) {
        if (nsObject instanceof NSDictionary) {
            NSDictionary nsDictionary = (NSDictionary) nsObject;

            NSObject tileXNSObject = nsDictionary.get("tileX");
            if (tileXNSObject != null) {
                data.tileX = BkServerUtils.getIntFrom(tileXNSObject);
            }
            NSObject tileY = nsDictionary.get("tileY");
            if (tileY != null) {
                data.tileY = BkServerUtils.getIntFrom(tileY);
            }

            NSObject habitatsNSObject = nsDictionary.get("habitats");
            if (habitatsNSObject != null) {
                // Assumes the "habitats" value is an NSArray; any other type throws
                // ClassCastException.
                NSArray habitatsNSArray = (NSArray) habitatsNSObject;
                NSObject habitats[] = habitatsNSArray.getArray();
                for (int i = 0, length = habitats.length; i < length; i++) {
                    PmapHabitat pmapHabitat = PmapHabitat.instantiateFromNSObject(habitats[i]);
                    data.habitats.add(pmapHabitat);
                }
            }
        }
    }

    public PoliticalMapTile() {
        this.status = TILE_STATUS_NOT_LOADED;
        this.habitats = new ArrayList<PmapHabitat>();
    }

    public PoliticalMapTile(int x, int y) {
        this();
        this.tileX = x;
        this.tileY = y;
    }

    public void addHabitat(PmapHabitat habitat) {
        this.habitats.add(habitat);
    }

    /**
     * Clearing first means a null argument leaves the tile with no habitats. The elements are
     * copied in, so later changes to the caller's list do not affect this tile.
     */
    public synchronized void setHabitats(List<PmapHabitat> tmpHabitats) {
        this.habitats.clear();
        if (null != tmpHabitats)
            this.habitats.addAll(tmpHabitats);
    }

    public synchronized List<PmapHabitat> getHabitats() {
        return this.habitats;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Also resets the status, so the tile reads as not loaded once its habitats are gone.
     */
    public synchronized void clearHabitats() {
        this.habitats.clear();
        setStatus(TILE_STATUS_NOT_LOADED);
    }

    public int getStatus() {
        return this.status;
    }

    public String getKey() {
        return this.tileX + TILE_SEPARATOR + this.tileY;
    }

    public int getTileX() {
        return this.tileX;
    }

    public int getTileY() {
        return this.tileY;
    }


    public void updateBitmap(Session session, Collection<Integer> highlightedHabitatCollection) {
        // A new bitmap is 64x64 in RGB_565, which is 32 map cells per axis at two pixels each.
        if (null == this.bitmap) {
            this.bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.RGB_565);
        }
        this.bitmap.eraseColor(PoliticalMapPersistentData.LOADED);
        // Pixels are read back after erasing, so every pixel no habitat writes keeps the LOADED
        // background.
        int[] pixels = new int[this.bitmap.getWidth() * this.bitmap.getHeight()];
        this.bitmap.getPixels(pixels, 0, this.bitmap.getWidth(), 0, 0,
                this.bitmap.getWidth(), this.bitmap.getHeight());

        int pixelX = 0;
        int pixelY = 0;
        int color = PoliticalMapPersistentData.NEUTRAL;

        Player player = session.player;
        PoliticalMapPersistentData politicalMapPersistentData = session.politicalMapStore;

        for (PmapHabitat habitat : this.habitats) {

            color = PoliticalMapTile.getColorForHabitat(player, politicalMapPersistentData,
                    highlightedHabitatCollection, habitat);

            // each x/y field stores two pixel x/y
            pixelX = (habitat.mapX - (this.tileX * 32));
            pixelX *= 2;
            // Only even pixel rows receive habitats, because the row offset is doubled like the
            // column.
            pixelY = (habitat.mapY - (this.tileY * 32));
            pixelY *= 2 * this.bitmap.getWidth();
            if (habitat.mapY % 2 != 0) {
                // odd rows are shifted by one pixel
                pixelX += 1;
            }
            // Example with tileX 1, tileY 2, width 64 and a habitat at (35, 67): x gives (35-32)*2
            // = 6, y gives (67-64)*2*64 = 384, the odd row adds 1, and the index is 391, i.e. row
            // 6, column 7. The habitat must lie within this tile's 32-cell range on both axes for
            // the index to stay inside the array.
            pixelX += pixelY;
            pixels[pixelX] = color;
        }
        this.bitmap.setPixels(pixels, 0, this.bitmap.getWidth(), 0, 0,
                this.bitmap.getWidth(), this.bitmap.getHeight());
    }

    /**
     * Picks one colour by priority. First comes the selected alliance, then the selected player or
     * a highlighted habitat id, then the player's own habitats, then free ones with playerId -1.
     * Only after those does the diplomatic relationship decide. A selection value of -1 means
     * nothing is selected.
     */
    protected static int getColorForHabitat(Player player
            , PoliticalMapPersistentData politicalMapData
            , Collection<Integer> highlightedHabitatCollection
            , PmapHabitat habitat) {
        int color = PoliticalMapPersistentData.NEUTRAL;

        boolean isHightlightedHabitat = highlightedHabitatCollection.contains(habitat.id);
        boolean isHighlightedAlliance = politicalMapData.selectedAlliance != -1 && habitat.allianceId == politicalMapData.selectedAlliance;
        boolean isHighlightedPlayer = politicalMapData.selectedPlayer != -1 && politicalMapData.selectedPlayer == habitat.playerId;


        if (isHighlightedAlliance) {
            color = PoliticalMapPersistentData.PINK_MARGIN;
        } else if (isHighlightedPlayer || isHightlightedHabitat) {
            color = PoliticalMapPersistentData.SELECTED;
        } else if (habitat.playerId == player.getId()) {
            color = PoliticalMapPersistentData.OWN;
        } else if (habitat.playerId == -1) {
            color = PoliticalMapPersistentData.FREE;
        } else {
            // A relationship is looked up only when the habitat has an alliance and the player's
            // private alliance exists with a positive id; otherwise the colour stays NEUTRAL.
            if (habitat.allianceId != -1 && player.getPrivateAlliance() != null && player.getPrivateAlliance().getId() > 0) {
                int playerRelation = MapUtil.relationship(player.getPrivateAlliance(), habitat.allianceId);
                switch (playerRelation) {
                    case 2:
                        color = PoliticalMapPersistentData.FRIENDLY_ALLIANCE;
                        break;
                    case -1:
                        color = PoliticalMapPersistentData.ENEMY;
                        break;
                    case 1:
                        color = PoliticalMapPersistentData.NAP;
                        break;
                    case 4:
                        color = PoliticalMapPersistentData.DIRECT_ALLIANCE;
                        break;
                    case 3:
                        color = PoliticalMapPersistentData.VASSAL;
                        break;
                    // Any relationship code not listed, such as 0, also gives NEUTRAL.
                    default:
                        color = PoliticalMapPersistentData.NEUTRAL;
                }
            }
        }
        return color;
    }
}
