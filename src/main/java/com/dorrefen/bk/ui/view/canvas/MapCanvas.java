/*
 * Draws the game map on a SurfaceView from a background RenderThread, in one of two modes read
 * from MapController.mode: 0 draws a detailed tile map with habitats, names, points and
 * reservation icons, and 1 draws a political overview from bitmap tiles with distance hexagons
 * around the selected habitat. A GestureDetector and a ScaleGestureDetector turn scroll, tap and
 * pinch input into calls on the thread, which changes one of two view matrices and raises a
 * repaint counter. surfaceChanged stops any old thread, builds a new one, restores the matrices
 * saved on the MapController and starts it; surfaceDestroyed saves them back and joins the thread.
 * The selected habitat's coordinates sit in a static list that the UI thread writes and the render
 * thread copies whenever a dirty flag is set. The render loop aims at one pass every 20 ms and
 * draws a frame only while the repaint counter is positive.
 */
package com.dorrefen.bk.ui.view.canvas;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.DeviceProfile;
import com.dorrefen.bk.map.BKRandom;
import com.dorrefen.bk.map.MapUtil;
import com.dorrefen.bk.map.data.MapStore;
import com.dorrefen.bk.map.data.PoliticalMapPersistentData;
import com.dorrefen.bk.map.data.PoliticalMapTile;
import com.dorrefen.bk.map.data.Tile;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitats;
import com.dorrefen.bk.ui.map.controller.IPoliticalMapLoader;
import com.dorrefen.bk.ui.map.controller.MapController;
import com.dorrefen.bk.util.BitmapStore;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.engine.collections.SmartListViewCache;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;
import com.dorrefen.engine.parsing.CustomTypefaceSpan;
import com.dorrefen.engine.parsing.TextEmojiParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MapCanvas extends SurfaceView implements
		SurfaceHolder.Callback {

	/**
	 * SharedPreferences keys for the last accepted pinch scale of each mode; scale writes them and
	 * determineMapScale reads them when a new thread is initialised.
	 */
	public static final String KEY_MAP_SCALE = "KEY_MAP_SCALE";
	public static final String KEY_POL_MAP_SCALE = "KEY_POL_MAP_SCALE";
	/**
	 * Pending centre in map cell coordinates; center stores it while no thread exists, and
	 * surfaceChanged applies it to the new thread and then clears it.
	 */
	private Point center;

	public interface OnHabitatSelectionListener {
		public void onSelect(PublicHabitat habitat);
	}

	private final IPoliticalMapLoader politicalMapStore;
	private RenderThread thread;
	private OnHabitatSelectionListener selectionListener;
	private boolean night = false;

	/**
	 * Static, so every MapCanvas shares it; update writes it on the UI thread,
	 * RenderThread.centerSelected empties it, and run copies it into mOwnHabitatCoordsCopy only
	 * when mOwnHabitatCoordsDirty is set.
	 */
	private static final List<int[]> ownHabitatCoords = new ArrayList<int[]>();
	public DeviceProfile.ScreenSpec formatType;

	private final BkContext context;

	/**
	 * Id of the selected habitat seen at the last onResume; 0 means onResume has not run yet.
	 */
	private int lastHabitatId = 0;
	private final GestureDetector generalDetector;
	private final ScaleGestureDetector scaleDetector;
	private MapController mapController;
	private Point selected;

	public MapCanvas(final MapController mapController,
			IPoliticalMapLoader politicalMapLoader) {
		super(mapController.context());

		// mapController must be assigned before center() below, because center reaches it through
		// getMapController.
		this.mapController = mapController;
		this.context = mapController.context();
		this.politicalMapStore = politicalMapLoader;

		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

        setFocusable(true); // make sure we get key events

		// Start from the controller's selected point if it has one, otherwise from the session's
		// selected habitat.
		if (mapController.getSelectedCoordinates() == null) {
			this.selected = new Point(context.session.getSelectedHabitat()
					.getMapX(), context.session.getSelectedHabitat().getMapY());
		} else {
			this.selected = mapController.getSelectedCoordinates();
		}

		// No thread exists yet, so these two calls only record the centre and fill the own-habitat
		// list for surfaceChanged to pick up.
		this.center(selected.x, selected.y);
        update();
		generalDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
			// dx and dy are the scroll distances since the previous event; move negates them so
			// the map follows the finger.
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx,
					float dy) {
				if (thread != null) {
					thread.move(dx, dy);
				}
				return true;
			}

			// Defers to the default listener, so a fling adds no inertia beyond the last scroll.
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return super.onFling(e1, e2, velocityX, velocityY);
			}

			// Taps are ignored until surfaceChanged has created the thread.
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (thread != null) {
					switch (mapController.mode) {
						// Tile map: hit-test a habitat and report it; this assumes
						// setOnHabitatSelectionListener has been called before a tap lands on a
						// habitat.
						case 0 : {
							PublicHabitat habitat = thread.touch(e.getX(),
									e.getY());
							if (habitat != null) {
								selectionListener.onSelect(habitat);
							}
						}
							break;
						// Political map: a tap switches to the tile map and centres it on the
						// tapped cell; mode is changed before thread.center so the tile matrix is
						// the one rebuilt.
						case 1 : {
							Point c = thread.pmapTouch(e.getX(), e.getY());
							mapController.mode = 0;
							thread.center(c);
						}
							break;
					}
				}
				return true;
			}
		});

		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					// The scale factor is relative to the previous pinch event and the focus is in
					// view pixels; RenderThread.scale drops any step that would leave the mode's
					// scale range.
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float s = detector.getScaleFactor();
						float px = detector.getFocusX();
						float py = detector.getFocusY();

						if (thread != null) {
							thread.scale(s, px, py);
						}
						return true;
					}
				});

		// assure to pass touch events to the pinch zoom detector
		setOnTouchListener(new OnTouchListener() {
			// The scale detector sees every event first, and the general detector's result decides
			// whether the event is consumed.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scaleDetector.onTouchEvent(event);
				return generalDetector.onTouchEvent(event);
			}
		});
	}

	public void setDeviceType(DeviceProfile.ScreenSpec deviceType) {
		formatType = deviceType;
	}

	/**
	 * Rebuilds the own-habitat data only on the first resume or after the session switched to
	 * another habitat.
	 */
	public void onResume() {
		// update when entering for the first time or after another habitat was selected
		if (lastHabitatId == 0
                || lastHabitatId != context.session.getSelectedHabitat().getId()) {
			update();
		}
		lastHabitatId = context.session.getSelectedHabitat().getId();
	}

	/**
	 * Replaces the shared list with the selected habitat's coordinates only; if a thread is
	 * running, it also gets the new arrow target, new distance rings and the dirty flag so run
	 * copies the list again.
	 */
	public void update() {
		ownHabitatCoords.clear();
		Habitat h = context.session.getSelectedHabitat();
		ownHabitatCoords.add(new int[]{h.getMapX(), h.getMapY()});

		if (thread != null) {
			thread.mCurrentHabitatCoords = new Point(h.getMapX(), h.getMapY());
			thread.updateDistance(h,
                    context.session.defaultvalues.transitDistanceMultiplier);
			thread.mOwnHabitatCoordsDirty = true;
		}
	}

	public void setOnHabitatSelectionListener(
			OnHabitatSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	/**
	 * Returning true keeps the whole gesture stream coming to this view when the touch listener
	 * does not consume an event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * With no thread yet, the point stays in center until surfaceChanged applies it.
	 */
	public void center(int x, int y) {
		center = new Point(x, y);
		getMapController().setSelectedTempCoordinates(center);
		if (thread != null) {
			thread.center(center);
		}
	}

	/**
	 * Dropping the pending centre makes the next surfaceChanged fall back to the saved matrix or
	 * the selected coordinates.
	 */
	public void resetMap() {
		center = null;
		context.session.politicalMapStore.resetSelection();
	}

	public void setNight(boolean night) {
		this.night = night;
		if (thread != null) {
			thread.isNight = night;
		}
	}

	/**
	 * The centre is read while the old mode is still active and applied after the switch, so both
	 * maps show the same cell; the value also stays in center, so a later surfaceChanged centres
	 * there again.
	 */
	public void toggleMode() {
		if (thread != null) {
			center = thread.getCenter();
			switch (mapController.mode) {
				case 0 :
					mapController.mode = 1;
					break;
				case 1 :
					mapController.mode = 0;
					break;
			}
			thread.center(center);
		}
	}

    /*
     * Callback invoked when the surface dimensions change.
     */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The old thread is stopped and joined first so that two threads never lock the same
		// surface.
		if (thread != null) {
			thread.setRunning(false);
			try {
				thread.join();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		// Background paints keyed by the value habitat.getRelationship() returns, looked up in
		// drawMap; keys 0 and 6 share the neutral colour.
		SparseArray<Paint> statusColors = new SparseArray<Paint>();
		Resources res = context.getResources();
		statusColors.put(3, MapUtil
				.createBgPaint(res.getColor(R.color.map_diplomatic_vassal)));
		statusColors.put(2, MapUtil
				.createBgPaint(res.getColor(R.color.map_diplomatic_friendly)));
		statusColors.put(4, MapUtil
				.createBgPaint(res.getColor(R.color.map_diplomatic_alliance)));
		statusColors.put(-1, MapUtil
				.createBgPaint(res.getColor(R.color.map_diplomatic_hostile)));
		statusColors.put(6, MapUtil
				.createBgPaint(res.getColor(R.color.map_diplomatic_neutral)));
		statusColors.put(1, MapUtil
				.createBgPaint(res.getColor(R.color.map_diplomatic_nap)));
		statusColors.put(0, MapUtil
				.createBgPaint(res.getColor(R.color.map_diplomatic_neutral)));
		statusColors.put(5, MapUtil
				.createBgPaint(res.getColor(R.color.map_diplomatic_own)));
		statusColors.put(7, MapUtil
				.createBgPaint(res.getColor(R.color.map_diplomatic_selected)));
		String arrowString = res.getString(R.string.s_fields);
		Bitmap arrowBitmap = BitmapFactory
				.decodeResource(res, R.drawable.map_arrow);
		// A new thread is built on each surface change because a finished Thread cannot be started
		// again.
		thread = new RenderThread(this, holder, context.bitmapStore,
                context.session.mapStore, politicalMapStore,
                context.session.politicalMapStore, statusColors, arrowString, arrowBitmap,
				context.getTextParser(), context.deviceProfile);
		thread.updateDistance(context.session.getSelectedHabitat(),
                context.session.defaultvalues.transitDistanceMultiplier);
		// The window size must be set before init and centering, because center and the draw
		// methods read it.
		thread.windowWidth = width;
		thread.windowHeight = height;

		mapController.setSelectedCoordinates(selected);
		thread.mCurrentHabitatCoords = new Point(
                context.session.getSelectedHabitat().getMapX(),
                context.session.getSelectedHabitat().getMapY());
		// The thread exists now, so setNight also sets its flag.
		setNight(context.session.night());

		// init sets the scale limits and applies the default or saved scale to both fresh
		// matrices; restoreMapMatrix below then overwrites only the current mode's matrix with
		// set().
		thread.init();

		if (mapController.mode == 0
				&& mapController.savedMapMatrix != null) {
			thread.restoreMapMatrix(mapController.savedMapMatrix);
		} else if (mapController.mode == 1
				&& mapController.savedPmapMatrix != null) {
			thread.restoreMapMatrix(mapController.savedPmapMatrix);
		} else {
			// With no saved matrix, centre on the controller's selected coordinates; this call
			// also empties ownHabitatCoords.
			thread.centerSelected(null);
		}
		// A pending centre from center or toggleMode wins over the restored or selected position.
		if (center != null) {
			thread.center(center);
			center = null;
		}
		thread.isNight = night;
		thread.start();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * Assumes surfaceChanged has created the thread; the thread's own matrix objects are kept, and
	 * restoreMapMatrix later copies from them with set().
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mapController.savedMapMatrix = thread.mViewMapMatrix;
		mapController.savedPmapMatrix = thread.mViewPmapMatrix;
		thread.setRunning(false);
		try {
			thread.join();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Requires a running thread; the selected habitat's point is passed explicitly, so
	 * thread.centerSelected stores it as the selected coordinates in place of the value set just
	 * before.
	 */
	public void centerSelected() {
		Habitat h = context.session.getSelectedHabitat();
		mapController.setSelectedCoordinates(selected);
		Point pHabitat = new Point(h.getMapX(), h.getMapY());
        // Clearing the political selection removes its circle from the political map.
        context.session.politicalMapStore.selectedHabitat = null;
        thread.centerSelected(pHabitat);
		getMapController().setSelectedTempCoordinates(pHabitat);
	}

	public void selectAlliance(PublicAlliance alliance) {
		context.session.politicalMapStore.select(alliance);
	}

	/**
	 * Centres on the median of the player's habitats, taking x and y separately: x values {3, 10,
	 * 7} sort to {3, 7, 10} and index 3/2 = 1 gives 7. For an even count the upper middle is used,
	 * and the resulting point need not be a habitat.
	 */
	public void selectPlayer(PublicPlayer player) {
		if (player != null) {
			// try to center on player
			PublicHabitats habitats = player.getHabitats();
			int n = habitats.size();
			if (n > 0) {
				int[] xs = new int[n];
				int[] ys = new int[n];
				for (int i = 0; i < n; i++) {
					PublicHabitat h = habitats.valueAt(i);
					xs[i] = h.getMapX();
					ys[i] = h.getMapY();
				}
				Arrays.sort(xs);
				Arrays.sort(ys);
				int xm = xs[n / 2];
				int ym = ys[n / 2];
				center(xm, ym);
			}
		}
		// The political selection is updated even when player is null.
		context.session.politicalMapStore.select(player);
	}

	/**
	 * As with selectPlayer, a null habitat still reaches the political map store.
	 */
	public void selectHabitat(PublicHabitat habitat) {
		if (habitat != null) {
			center(habitat.getMapX(), habitat.getMapY());
		}
		context.session.politicalMapStore.select(habitat);
	}

	public void getHabitatBounds(Rect rect, PublicHabitat habitat) {
		if (thread != null) {
			thread.getHabitatBounds(rect, habitat);
		}
	}

	public void zoomOut(int px, int py) {
		if (thread != null) {
			thread.zoomOut(px, py);
		}
	}

	public void moveBy(int dx, int dy) {
		if (thread != null) {
			thread.move(dx, dy);
		}
	}

	public MapController getMapController() {
		return mapController;
	}

	/**
	 * Only stops the loop; the thread is joined in surfaceDestroyed or surfaceChanged.
	 */
	public void onPause() {
		if(thread!=null){
			thread.setRunning(false);
		}
	}

	/** Thread that handles all rendering */
	private static class RenderThread extends Thread {

		/**
		 * Written from the UI thread and read on every loop pass; starts true so run loops as soon
		 * as the thread starts.
		 */
		private final AtomicBoolean mIsRunning = new AtomicBoolean(true);
		private final SurfaceHolder mHolder;
		private final MapCanvas mView;
		/**
		 * Scales grid cells to pixels (TW by TH, set in init), so view matrix times this matrix
		 * maps cell coordinates to window pixels.
		 */
		private final Matrix mTileMatrix = new Matrix();

		// metrics
		private static final float TW = 256;
		/**
		 * Pixel size of one map cell before view scaling; odd rows are shifted right by TW / 2.
		 */
		private static final float TH = 96;

		/**
		 * Set in init to 32 units per political tile, so view matrix times this matrix maps
		 * political tile indices to window pixels.
		 */
		private final Matrix mPtileMatrix = new Matrix();

		private final MapStore mMapStore;
		private final IPoliticalMapLoader mPmapStore;
		private final PoliticalMapPersistentData mPoliticalMapData;
        private final SparseArray<Paint> mStatusColors;

		public final BitmapStore mBitmapStore;
		private final TextEmojiParser mTextEmojiParser;

		private static final float TEXT_SIZE = 24;

		/**
		 * One view matrix per mode; gestures change only the matrix of the current mode, so each
		 * map keeps its own position and zoom.
		 */
		private final Matrix mViewMapMatrix = new Matrix();
		private final Matrix mViewPmapMatrix = new Matrix();
		public boolean isNight;
		/**
		 * Scale limits per mode, filled in init and enforced in scale.
		 */
		private float mScaleMin, mPscaleMin;
		private float mScaleMax, mPscaleMax;
		public int windowWidth;
		public int windowHeight;

		private final Paint mTextWhitePaint = new Paint();
		private final Paint mTextBlackPaint = new Paint();
		private final Paint mHexagonPaint = new Paint();
		private final Paint mPinkMarginPaint = new Paint();
		private final Paint mHexagonTextPaint = new Paint();
		private final TextPaint mArrowTextPaint = new TextPaint();
		private final static float HEXAGON_TEXT_DISTANCE = 1;
		private final static float HEXAGON_TEXT_HEIGHT = 2;

		/**
		 * Radii of the distance hexagons on the political map, in map cells; replaced by
		 * updateDistance.
		 */
		private int[] mDistances = { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 };
		private Point mCurrentHabitatCoords = new Point();
		private final Paint mBgPaint = new Paint();

		/**
		 * Set when a tile poll is queued and cleared by the network task; while set, drawMap does
		 * no tile lookups, so at most one poll is pending.
		 */
		private boolean mIsLoading = false;

		/**
		 * Scratch objects reused on every drawMap call so that a frame allocates no matrices or
		 * arrays; the two caches are keyed by points value and by habitat id.
		 */
		private class DrawMapData {
			public final Matrix mvMatrix = new Matrix();
			public final Matrix invert = new Matrix();
			public final float[] winTopLeft = new float[2];
			public final float[] winBotRight = new float[2];
			public final float[] mapTopLeft = new float[2];
			public final float[] mapBotRight = new float[2];
			public final Matrix save = new Matrix(); // has no use yet
			public final RectF bg = new RectF();
			public final SmartListViewCache<String> pointsStringCache = new SmartListViewCache<String>(256);
			public final SmartListViewCache<Pair<CharSequence, Float>> nameStringCache = new SmartListViewCache<Pair<CharSequence, Float>>(256);
		}

		private final DrawMapData mDrawMapData;

		/**
		 * Reused by drawDistanceArrow; lastArrowDistance starts at -1 so the label is built on the
		 * first off-screen frame.
		 */
		private class DrawDistanceArrowData {
			public String lastEllipsizisedArrowText;
			public final float[] winEdge = new float[2];
			public final float[] mapEdge = new float[2];
			public int lastArrowDistance = -1;
			public final float[] pts = new float[2];
			public final Rect window = new Rect();
			public final float[] winCenter = new float[2];
			public final float[] mapCenter = new float[2];
			public final Matrix invert = new Matrix();
		}

		private final DrawDistanceArrowData mDrawDistanceArrowData;

		/**
		 * pts holds six line segments of four floats each, one hexagon per drawLines call.
		 */
		private class DrawPoliticalMapData {
			public final Matrix mvMatrix = new Matrix();
			public final Matrix invert = new Matrix();
			public final float[] winTopLeft = new float[2];
			public final float[] winBotRight = new float[2];
			public final float[] mapTopLeft = new float[2];
			public final float[] mapBotRight = new float[2];
			public final float[] pts = new float[24];
		}

        /**
         * Frames still to draw; input, data changes and blinking raise it, run caps it at 20 and
         * draws one frame per pass while it is positive.
         */
        private int mNeedsToRepaint;
        private final Bitmap mOwnReservationIcon;
		private final Bitmap mAllianceReservationIcon;
		private final Bitmap mForeignAllianceReservationIcon;
		private final DeviceProfile mDeviceProfile;

		private final Bitmap mArrowBitmap;
		private final String mArrowString;
		/**
		 * Set by the UI thread and cleared by run after copying ownHabitatCoords into
		 * mOwnHabitatCoordsCopy, which is the only list the draw code reads.
		 */
		private boolean mOwnHabitatCoordsDirty;
		private final List<int[]> mOwnHabitatCoordsCopy;
		/**
		 * Background fill colours for the tile map, picked by isNight in drawMap.
		 */
		private final int mMapGlueDay;
		private final int mMapGlueNight;

		private final DrawPoliticalMapData mDrawPoliticalMapData;

		public RenderThread(final MapCanvas view, SurfaceHolder surfaceHolder,
				BitmapStore bitmapStore, MapStore mapStore,
				IPoliticalMapLoader pmapStore,
				PoliticalMapPersistentData politicalMapData,
				SparseArray<Paint> statusColors, String arrowString,
				Bitmap arrowBitmap, final TextEmojiParser textParser,
				DeviceProfile deviceProfile) {
			mView = view;

			mHolder = surfaceHolder;
			mMapStore = mapStore;
			mPmapStore = pmapStore;
			mPoliticalMapData = politicalMapData;
			mStatusColors = statusColors;
			mBitmapStore = bitmapStore;
			mTextEmojiParser = textParser;
			mArrowString = arrowString;
			mArrowBitmap = arrowBitmap;
			mDeviceProfile = deviceProfile;

			mOwnHabitatCoordsDirty = true;
			mOwnHabitatCoordsCopy = new ArrayList<int[]>();

			mMapGlueDay = view.getResources().getColor(R.color.map_glue_day);
			mMapGlueNight = view.getResources().getColor(
					R.color.map_glue_night);

			mDrawDistanceArrowData = new DrawDistanceArrowData();

			mDrawMapData = new DrawMapData();

			mDrawPoliticalMapData = new DrawPoliticalMapData();

			// initially we need to repaint
			mNeedsToRepaint = 1;
			// Reservation icons are taken from drawables that must be BitmapDrawables, or the cast
			// fails.
			mOwnReservationIcon = ((BitmapDrawable) view.getMapController()
					.context().getResources()
					.getDrawable(R.drawable.reservation_player)).getBitmap();
			mAllianceReservationIcon = ((BitmapDrawable) view.getMapController()
					.context().getResources()
					.getDrawable(R.drawable.reservation_alliance)).getBitmap();
			mForeignAllianceReservationIcon = ((BitmapDrawable) view
					.getMapController().context().getResources()
					.getDrawable(R.drawable.reservation_foreign_alliance))
					.getBitmap();

		}

		/**
		 * Builds rings every 10 cells up to a range of points / multiplier; the last ring is the
		 * exact range. Example: 347 points at multiplier 1 gives 347, rounded count 35, rings
		 * 10..340 plus 347. With 342 the count is 34, rings 10..330 plus 342. A range below 5
		 * gives no rings, and a zero multiplier keeps the old array.
		 */
		public void updateDistance(Habitat habitat, double multiplier) {
			if (multiplier != 0) {
				int distanceRaw = (int) (habitat.getPoints() / multiplier);
				int add = (distanceRaw % 10 >= 5) ? 1 : 0;
				int distanceN = (distanceRaw / 10) + add;
				int[] distances = new int[distanceN];
				for (int i = 0; i < distanceN - 1; i++) {
					distances[i] = (i + 1) * 10;
				}
				if (distances.length >= 1) {
					distances[distances.length - 1] = distanceRaw;
				}
				mDistances = distances;
			}
		}

		/**
		 * Copies into the current mode's matrix only; the other mode keeps the scale that init
		 * applied.
		 */
		public void restoreMapMatrix(Matrix matrix) {
			switch (mView.getMapController().mode) {
				case 0 :
					mViewMapMatrix.set(matrix);
					break;
				case 1 :
					mViewPmapMatrix.set(matrix);
					break;
			}
		}

		/**
		 * Emptying the shared list and setting the dirty flag removes the home circle until update
		 * fills the list again.
		 */
		public void centerSelected(Point pHabitat) {
			ownHabitatCoords.clear();
			mOwnHabitatCoordsDirty = true;

			if (pHabitat != null) {
				mView.getMapController().setSelectedCoordinates(pHabitat);
			}
			center(mView.getMapController().getSelectedCoordinates());
		}

		/**
		 * Rebuilds the current mode's matrix so cell p is centred, keeping the zoom read before
		 * the reset. Mode 0 example: p (10, 5), window 1080x1920: translate to (-2560, -480), add
		 * (412, 912) giving (-2148, 432), shift the odd row by -128 to (-2276, 432), then scale
		 * about the window centre, which leaves the cell centred. Mode 1 does the same with one
		 * unit per cell.
		 */
		private void center(Point p) {
			float s;
			switch (mView.getMapController().mode) {
				case 0 :
					s = mapScale();
					mViewMapMatrix.setTranslate(-p.x * TW, -p.y * TH);
					mViewMapMatrix.postTranslate(windowWidth / 2 - TW / 2,
							windowHeight / 2 - TH / 2);
					if ((p.y & 1) != 0) {
						mViewMapMatrix.postTranslate(-TW / 2, 0);
					}
					mViewMapMatrix.postScale(s, s, windowWidth / 2,
							windowHeight / 2);
					break;
				case 1 :
					s = pmapScale();
					mViewPmapMatrix.setTranslate(-p.x, -p.y);
					mViewPmapMatrix.postTranslate(windowWidth / 2,
							windowHeight / 2);
					if ((p.y & 1) != 0) {
						mViewPmapMatrix.postTranslate(-0.5f, 0);
					}
					mViewPmapMatrix.postScale(s, s, windowWidth / 2,
							windowHeight / 2);
					break;
			}
			// Several frames are requested so the jump still shows if a lock fails.
			mNeedsToRepaint += 4;
		}

		/**
		 * Window point to political cell: y is truncated and odd rows subtract their half-cell
		 * shift. Example: map (12.3, 7.8) gives row 7, which is odd, so x = (int) 11.8 = 11.
		 */
		public Point pmapTouch(float x, float y) {
			Matrix viewPmapInv = new Matrix();
			mViewPmapMatrix.invert(viewPmapInv);

			float[] win = new float[]{x, y};
			float[] map = new float[]{0, 0};
			viewPmapInv.mapPoints(map, win);

			int my = (int) map[1];
			int mx = (int) ((my % 2 != 0 ? -0.5f : 0) + map[0]);

			return new Point(mx, my);
		}

		/**
		 * Window point to grid cell through the inverse of view times tile matrix, with the same
		 * odd-row rule as pmapTouch; then scans the loaded tile for a habitat at exactly that
		 * cell. Returns null if no tile is loaded or the cell is empty.
		 */
		public PublicHabitat touch(float x, float y) {

			Matrix viewTileMatrix = new Matrix();
			viewTileMatrix.set(mViewMapMatrix);
			viewTileMatrix.preConcat(mTileMatrix);

			// absolute to grid coords
			Matrix viewTileInv = new Matrix();
			viewTileMatrix.invert(viewTileInv);

			float[] src = new float[]{x, y};
			float[] dst = new float[]{0,0};
			viewTileInv.mapPoints(dst, src);

            int y1 = (int) dst[1];
            int x1 = (int) (((y1 & 1) != 0 ? -0.5F : 0) + dst[0]);

            Tile tile = mMapStore.tile(x1, y1);

			if (tile != null && tile.getMap() != null) {
                for (PublicHabitat[] tt : tile.getMap()) {
					for (PublicHabitat t : tt) {
						if (t != null && t.getMapX() == x1 && t.getMapY() == y1) {
							return t;
						}
					}
				}
			}
			return null;
		}

		/**
		 * Converts the window centre to a cell with the same rounding as touch and pmapTouch,
		 * using the matrix of the current mode.
		 */
		public Point getCenter() {
			Point p;
			switch (mView.getMapController().mode) {
				case 0 :
					Matrix viewTileMatrix = new Matrix();
					viewTileMatrix.set(mViewMapMatrix);
					viewTileMatrix.preConcat(mTileMatrix);

					Matrix viewTileInv = new Matrix();
					viewTileMatrix.invert(viewTileInv);

					float[] center = {windowWidth / 2, windowHeight / 2};
					float[] map = new float[]{0, 0};
					viewTileInv.mapPoints(map, center);

					int y = (int) map[1];
					int x = (int) (map[0] + (y % 2 == 0 ? 0 : -0.5f));
					p = new Point(x, y);
					break;
				case 1 :
					Matrix viewPmapMatrix = new Matrix();
					viewPmapMatrix.set(mViewPmapMatrix);

					Matrix viewPmapInv = new Matrix();
					viewPmapMatrix.invert(viewPmapInv);

					float[] pcenter = {windowWidth / 2, windowHeight / 2};
					float[] pmmap = new float[]{0, 0};
					viewPmapInv.mapPoints(pmmap, pcenter);

					int py = (int) pmmap[1];
					int px = (int) (((py & 1) == 0 ? 0 : -0.5f) + pmmap[0]);
					p = new Point(px, py);
					break;
				default :
					throw new IllegalStateException(
							"this map view is in an undefined state");
			}
			return p;
		}

		/**
		 * Phones start at the largest scale and tablets at the smallest, and a saved preference
		 * overrides either. postScale multiplies the existing matrix, so this must run once on
		 * fresh matrices, as init does.
		 */
		public void determineMapScale() {
			float scale = mScaleMax;
			float pscale = mPscaleMax;

			if (DeviceProfile.ScreenSpec.TABLET.equals(mView.formatType)) {
				scale = mScaleMin;
				pscale = mPscaleMin;
			}
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mView
					.getContext());
			if (sp.contains(MapCanvas.KEY_MAP_SCALE)) {
				scale = sp.getFloat(MapCanvas.KEY_MAP_SCALE, mScaleMin);
			}
			mViewMapMatrix.postScale(scale, scale);

			if (sp.contains(MapCanvas.KEY_POL_MAP_SCALE)) {
				pscale = sp.getFloat(MapCanvas.KEY_POL_MAP_SCALE, mPscaleMin);
			}
			mViewPmapMatrix.postScale(pscale, pscale);
		}

		/**
		 * The limits must be set before determineMapScale reads them; the tile matrices are set
		 * here because every coordinate conversion depends on them.
		 */
		public void init() {

			mScaleMin = 0.5f;
			mPscaleMin = 10;
			mScaleMax = 1;
			mPscaleMax = 20;
			
			mTileMatrix.setScale(TW, TH);
			mPtileMatrix.setScale(32, 32);

			determineMapScale();

			mTextWhitePaint.setTextAlign(Paint.Align.CENTER);
			mTextWhitePaint.setAntiAlias(true);
			mTextWhitePaint.setSubpixelText(true);
			mTextWhitePaint.setColor(Color.WHITE);
			mTextWhitePaint.setTextSize(TEXT_SIZE);

			mTextBlackPaint.setTextAlign(Paint.Align.CENTER);
			mTextBlackPaint.setAntiAlias(true);
			mTextBlackPaint.setSubpixelText(true);
			mTextBlackPaint.setColor(Color.BLACK);
			mTextBlackPaint.setTextSize(TEXT_SIZE);

			mBgPaint.setStyle(Paint.Style.FILL);

			mHexagonPaint.setStrokeWidth(0);
			mHexagonPaint.setColor(Color.WHITE);
			mHexagonPaint.setAntiAlias(true);
			mPinkMarginPaint.setStrokeWidth(0.2f);
			mPinkMarginPaint.setColor(PoliticalMapPersistentData.PINK_MARGIN);
			mPinkMarginPaint.setAntiAlias(true);
			mPinkMarginPaint.setStyle(Paint.Style.STROKE);

			mHexagonTextPaint.setTextSize(HEXAGON_TEXT_HEIGHT);
			mHexagonTextPaint.setColor(Color.WHITE);
			mHexagonTextPaint.setTextAlign(Paint.Align.CENTER);
			mHexagonTextPaint.setAntiAlias(true);

			mArrowTextPaint.setColor(Color.WHITE);
			mArrowTextPaint.setTextSize(TEXT_SIZE);
			mArrowTextPaint.setAntiAlias(true);
		}

		/**
		 * Negating the scroll deltas moves the content with the finger; the controller's temporary
		 * coordinates follow the new centre on every scroll step.
		 */
		public void move(float dx, float dy) {
			mNeedsToRepaint++;
			switch (mView.getMapController().mode) {
				case 0 :
					mViewMapMatrix.postTranslate(-dx, -dy);
					break;
				case 1 :
					mViewPmapMatrix.postTranslate(-dx, -dy);
					break;
			}
			mView.getMapController().setSelectedTempCoordinates(getCenter());
		}

		/**
		 * values[0] is the x scale entry; it equals the zoom because these matrices only ever get
		 * translations and scales.
		 */
		private float mapScale() {
			float[] values = new float[9];
			mViewMapMatrix.getValues(values);

			return values[0];
		}

		private float pmapScale() {
			float[] values = new float[9];
			mViewPmapMatrix.getValues(values);

			return values[0];
		}

		/**
		 * setScale replaces the whole matrix with the minimum scale, and center then treats px and
		 * py as map cell coordinates and rebuilds the translation at that scale.
		 */
		public void zoomOut(int px, int py) {
			switch (mView.getMapController().mode) {
				case 0 :
					mViewMapMatrix.setScale(mScaleMin, mScaleMin, px, py);
					center(new Point(px, py));
					break;
				case 1 :
					mViewPmapMatrix.setScale(mPscaleMin, mPscaleMin, px, py);
					center(new Point(px, py));
					break;
			}
			mNeedsToRepaint++;
		}

		/**
		 * Rejects rather than clamps a step that would leave the range: at 0.8, a factor of 1.5
		 * gives 1.2, above the maximum of 1, so nothing changes. Accepted scales are committed to
		 * preferences on every step.
		 */
		public void scale(float s, float px, float py) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mView
					.getContext());
			switch (mView.getMapController().mode) {
				case 0 :
					float ms = mapScale();
					ms *= s;
					if (ms > mScaleMax) {
						return;
					} else if (ms < mScaleMin) {
						return;
					}
					mViewMapMatrix.postScale(s, s, px, py);
					sp.edit().putFloat(MapCanvas.KEY_MAP_SCALE, ms).commit();
					break;
				case 1 :
					float pms = pmapScale();
					pms *= s;
					if (pms > mPscaleMax) {
						return;
					} else if (pms < mPscaleMin) {
						return;
					}
					mViewPmapMatrix.postScale(s, s, px, py);
					sp.edit().putFloat(MapCanvas.KEY_POL_MAP_SCALE, pms).commit();
					break;
			}
			mNeedsToRepaint++;
		}

		/**
		 * Each pass copies the own-habitat list if dirty, refreshes political tiles if needed,
		 * draws at most one frame, then sleeps for the rest of a 20 ms slot measured with the
		 * session clock.
		 */
		@Override
		public void run() {
			while (mIsRunning.get()) {

				long beforeRun = mView.getMapController().context().session.getTime();
				if (mOwnHabitatCoordsDirty) {
					mOwnHabitatCoordsCopy.clear();
					mOwnHabitatCoordsCopy.addAll(ownHabitatCoords);
					mOwnHabitatCoordsDirty = false;
					mNeedsToRepaint++;
				}
				if (mPoliticalMapData.needsToUpdate()) {
					mPmapStore.updateTiles();
					mNeedsToRepaint++;
				}
				if (mNeedsToRepaint > 0) {
					// The cap stops bursts of input from queueing many redundant frames.
					if (mNeedsToRepaint > 20) {
						mNeedsToRepaint = 20;
					}
					// Decremented before locking, so a pass where lockCanvas returns null still
					// uses one repaint and retries at once without sleeping.
					--mNeedsToRepaint;
					Canvas c = mHolder.lockCanvas();
					if (c == null) {
						continue;
					}
					switch (mView.getMapController().mode) {
						case 0 :
							drawMap(c, beforeRun);
							break;
						case 1 :
							drawPolitical(c);
							break;
					}
					mHolder.unlockCanvasAndPost(c);
				}
				// If drawing took 20 ms or more, t3 is not positive and the next pass starts
				// immediately.
				long t2 = beforeRun + (1000 / 50);
				long t3 = t2 - mView.getMapController().context().session.getTime();
				if (t3 > 0) {
					try {
						sleep(t3);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		/**
		 * Tiles are drawn under the view matrix at half scale, 64 px each, so each covers 32
		 * units, matching mPtileMatrix. Example: tile (2, 1) lands at (128, 64) × 0.5 = (64, 32)
		 * units.
		 */
		private void drawPolitical(Canvas canvas) {
			Matrix mvMatrix = mDrawPoliticalMapData.mvMatrix;
			mvMatrix.reset();
			mvMatrix.set(mViewPmapMatrix);
			mvMatrix.preConcat(mPtileMatrix);

			canvas.concat(mViewPmapMatrix);

			Matrix invert = mDrawPoliticalMapData.invert;
			invert.reset();
			// The inverse of view times tile matrix turns the window corners into tile indices,
			// which bound the loop below.
			mvMatrix.invert(invert);

			float[] winTopLeft = mDrawPoliticalMapData.winTopLeft;
			winTopLeft[0] = 0;
			winTopLeft[1] = 0;
			float[] winBotRight = mDrawPoliticalMapData.winBotRight;
			winBotRight[0] = windowWidth;
			winBotRight[1] = windowHeight;
			float[] mapTopLeft = mDrawPoliticalMapData.mapTopLeft;
			mapTopLeft[0] = 0;
			mapTopLeft[1] = 0;
			float[] mapBotRight = mDrawPoliticalMapData.mapBotRight;
			mapBotRight[0] = 0;
			mapBotRight[1] = 0;
			invert.mapPoints(mapTopLeft, winTopLeft);
			invert.mapPoints(mapBotRight, winBotRight);

			canvas.save();
			canvas.scale(0.5f, 0.5f);

			// Truncating the minimum and rounding the maximum also covers the partly visible tiles
			// at the right and bottom edges.
			int xmin = (int) mapTopLeft[0];
			int xmax = Math.round(mapBotRight[0]);
			int ymin = (int) mapTopLeft[1];
			int ymax = Math.round(mapBotRight[1]);

            for (int y = ymin; y <= ymax; y++) {
                for (int x = xmin; x <= xmax; x++) {
                    if (canvas == null) {
                        return;
                    }

                    PoliticalMapTile tile = mPmapStore.getTile(x, y, xmin,
                            xmax, ymin, ymax);
                    canvas.drawBitmap(tile.bitmap, x * 64.0F,
                            y * 64.0F, null);
                }
            }

			canvas.restore();

			// draw home circle
			for (int i = 0; i < mOwnHabitatCoordsCopy.size(); i++) {
				// Circles sit a quarter unit into the cell, with odd rows shifted half a unit,
				// matching the row offset used in pmapTouch.
				int[] ch = mOwnHabitatCoordsCopy.get(i);
				canvas.drawCircle(ch[0] + ((ch[1] & 1) != 0 ? 0.5f : 0) + 0.25f
						,
						ch[1] + 0.25f, 0.5f, mPinkMarginPaint);
			}
			// draw selected habitat circle
			if (mPoliticalMapData.selectedHabitat != null) {
				canvas.drawCircle(
						mPoliticalMapData.selectedHabitat.x
								+ ((mPoliticalMapData.selectedHabitat.y & 1) != 0 ? 0.5f
										: 0) + 0.25f,
						mPoliticalMapData.selectedHabitat.y + 0.25f, 0.5f,
						mPinkMarginPaint);
			}
			// draw distance hexagons
            int y = mView.getMapController().context().session.getSelectedHabitat().getMapY();
            int x = mView.getMapController().context().session.getSelectedHabitat().getMapX();
			// Centre of the selected habitat in political units, with the same odd-row shift as
			// the circles above.
			float cx = x + ((y % 2 != 0) ? 0.5f : 0) + 0.25f;
			float cy = y + 0.25f;
			canvas.drawCircle(cx, cy, 0.5f, mPinkMarginPaint);
			for (int i = 0; i < mDistances.length; i++) {
				int r = mDistances[i];

				// r is an int, so r / 2 is integer division: for r = 15 the slanted vertices lie 7
				// units to either side, not 7.5.
				float x1 = cx + r / 2;
				float y1 = cy - r;
				float x2 = cx + r;
				float y2 = cy;
				float x3 = cx + r / 2;
				float y3 = cy + r;
				float x4 = cx - r / 2;
				float y4 = cy + r;
				float x5 = cx - r;
				float y5 = cy;
				float x6 = cx - r / 2;
				float y6 = cy - r;

				// drawLines reads pairs of points, so every vertex but the first is written twice
				// to chain the six edges back to x1, y1.
				float[] pts = mDrawPoliticalMapData.pts;
				pts[0] = x1;
				pts[1] = y1;
				pts[2] = x2;
				pts[3] = y2;
				pts[4] = x2;
				pts[5] = y2;
				pts[6] = x3;
				pts[7] = y3;
				pts[8] = x3;
				pts[9] = y3;
				pts[10] = x4;
				pts[11] = y4;
				pts[12] = x4;
				pts[13] = y4;
				pts[14] = x5;
				pts[15] = y5;
				pts[16] = x5;
				pts[17] = y5;
				pts[18] = x6;
				pts[19] = y6;
				pts[20] = x6;
				pts[21] = y6;
				pts[22] = x1;
				pts[23] = y1;

				canvas.drawLines(pts, 0, 24, mHexagonPaint);
				// The radius is written next to each of the six vertices, pushed outward by the
				// two spacing constants.
				canvas.drawText(String.valueOf(r), x1 + HEXAGON_TEXT_DISTANCE,
						y1 - HEXAGON_TEXT_HEIGHT + HEXAGON_TEXT_DISTANCE,
						mHexagonTextPaint);
				canvas.drawText(String.valueOf(r), x2
								+ HEXAGON_TEXT_HEIGHT, y2 + HEXAGON_TEXT_DISTANCE,
						mHexagonTextPaint);
				canvas.drawText(String.valueOf(r), x3 + HEXAGON_TEXT_DISTANCE,
						y3 + HEXAGON_TEXT_HEIGHT + HEXAGON_TEXT_DISTANCE,
						mHexagonTextPaint);
				canvas.drawText(String.valueOf(r), x4 - HEXAGON_TEXT_DISTANCE,
						y4 + HEXAGON_TEXT_HEIGHT + HEXAGON_TEXT_DISTANCE,
						mHexagonTextPaint);
				canvas.drawText(String.valueOf(r), x5 - HEXAGON_TEXT_HEIGHT,
						y5 + HEXAGON_TEXT_DISTANCE, mHexagonTextPaint);
				canvas.drawText(String.valueOf(r), x6 - HEXAGON_TEXT_DISTANCE,
						y6 - HEXAGON_TEXT_HEIGHT + HEXAGON_TEXT_DISTANCE,
						mHexagonTextPaint);
			}

		}

        /**
         * Maps the habitat's cell, shifted half a cell right on odd rows and half a row up, to
         * window pixels, then returns a rect one scaled cell wide and high from that corner.
         * Throws on a null rect.
         */
        protected void getHabitatBounds(Rect rect, PublicHabitat habitat) {
			if (rect == null) {
				throw new RuntimeException(
						"Attempting to get habitat bounds with null rect");
			}
			Matrix matrix = new Matrix();
			matrix.set(mViewMapMatrix);
			matrix.preConcat(mTileMatrix);

            float x = habitat.getMapX() + ((habitat.getMapY() & 1) != 0 ? 0.5F : 0.0F);
            float y = habitat.getMapY() - 0.5f;
			float[] map = { x, y };
			float[] win = new float[2];
			matrix.mapPoints(win, map);

			float scale = mapScale();

			rect.set((int) (win[0]), // left
                    (int) (win[1]), // top
                    (int) (win[0] + (TW * scale)),// right
                    (int) (win[1] + (TH * scale)));// bottom
		}

		/**
		 * Draws the ground for every visible cell, then for each loaded habitat its image, name
		 * plate, points and reservation icon, and finally the arrow pointing at the player's
		 * habitat.
		 */
		private void drawMap(Canvas canvas, long t) {
			Matrix mvMatrix = mDrawMapData.mvMatrix;
			mvMatrix.reset();
			mvMatrix.set(mViewMapMatrix);
			mvMatrix.preConcat(mTileMatrix);
            // prepare rendering data
            Bitmap[] images = (isNight ? mBitmapStore.groundImagesNight
                    : mBitmapStore.groundImagesDay);
            SparseArray<Bitmap> habitatImages = mBitmapStore
                    .getMapHabitatImageList();

            // Ground images are loaded on demand; if they are still missing or no habitat images
            // exist, the frame is skipped without drawing the background.
            if (images == null) {
                mBitmapStore.clearMapBitmap();
                mBitmapStore.loadMapImages(isNight);
                images = (isNight ? mBitmapStore.groundImagesNight
                        : mBitmapStore.groundImagesDay);
                habitatImages = mBitmapStore.getMapHabitatImageList();
            }
            if (images == null || habitatImages.size() == 0) {
                return;
            }
            if (isNight) {
				canvas.drawColor(mMapGlueNight);
			} else {
				canvas.drawColor(mMapGlueDay);
			}
			// Only the view matrix is applied to the canvas, so drawing below uses unscaled pixel
			// positions such as x * TW.
			canvas.save();
			canvas.concat(mViewMapMatrix);
			Matrix invert = mDrawMapData.invert;
			invert.reset();
			mvMatrix.invert(invert);

			float[] winTopLeft = mDrawMapData.winTopLeft;
			winTopLeft[0] = 0;
			winTopLeft[1] = 0;
			float[] winBotRight = mDrawMapData.winBotRight;
			winBotRight[0] = windowWidth;
			winBotRight[1] = windowHeight;
			float[] mapTopLeft = mDrawMapData.mapTopLeft;
			mapTopLeft[0] = 0;
			mapTopLeft[1] = 0;
			float[] mapBotRight = mDrawMapData.mapBotRight;
			mapBotRight[0] = 0;
			mapBotRight[1] = 0;
			invert.mapPoints(mapTopLeft, winTopLeft);
			invert.mapPoints(mapBotRight, winBotRight);
			// mapTopLeft and mapBotRight now contain the boundaries to tiles to
			// render
			Tile lastTile = null;
			// The bounds are widened by two cells each side so offset rows and name plates that
			// reach past a cell are not cut off at the edges.
			int mapTopLeftX = (int) (mapTopLeft[0] - 2);
			int mapBotRightX = (int) (mapBotRight[0] + 2);
			int mapTopLeftY = (int) (mapTopLeft[1] - 2);
			int mapBotRightY = (int) (mapBotRight[1] + 2);

            for (int y = mapTopLeftY; y <= mapBotRightY; y++) {
                // 1 for odd rows, which are drawn half a cell further right.
                int shift = y & 1;
                for (int x = mapTopLeftX; x <= mapBotRightX; x++) {
                    if (canvas == null) {
                        return;
                    }
                    // Seeding with x * y gives each cell the same ground on every frame; all cells
                    // in row 0 or column 0 share seed 0, and (x, y) matches (y, x).
                    BKRandom.sharedRandom().setSeed(x * y);
                    int baseId = BKRandom.sharedRandom().nextInt(mBitmapStore.groundImagesLength);
                    // render map
                    BitmapStore.drawScaledBitmap(canvas, images[baseId],
                            x * TW + shift * (TW / 2), y * TH,
                            mDeviceProfile);
                    // check for tile update
                    if (!mIsLoading
                            && (lastTile == null || !lastTile.getFrame()
                            .contains(x, y))) {
                        // The tile is looked up again only when the cell leaves the frame of the
                        // last tile, so a row of cells in one tile costs one lookup.
                        lastTile = mMapStore.tile(x, y);
                        if (lastTile == null
                                || lastTile.needsUpdate(t)) {
                            // Set before the task is posted so later cells and frames queue no
                            // second poll while this one runs.
                            mIsLoading = true;
                            mView.getMapController().activity()
                                    .runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mView.getMapController().runNetworkTask(
                                                    new NetworkTask() {

                                                        @Override
                                                        public void doNetwork()
                                                                throws NetworkException,
                                                                NetworkClientCommand {
                                                            try {
                                                                // Polls the whole widened visible range captured
                                                                // from this frame; success asks for several repaints
                                                                // to show the new data.
                                                                mMapStore
                                                                        .pollFor(
                                                                                mapTopLeftX,
                                                                                mapBotRightX,
                                                                                mapTopLeftY,
                                                                                mapBotRightY);
                                                                mIsLoading = false;
                                                                mNeedsToRepaint += 4;
                                                            } catch (NetworkException ex) {
                                                                // On failure the repaint count is cleared and the
                                                                // exception rethrown for runNetworkTask to handle.
                                                                mIsLoading = false;
                                                                mNeedsToRepaint = 0;
                                                                throw ex;
                                                            } catch (NetworkClientCommand ex) {
                                                                mIsLoading = false;
                                                                mNeedsToRepaint = 0;
                                                                throw ex;
                                                            }
                                                        }
                                                    });
                                        }

                                    });
                        }
                    }
                    if (lastTile != null
                            && lastTile.getFrame().contains(x, y)) {
                        // render habitats (with lookup in cache)
                        int lx = x - lastTile.getFrame().left;
                        // Cell position inside the tile; the tile map is indexed row first.
                        int ly = y - lastTile.getFrame().top;
                        PublicHabitat habitat = lastTile.getMap()[ly][lx];
                        if (habitat != null && habitatImages.size() > 0) {
                            // Image key from level, ground variant, free flag and night flag.
                            // Example: level 5 on ground 2, free, at night: 5 + 2000 + 100 + 10 =
                            // 2115.
                            int i = habitat.level + baseId * 1000
                                    + (habitat.isFree() ? 100 : 0)
                                    + (isNight ? 10 : 0);
                            Bitmap b = habitatImages.get(i);

                            if (b != null) {
                                BitmapStore.drawScaledBitmap(canvas, b, TW
                                                * x + shift * (TW / 2), y * TH,
                                        mDeviceProfile);

                                // The name to be written, goes through two stages :
                                // - First we ask the oracle the formatted name from cache.
                                // - If we do not have one, we format and measure it't size, then ellipsize
                                //   (truncate) it if needed to fit the TW value.
                                // We obtain a pair of (SpannableString name, Float fitSize)
                                CharSequence formattedNameToBeWritten;
                                float nameRealWidth;
                                // Keyed by habitat id, so once a name is cached it is not parsed
                                // or measured again.
                                Pair<CharSequence, Float> pair = mDrawMapData.nameStringCache.get(habitat.getId());
                                if (pair == null) {
                                    pair = StringUtils.measureTextAndEllipsize(mTextEmojiParser.parseText(habitat.getName()), mTextWhitePaint, TW);
                                    formattedNameToBeWritten = pair.first;
                                    nameRealWidth = pair.second;
                                    mDrawMapData.nameStringCache.put(habitat.getId(), pair);
                                } else {
                                    formattedNameToBeWritten = pair.first;
                                    nameRealWidth = pair.second;
                                }

                                // Center the habitat title name
                                int posX = (int) (x * TW + shift
                                        * (TW / 2) + TW / 2);
                                // Baseline 90 px into the 96 px cell; the points line is drawn
                                // below it.
                                float posY = y * TH + 90;
                                RectF bg = mDrawMapData.bg;

                                int padding = 3;
                                float textHeight = TEXT_SIZE;
                                // The plate spans the measured name plus padding and both text
                                // lines. Example: width 100 at posX 640 gives left 587 and right
                                // 693, top posY - 27 and bottom posY + 33.
                                bg.left = posX - nameRealWidth / 2 - padding;
                                bg.top = posY - padding - textHeight;
                                bg.right = posX + nameRealWidth / 2 + padding;
                                bg.bottom = posY + 3 * padding + textHeight;

                                int status = habitat.getRelationship();
                                Paint bgPaint = mStatusColors.get(status);

                                // A blinking habitat mixes its status colour with the blink colour
                                // over a 2 s cycle. level rises 0 to 1 and falls back, and u = (1
                                // - level)^3 + level^3 is 1 at the ends and 0.25 in the middle. At
                                // 500 ms level is 0.5, giving 75 % status colour and 25 % blink
                                // colour.
                                if (habitat.getBlinkStatus() != -1) {
                                    float level = (System.currentTimeMillis() % 2000) / 1000f;
                                    if (level > 1) {
                                        level = 2 - level;
                                    }
                                    float u = (float) (Math.pow(1 - level, 3) + Math
                                            .pow(level, 3));
                                    int c0 = (bgPaint.getColor() & 0x00FF0000) >> 16;
                                    int c1 = (bgPaint.getColor() & 0x0000FF00) >> 8;
                                    int c2 = bgPaint.getColor() & 0x000000FF;
                                    int c3 = (habitat.getBlinkStatus() & 0x00FF0000) >> 16;
                                    int c4 = (habitat.getBlinkStatus() & 0x0000FF00) >> 8;
                                    int c5 = habitat.getBlinkStatus() & 0x000000FF;
                                    int c6 = Math.round(c0 * (1 - u) + c3 * u);
                                    int c7 = Math.round(c1 * (1 - u) + c4 * u);
                                    int c8 = Math.round(c2 * (1 - u) + c5 * u);
                                    // Alpha is forced opaque, and another repaint is requested so
                                    // the animation keeps running.
                                    mBgPaint.setColor(0xFF000000 + (c6 << 16) + (c7 << 8) + c8);
                                    mNeedsToRepaint++;
                                } else {
                                    mBgPaint.setColor(bgPaint.getColor());
                                }
                                // Relationships 7 and 0 get white text and all others black.
                                Paint textPaint = (habitat.getRelationship() == 7
                                        || habitat.getRelationship() == 0) ? mTextWhitePaint
                                        : mTextBlackPaint;

                                // draw rect on map
                                canvas.drawRoundRect(bg, 5, 5, mBgPaint);
                                // draw formatted name
                                drawSpannedTextInCanvas(canvas, formattedNameToBeWritten, posX, posY, textPaint, (bg.left + padding));

                                // draw points
                                String pointsString = mDrawMapData.pointsStringCache.get(habitat.getPoints());
                                // Cached by points value, so habitats with equal points share one
                                // string.
                                if (pointsString == null) {
                                    pointsString = String.valueOf(habitat.getPoints());
                                    mDrawMapData.pointsStringCache.put(habitat.getPoints(), pointsString);
                                }
                                // The points line is centred under the name in the same paint.
                                canvas.drawText(pointsString, posX, posY + padding + textHeight, textPaint);

                                // draw reservation icon
                                if (habitat.hasOwnAcceptedReservation()) {
                                    // At most one icon is drawn, checked in this order: own and
                                    // alliance icons sit 90 px left of the plate centre, and the
                                    // foreign one ends 90 px right of it.
                                    canvas.drawBitmap(mOwnReservationIcon, posX
                                            - 90.0F,
                                            y * TH + 10.0F,
                                            null);
                                } else if (habitat.hasAllianceAcceptedReservation()) {
                                    canvas.drawBitmap(
                                            mAllianceReservationIcon, posX
                                                    - 90.0F,
                                            y * TH + 10.0F,
                                            null);
                                } else if (habitat.hasForeignAllianceAcceptedReservation()) {
                                    canvas.drawBitmap(
                                            mForeignAllianceReservationIcon,
                                            90.0F + posX
                                                    - mForeignAllianceReservationIcon.getWidth(),
                                            y * TH + 10.0F,
                                            null);
                                }
                            }
                        }
                    }
                }
            }
			// The arrow is drawn after restore, in window pixels.
			canvas.restore();
			drawDistanceArrow(canvas, mvMatrix);

		}

		/**
		 * Maps the centre of the current habitat cell to the window; if it is off screen, places
		 * an arrow on the screen edge in its direction and labels it with the distance.
		 */
		private void drawDistanceArrow(Canvas canvas, Matrix mvMatrix) {
			float[] pts = mDrawDistanceArrowData.pts;
			pts[0] = mCurrentHabitatCoords.x
                    + ((mCurrentHabitatCoords.y % 2) != 0 ? 0.5F : 0) + 0.5F;
            pts[1] = mCurrentHabitatCoords.y + 0.5F;
			mvMatrix.mapPoints(pts);

			Rect window = mDrawDistanceArrowData.window;
			window.left = 0;
			window.top = 0;
			window.right = canvas.getWidth();
			window.bottom = canvas.getHeight();

			if (!window.contains((int) pts[0], (int) pts[1])) {
                float hx = mCurrentHabitatCoords.x + 0.5F + ((mCurrentHabitatCoords.y % 2) != 0 ? 0.5F : 0);
                float hy = mCurrentHabitatCoords.y + 0.5F;

				Matrix invert = mDrawDistanceArrowData.invert;
				invert.reset();
				mvMatrix.invert(invert);

				float[] winCenter = mDrawDistanceArrowData.winCenter;
				winCenter[0] = windowWidth / 2;
				winCenter[1] = windowHeight / 2;
				float[] mapCenter = mDrawDistanceArrowData.mapCenter;
				mapCenter[0] = 0;
				mapCenter[1] = 0;
				invert.mapPoints(mapCenter, winCenter);
                // (dx, dy) now points from the center of the screen
                // towards the habitat
                float dx = (hx - mapCenter[0]) / TH;
                float dy = (hy - mapCenter[1]) / TW;
                canvas.save();
                // here the angle is in radians, counted counterclockwise
                // from the positive x-axis
                float PI = 3.141592F;
                // atan2 returns -PI to PI, so angle lies in 0 to 2PI. With y pointing down, a
                // habitat straight below gives atan2(-dy, 0) = -PI/2, so angle = PI/2.
                float angle = PI + (float) Math.atan2(-dy, -dx);
                // a is the angle between the screen diagonal and the vertical, so the sectors
                // around PI/2, PI, 3PI/2 and 0 fall on the bottom, left, top and right edges.
                float a = (float) Math.atan2(windowWidth, windowHeight);
                // a: angle of diagonal to y axis
                float aTopRight = PI / 2 + a;
                float aBottomRight = PI / 2 - a;
                float aBottomLeft = PI + aTopRight;
                float aTopLeft = PI + aBottomRight;
                // arrow position and rotation, initial values never used
                float x = 0;
                float y = 0;
                // place arrow at one of the four edges
                if (aBottomRight <= angle && angle <= aTopRight) {
					// Bottom edge: for a habitat straight below, dx = 0 gives x = width / 2 and y
					// = height.
					x = canvas.getWidth()
                            / 2 + ((canvas.getHeight() / 2) * (dx / dy));
					y = canvas.getHeight();
				} else if (aTopRight <= angle && angle <= aTopLeft) {
					x = 0;
					y = canvas.getHeight()
                            / 2 - ((canvas.getWidth() / 2) * (dy / dx));
				} else if (aTopLeft <= angle && angle <= aBottomLeft) {
					y = 0;
					x = canvas.getWidth()
                            / 2 - ((canvas.getHeight() / 2) * (dx / dy));
				} else {
					x = canvas.getWidth();
					y = canvas.getHeight()
                            / 2 + ((canvas.getWidth() / 2) * (dy / dx));
				}
				// The bitmap is drawn ending at the edge point, rotated so it points along angle.
				canvas.translate(x, y);
				canvas.rotate(angle / PI * 180);
				canvas.drawBitmap(mArrowBitmap, -mArrowBitmap.getWidth(),
						-mArrowBitmap.getHeight() * 0.5f, null);

				float[] winEdge = mDrawDistanceArrowData.winEdge;
				winEdge[0] = x;
				winEdge[1] = y;
				float[] mapEdge = mDrawDistanceArrowData.mapEdge;
				mapEdge[0] = 0;
				mapEdge[1] = 1;
				// The arrow's window position is mapped back to the map so the label shows the
				// distance from that edge point to the habitat.
				invert.mapPoints(mapEdge, winEdge);
                int dist = MapUtil.distance(mapEdge[0], mapEdge[1], hx, hy);

				// Text is formatted and shortened to 120 px only when the distance changes, not on
				// every frame.
				if (dist != mDrawDistanceArrowData.lastArrowDistance) {
					mDrawDistanceArrowData.lastArrowDistance = dist;
					mDrawDistanceArrowData.lastEllipsizisedArrowText =
                            TextUtils.ellipsize(String.format(mArrowString, dist),
							mArrowTextPaint, 120, TextUtils.TruncateAt.END)
							.toString();
				}
				String ellipsizisedText = mDrawDistanceArrowData
						.lastEllipsizisedArrowText;

				// For arrows pointing into the left half the text gets an extra 180° turn so it
				// does not read upside down.
				if (PI / 2 <= angle && angle <= 3 * PI / 2) {
					canvas.save();
					canvas.rotate(180);
					canvas.drawText(ellipsizisedText, TEXT_SIZE, TEXT_SIZE / 3,
							mArrowTextPaint);
					canvas.restore();
				} else {
					canvas.drawText(ellipsizisedText, -mArrowBitmap.getWidth()
							+ TEXT_SIZE * 5 / 6, -mArrowBitmap.getHeight()
							* 0.5f + TEXT_SIZE * 4 / 3, mArrowTextPaint);
				}
				canvas.restore();
			}
		}

		public void setRunning(boolean running) {
			mIsRunning.set(running);
		}

		/**
		 * Draws a CharSequence possibly containing CustomTypefaceSpans in a canvas. Text outside the spans is
		 * drawn with the paint's own typeface, text within a span with the span's typeface. Without any
		 * CustomTypefaceSpan the text is drawn centered in one go.
		 */
		private void drawSpannedTextInCanvas(Canvas canvas, CharSequence text, float posX, float posY, Paint textPaint, float startReference) {


			// Set once any CustomTypefaceSpan was drawn, which skips the plain centred draw at the
			// end.
			boolean isEndDefined = false;
			if (text instanceof Spanned){
				Spanned iSpanned = ((Spanned) text);
				CustomTypefaceSpan[] spans = iSpanned.getSpans(0, text.length(), CustomTypefaceSpan.class);
				if (spans != null && (spans.length>0)){
					isEndDefined = true;
					// Runs are placed by advancing x from startReference, so left alignment is
					// needed here; the centred plate still fits because its width comes from the
					// same measured name.
					textPaint.setTextAlign(Paint.Align.LEFT);
					int spanStart = 0, spanFinish, spanIndex = 0;
					int nextSpanStart;
					float startingX = startReference, actualLengthOfPaintedString;

					// save the typeface for use maybe later
					final Typeface backupTypeface = textPaint.getTypeface();

					// Alternates between the plain gap before the next span and the span itself;
					// spans are assumed to come back in text order. Example: "ab" + span "X" +
					// "cd" draws "ab", then "X" in the span's typeface, then "cd", each after the
					// previous one's measured width.
					while (spanStart < text.length()){
						//check the next region
						if (spanIndex<spans.length)
							nextSpanStart = iSpanned.getSpanStart(spans[spanIndex]);
						else
							nextSpanStart = iSpanned.length();

						// A gap exists only when the next span starts later; after the last span
						// the gap runs to the end of the text.
						if (nextSpanStart>spanStart){
							// write in that region the original text
							textPaint.setTypeface(backupTypeface);
							canvas.drawText(iSpanned, spanStart, nextSpanStart, startingX, posY, textPaint);
							actualLengthOfPaintedString =  textPaint.measureText(iSpanned.subSequence(spanStart, nextSpanStart).toString());
							startingX += actualLengthOfPaintedString;
							spanStart = nextSpanStart;

						}

						// then write on the next one with the corresponding typeface
						spanFinish =(spanIndex<spans.length)?iSpanned.getSpanEnd(spans[spanIndex]) : 0;
						// 0 means there are no spans left, so only the trailing plain text
						// remains.
						if (spanFinish!=0){
							final Typeface typefaceToWriteNow = spans[spanIndex++].getTypeface();
							textPaint.setTypeface(typefaceToWriteNow);
							canvas.drawText(iSpanned, spanStart, spanFinish, startingX, posY, textPaint);
							actualLengthOfPaintedString =  textPaint.measureText(iSpanned.subSequence(spanStart, spanFinish).toString());
							startingX += actualLengthOfPaintedString;
							spanStart = spanFinish;
						}
					}

					// The paint is shared by every habitat, so alignment and typeface are restored
					// for the next name and the points line.
					textPaint.setTextAlign(Paint.Align.CENTER);
					textPaint.setTypeface(backupTypeface);
				}
			}
			// Text with no typeface spans is drawn centred on posX in one call.
			if (!isEndDefined) {
				canvas.drawText(text, 0, text.length(), posX, posY, textPaint);
			}
		}

	} // END RenderThread CLASS
}
