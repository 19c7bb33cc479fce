/*
 * Hosts the map canvas inside a frame layout and acts both as the canvas's habitat-selection
 * listener and as its source of political-map tiles. getTile creates missing tiles in the session
 * database, starts a load for tiles in status 10, and returns shared placeholder bitmaps while a
 * tile is loading or has no bitmap. loadTile then requests the queued tile keys one network task
 * at a time, and each completed task starts the next. The canvas is rebuilt on every resume after
 * the first, and onStop resets any tile still queued so that it is requested again later. Helpers
 * also search the surrounding map tiles for the closest habitat and place a habitat in a screen
 * region.
 */
package com.dorrefen.bk.ui.map.controller;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ext.DeviceProfile;
import com.dorrefen.bk.map.MapUtil;
import com.dorrefen.bk.map.data.MapStore;
import com.dorrefen.bk.map.data.PoliticalMapPersistentData;
import com.dorrefen.bk.map.data.PoliticalMapTile;
import com.dorrefen.bk.map.data.PoliticalMapTiles;
import com.dorrefen.bk.map.data.Tile;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.view.canvas.MapCanvas;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

public class MapController extends Controller implements MapCanvas.OnHabitatSelectionListener, IPoliticalMapLoader {
    /**
     * Side length in pixels of the two placeholder bitmaps built in onViewCreated.
     */
    private static final int P_SIZE = 64;
    /**
     * Queue of political tile keys still to be requested; the first element is the one being
     * fetched, and loadTile adds a key only if it is not already queued.
     */
    private final Vector<String> mLoadingTileVector = new Vector<>();
    /**
     * Lets the first onResume keep the canvas built in onViewCreated instead of rebuilding it.
     */
    private boolean firstRun = true;
    private FrameLayout mViewFrame;
    private MapCanvas mMapCanvas;
    private PoliticalMapTile emptyTile;
    private PoliticalMapTile loadingTile;
    /**
     * Replaced by selectedTempCoordinates in every onPause, so whatever was last passed to
     * setSelectedTempCoordinates becomes the selection, including null.
     */
    private Point selectedCoordinates;
    private Point selectedTempCoordinates;

    public static final int MODE_MAP = 0;
    public static final int MODE_POLITICAL = 1;
    /**
     * Set to MODE_MAP when centring on a point and to MODE_POLITICAL when selecting a player or
     * alliance; selecting a habitat leaves it unchanged.
     */
    public int mode = MODE_MAP;
    public Matrix savedMapMatrix = null;
    public Matrix savedPmapMatrix = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.controller_map, container);
    }

    @Override
    public void onViewCreated() {
        // The frame must be looked up before createMapView, which adds the canvas to it.
        mViewFrame = (FrameLayout) this.findViewById(R.id.view_frame);
        this.createMapView();

        // RGB_565 uses two bytes per pixel, so each 64x64 placeholder takes 8192 bytes.
        Bitmap.Config conf = Bitmap.Config.RGB_565;
        emptyTile = new PoliticalMapTile();
        emptyTile.bitmap = Bitmap.createBitmap(P_SIZE, P_SIZE, conf);
        // emptyTile is returned for tiles without a bitmap, and loadingTile for tiles in status
        // 12; both are shared by every tile position.
        emptyTile.bitmap.eraseColor(PoliticalMapPersistentData.LOADED);

        loadingTile = new PoliticalMapTile();
        loadingTile.bitmap = Bitmap.createBitmap(P_SIZE, P_SIZE, conf);
        loadingTile.bitmap.eraseColor(PoliticalMapPersistentData.NOT_LOADED);
    }

    public void createMapView() {
        // A fresh canvas is built on each call, configured for night mode, screen spec and
        // selection callbacks before being attached and resumed.
        mMapCanvas = new MapCanvas(this, this);
        mMapCanvas.setNight(this.session().night());
        mMapCanvas.setDeviceType(this.context().deviceProfile.getCurrentScreenSpec());
        mMapCanvas.setOnHabitatSelectionListener(this);
        mViewFrame.addView(mMapCanvas);
        mMapCanvas.onResume();
    }

    /**
     * Only pauses the canvas; it stays in the frame until the next onResume removes all views.
     */
    public void destroyMapView() {
        if (mMapCanvas != null) {
            mMapCanvas.onPause();
        }
        // On devices whose memory spec is below NORMAL, the cached map bitmap is also released
        // while the map is not shown.
        if (context().deviceProfile.isMemorySpecBelow(DeviceProfile.MemorySpec.NORMAL)) {
            context().bitmapStore.clearMapBitmap();
        }
    }

    @Override
    public void showOnMap(Point index) {
        mode = MODE_MAP;
        mMapCanvas.center(index.x, index.y);
    }

    @Override
    public void showOnMap(PublicPlayer player) {
        mode = MODE_POLITICAL;
        mMapCanvas.selectPlayer(player);
    }

    @Override
    public void showOnMap(PublicHabitat habitat) {
        mMapCanvas.selectHabitat(habitat);
    }


    public void onResetMap() {
        mMapCanvas.resetMap();

    }

    @Override
    public void showOnMap(PublicAlliance alliance) {
        mode = MODE_POLITICAL;
        mMapCanvas.selectAlliance(alliance);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        super.setNotificationType(OBSERVER_TYPE.MAP);

        this.setLeftButton(R.drawable.center_habitat_white, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mMapCanvas.centerSelected();
            }
        });
        this.setRightButton(R.drawable.button_political_map, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mMapCanvas.toggleMode();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Validity of the political-map data is checked on every resume, before any canvas is
        // rebuilt.
        session().politicalMapStore.checkDataValidity(session());
        if (firstRun) {
            firstRun = false;
        } else {
            // Old views are removed first so that the frame holds only the new canvas.
            mViewFrame.removeAllViews();
            this.createMapView();
        }
    }

    @Override
    public void onPause() {
        destroyMapView();
        // restore the selected coordinates that are not reseted.
        selectedCoordinates = selectedTempCoordinates;
        BkLog.v(MapController.class.getName(), "MapController onPause:"
                + selectedCoordinates);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (!mLoadingTileVector.isEmpty()) {
            BkLog.d(MapController.class.getSimpleName(), "Cancelling all loading tiles, size: " + String.valueOf(mLoadingTileVector.size()));
            PoliticalMapTiles tiles = session().database.getPoliticalMapTiles();
            // Each queued tile is set back to status 10 so that the next getTile call for it
            // starts a new request; clearing the queue afterwards means a request still in flight
            // finds its key already gone.
            for (int i = mLoadingTileVector.size() - 1; i >= 0; i--) {
                String tileKey = mLoadingTileVector.elementAt(i);
                PoliticalMapTile tile = tiles.get(tileKey);
                if (tile != null) {
                    tile.setStatus(10);
                }
                BkLog.d(MapController.class.getSimpleName(), tileKey + " cancelled");
            }
            mLoadingTileVector.clear();
        }
    }

    @Override
    public void update() {
        // Marked dirty even when no canvas exists yet; the null check covers update arriving
        // before onViewCreated.
        session().politicalMapStore.setDirty();
        if (mMapCanvas != null) {
            mMapCanvas.setNight(session().night());
            mMapCanvas.update();
        }
    }

    @Override
    public void onSelect(PublicHabitat habitat) {
        Bundle bundle = new Bundle();
        // The selected habitat's id is handed to MapActionController under "map_habitat_id".
        bundle.putSerializable("map_habitat_id", habitat.getId());
        parent().openController(MapActionController.class, bundle);
    }

    @Override
    public boolean isMultiTouch() {
        return true;
    }

    @Override
    public void loadTile(final String pKey) {
        // A key is queued only while the controller is visible. The request starts only if this
        // key heads the queue. For example, calls for "3_4" and then "3_5" start a request for
        // "3_4" and only queue "3_5"; once "3_4" completes, it is removed and loadTile("3_5")
        // runs.
        if (isVisible() && !mLoadingTileVector.contains(pKey)) {
            BkLog.d(MapController.class.getSimpleName(), "Added " + pKey + " to loading queue, size: " + String.valueOf(mLoadingTileVector.size() + 1));
            mLoadingTileVector.add(pKey);
        }
        if (isVisible() && mLoadingTileVector.firstElement().equals(pKey)) {
            BkLog.d(MapController.class.getSimpleName(), "Now loading " + pKey + ", size: " + String.valueOf(mLoadingTileVector.size()));
            activity().runNetworkTask(new NetworkTask() {

                @Override
                public void doNetwork() throws NetworkException, NetworkClientCommand {
                    PoliticalMapTiles tiles = session().database.getPoliticalMapTiles();
                    // The tile may have been dropped from the database between queueing and
                    // running, for instance by clearPoliticalMapTilesOutsideBounds, and then
                    // nothing is requested.
                    if (tiles.containsKey(pKey)) {
                        session().requestPoliticalTile(pKey);
                    }
                }

                @Override
                public void onPostExecute() {
                    if (session() != null) {
                        // Marking the store dirty lets the next redraw pick up the newly received
                        // tile data.
                        session().politicalMapStore.setDirty();

                        // When the controller is hidden, the key stays queued and the chain stops
                        // here; onStop later resets the remaining keys.
                        if (isVisible()) {
                            mLoadingTileVector.remove(pKey);
                            if (mLoadingTileVector.size() > 0) {
                                BkLog.d(MapController.class.getSimpleName(), pKey + " loaded, will load next, size: "
                                        + String.valueOf(mLoadingTileVector.size()));
                                loadTile(mLoadingTileVector.firstElement());
                            } else {
                                BkLog.d(MapController.class.getSimpleName(), pKey + " loaded, no more tiles to load");
                            }
                        }
                    }
                }
            }, false);
        }
    }

    @Override
    public PoliticalMapTile getTile(final int x, final int y, final int minX, final int maxX, final int minY, final int maxY) {
        PoliticalMapTile tile;
        PoliticalMapTiles tiles = session().database.getPoliticalMapTiles();
        // The English locale keeps the digits ASCII; x=3, y=-2 gives "3_-2".
        final String tile_name = String.format(Locale.ENGLISH, "%d_%d", x, y);
        if (!tiles.containsKey(tile_name)) {
            PoliticalMapTile newTile = new PoliticalMapTile(x, y);
            tiles.add(newTile);
        }
        tile = tiles.get(tile_name);

        // 10: not loaded / cancelled, 12: loading
        if ((tile.getStatus() == 10) && isVisible()) {
            // The status becomes 12 before loadTile runs, so later draws of the same tile return
            // loadingTile at once. The current call still falls through and returns emptyTile,
            // because the tile has no bitmap yet.
            tile.setStatus(12);
            loadTile(tile_name);
        } else if (tile.getStatus() == 12) {
            return loadingTile;
        }
        // Reached on every call except for loading tiles; it drops database tiles outside the
        // given bounds.
        session().database.clearPoliticalMapTilesOutsideBounds(minX, maxX, minY, maxY);

        return (tile.bitmap == null) ? emptyTile : tile;
    }

    @Override
    public void updateTiles() {
        Session session = session();
        PoliticalMapTiles politicalTiles = session.database.getPoliticalMapTiles();
        Set<Integer> highlightedHabitats = session.getHighlightedHabitats();

        // Every tile's bitmap is redrawn with the session's current set of highlighted habitats.
        for (PoliticalMapTile politicalTile : politicalTiles) {
            politicalTile.updateBitmap(session, highlightedHabitats);
        }
    }

    public Point getSelectedCoordinates() {
        return selectedCoordinates;
    }

    public void setSelectedCoordinates(Point selectedCoordinates) {
        this.selectedCoordinates = selectedCoordinates;
    }

    public void setSelectedTempCoordinates(Point selectedTempCoordinates) {
        this.selectedTempCoordinates = selectedTempCoordinates;
    }

    /**
     * Searches the habitat's own map tile and up to eight neighbours, skipping the habitat itself
     * by id, occupied habitats when isFreeHabitatOnly is set, and habitats that
     * habitat.isOutOfRange reports. Returns null if the habitat's tile is not in the map store or
     * no candidate qualifies.
     */
    public PublicHabitat findClosestHabitatTo(PublicHabitat habitat, boolean isFreeHabitatOnly) {
        PublicHabitat nearestHabitat = null;
        Tile tile = context().session.mapStore.tile(habitat.getMapX(), habitat.getMapY());
        if (tile != null) {
            // Find it's 8 neighbours
            List<Tile> tileList = new ArrayList<Tile>(9);
            tileList.add(tile);
            MapStore map = context().session.mapStore;
            for (int dy = -1; dy < 2; dy++) {
                for (int dx = -1; dx < 2; dx++) {
                    if (dx == 0 && dy == 0) {
                        continue;
                    }
                    Tile tempTile = map.tileRelativeTo(habitat.getMapX(), habitat.getMapY(), dx, dy);
                    if (tempTile != null) {
                        tileList.add(tempTile);
                    }
                }
            }

            // Starting at Float.MAX_VALUE lets the first candidate win; the strict comparison
            // below keeps the earlier habitat on ties.
            float distance = Float.MAX_VALUE;
            for (Tile tempTile : tileList) {
                PublicHabitat[][] habitatMatrix = tempTile.getMap();
                for (PublicHabitat[] aHabitatRow : habitatMatrix) {
                    for (PublicHabitat aHabitat : aHabitatRow) {
                        if (aHabitat != null && aHabitat.getId() != habitat.getId()) {
                            if (isFreeHabitatOnly && !aHabitat.isFree()) {
                                continue;
                            }

                            float aHabitatDistance = MapUtil.distance(habitat, aHabitat);
                            if (aHabitatDistance < distance && !habitat.isOutOfRange(context(), aHabitat)) {
                                distance = aHabitatDistance;
                                nearestHabitat = aHabitat;
                            }
                        }
                    }
                }
            }
        }
        return nearestHabitat;
    }

    public void centerHabitatInRegion(PublicHabitat habitat, Rect rect) {
        if (mMapCanvas != null) {
            this.showOnMap(habitat);
            Rect habitatBounds = new Rect();
            mMapCanvas.getHabitatBounds(habitatBounds, habitat);
            // Doubled habitat area is compared with the target area; bounds of 100x80 give 16000,
            // more than a 120x100 rect's 12000, so the map zooms out once and the bounds are
            // measured again.
            int habitatArea = habitatBounds.width() * habitatBounds.height() * 2;
            int rectArea = rect.width() * rect.height();
            if (habitatArea > rectArea) {
                mMapCanvas.zoomOut(habitat.getMapX(), habitat.getMapY());
                mMapCanvas.getHabitatBounds(habitatBounds, habitat);
            }
            // The canvas is moved by the distance from the rect's centre to the habitat's centre.
            int xOffset = habitatBounds.centerX() - rect.centerX();
            int yOffset = habitatBounds.centerY() - rect.centerY();
            mMapCanvas.moveBy(xOffset, yOffset);
        }
    }

    public Rect getRectOnScreenForHabitat(PublicHabitat habitat) {
        Rect habitatBounds = null;
        if (mMapCanvas != null) {
            habitatBounds = new Rect();
            mMapCanvas.getHabitatBounds(habitatBounds, habitat);
            // Bounds come back in canvas coordinates and are shifted by the canvas's screen
            // position; zero width or height yields null, as does a missing canvas.
            int array[] = new int[2];
            mMapCanvas.getLocationOnScreen(array);
            habitatBounds.offset(array[0], array[1]);
            if (habitatBounds.width() == 0 || habitatBounds.height() == 0) {
                habitatBounds = null;
            }
        }
        return habitatBounds;
    }

    @Override
    public void onDestroy() {
        mViewFrame = null;
        super.onDestroy();
    }

}
