/*
 * Decodes and holds bitmaps for two views: world-map castle images keyed by ground and level plus
 * a day or night set of ground tiles, and one habitat image composed by drawing a list of building
 * images onto a base image. Every public load entry point catches OutOfMemoryError, moves the
 * device profile one memory level down and retries recursively, rethrowing once no lower level
 * exists. Below the normal memory level images are decoded subsampled, and drawScaledBitmap scales
 * them back up on the canvas. The clear methods null or replace each field before recycling the
 * old bitmaps.
 */
package com.dorrefen.bk.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.util.SparseArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.DeviceProfile;
import com.dorrefen.bk.ext.DeviceProfile.MemorySpec;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.game.Buildings;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.ui.view.canvas.HabitatCanvas.Building;

import java.util.List;
import java.util.Locale;

public class BitmapStore {

	/**
	 * These constants are divisors, not levels: getScaleFactor returns one of them and
	 * getBitmapQuality returns its reciprocal, so QUALITY_CRITICAL gives 4 and 0.25.
	 */
	private static final int QUALITY_HIGH = 1;
	public static final int QUALITY_LOW = 2;
	public static final int QUALITY_CRITICAL = 4;
	public static final int QUALITY_NONE = 8;

	private final BkContext context;

	public Bitmap[] groundImagesDay;
	public Bitmap[] groundImagesNight;
	/**
	 * Set once from the length of the day name array and kept even while the bitmap arrays are
	 * null or hold the night set.
	 */
	public final int groundImagesLength;

	/**
	 * Key is ground * 1000 + level, plus 100 for NPC castles and plus 10 for night images; for
	 * example a night NPC castle on ground 2 at level 3 is stored under 2113.
	 */
	private SparseArray<Bitmap> mapHabitatImageList;

	/**
	 * Allocated on the first habitat load at the base image's size and then reused, so later loads
	 * draw over the previous contents.
	 */
	public Bitmap habitatBitmap;

	public BitmapStore(BkContext context) {
		this.context = context;
		this.groundImagesLength = context.getResources().getStringArray(R.array.groundImagesDay).length;
		this.mapHabitatImageList = new SparseArray<Bitmap>();
	}

	public void clear() {
		clearMapBitmap();
		clearHabitatBitmap();
	}

	public void clearHabitatBitmap() {
		BkLog.v(BitmapStore.class.getName(), "clear HabitatBitmaps");

		// The field is cleared before the old bitmap is recycled, so the field never points at a
		// recycled bitmap.
		final Bitmap tempHabitatBitmap = habitatBitmap;
		habitatBitmap = null;

		if (tempHabitatBitmap != null) {
			if (!tempHabitatBitmap.isRecycled()) {
				tempHabitatBitmap.recycle();
			}
		}
	}

	public void clearMapBitmap() {
		BkLog.v(BitmapStore.class.getName(), "clear MapBitmaps");

		Bitmap[] tempBitmap = groundImagesDay;
		groundImagesDay = null;
		if (tempBitmap != null) {
			for (Bitmap b : tempBitmap) {
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
		}

		tempBitmap = groundImagesNight;
		groundImagesNight = null;
		if (tempBitmap != null) {
			for (Bitmap b : tempBitmap) {
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
		}

		final SparseArray<Bitmap> tempHabitatImageList = mapHabitatImageList;
		// A fresh empty array replaces the field before recycling, so getMapHabitatImageList
		// returns an empty array from here on rather than recycled entries.
		mapHabitatImageList = new SparseArray<Bitmap>();
		for (int i = 0; i < tempHabitatImageList.size(); i++) {
			Bitmap b = tempHabitatImageList.valueAt(i);
			if ((b != null) && (!b.isRecycled())) {
				tempHabitatImageList.valueAt(i).recycle();
			}
		}
	}

	public void loadMapImages(boolean isNight) {
		try {
			loadMapImagesOrFail(isNight);
		} catch (OutOfMemoryError e) {
			// Each failure lowers the memory spec one step and recurses; decoding then uses a
			// smaller sample, and recursion ends when getNextLowerMemoryLevel returns null and the
			// error is rethrown.
			final MemorySpec memoryProfile = context.deviceProfile.getNextLowerMemoryLevel();
			if (memoryProfile == null) {
				throw e;
			}
			context.deviceProfile.overrideMemorySpec(memoryProfile);
			loadMapImages(isNight);
		}
	}

	private void loadMapImagesOrFail(boolean isNight) throws OutOfMemoryError {
		// Releases any previously loaded map set before decoding the new one, so old and new
		// bitmaps are not held together.
		clearMapBitmap();
		final Resources res = context.getResources();
		final String packageName = context.getPackageName();
		final int[] level2pointsNpc = res.getIntArray(R.array.level2pointsNpc);
		final int[] level2pointsPlayer = res.getIntArray(R.array.level2pointsPlayer);
		final int[] ground2castle = res.getIntArray(R.array.castle2GroundMap);
		Bitmap bitmap;
		int id;
		int index;
		String imageNamePlayerDay;
		String imageNameNpcDay;
		String imageNamePlayerNight;
		String imageNameNpcNight;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// For each ground, one image per player level and one per NPC level is loaded; for example
		// castle number 3, night, player level 2 resolves the drawable named castle3n_p_2 and
		// stores it under ground * 1000 + 12.
		for (int ground = 0; ground < ground2castle.length; ground++) {
			for (int lev = 0; lev < level2pointsPlayer.length; lev++) {
				if (isNight) {
					imageNamePlayerNight = String.format(Locale.ENGLISH, "castle%d%s_%s_%d", ground2castle[ground], "n",
							"p", lev);
					id = res.getIdentifier(imageNamePlayerNight, "drawable", packageName);
					index = ground * 1000 + lev + 10;
				} else {
					imageNamePlayerDay = String.format(Locale.ENGLISH, "castle%d%s_%s_%d", ground2castle[ground], "", "p",
							lev);
					id = res.getIdentifier(imageNamePlayerDay, "drawable", packageName);
					index = ground * 1000 + lev;
				}
				bitmap = getBitmapOrFail(context, id);
				mapHabitatImageList.put(index, bitmap);
			}
			for (int lev = 0; lev < level2pointsNpc.length; lev++) {
				if (isNight) {
					imageNameNpcNight = String.format(Locale.ENGLISH, "castle%d%s_%s_%d", ground2castle[ground], "n", "n",
							lev);
					id = res.getIdentifier(imageNameNpcNight, "drawable", packageName);
					index = ground * 1000 + lev + 100 + 10;
				} else {
					imageNameNpcDay = String.format(Locale.ENGLISH, "castle%d%s_%s_%d", ground2castle[ground], "", "n",
							lev);
					id = res.getIdentifier(imageNameNpcDay, "drawable", packageName);
					index = ground * 1000 + lev + 100;
				}
				bitmap = getBitmapOrFail(context, id);
				mapHabitatImageList.put(index, bitmap);
			}
		}

		// Only the set for the requested time of day is kept; the other array is set to null.
		if (isNight) {
			final String[] groundImagesNightStrings = res.getStringArray(R.array.groundImagesNight);
			groundImagesDay = null;
			groundImagesNight = new Bitmap[groundImagesNightStrings.length];

			for (int i = 0; i < groundImagesNightStrings.length; i++) {
				id = res.getIdentifier(groundImagesNightStrings[i], "drawable", packageName);
				bitmap = getBitmapOrFail(context, id);
				groundImagesNight[i] = bitmap;
			}
		} else {
			final String[] groundImagesDayStrings = res.getStringArray(R.array.groundImagesDay);
			groundImagesDay = new Bitmap[groundImagesDayStrings.length];
			groundImagesNight = null;

			for (int i = 0; i < groundImagesDayStrings.length; i++) {
				id = res.getIdentifier(groundImagesDayStrings[i], "drawable", packageName);
				bitmap = getBitmapOrFail(context, id);
				groundImagesDay[i] = bitmap;
			}
		}
	}

	public void loadHabitatImages(List<Building> buildings, int retinaFactor) {
		try {
			loadHabitatImagesOrFail(buildings, retinaFactor);
		} catch (OutOfMemoryError e) {
			final MemorySpec memoryProfile = context.deviceProfile.getNextLowerMemoryLevel();
			if (memoryProfile == null) {
				throw e;
			}
			context.deviceProfile.overrideMemorySpec(memoryProfile);
			loadHabitatImages(buildings, retinaFactor);
		}
	}

	private void loadHabitatImagesOrFail(List<Building> buildings, int retinaFactor) throws OutOfMemoryError {
		// Building coordinates are scaled by retinaFactor and by the same reduction used when
		// decoding, so overlays land in place on a subsampled base; for example x 40, retinaFactor
		// 2 and quality 0.5 draw at 40.
		final float sampleSize = getBitmapQuality(context.deviceProfile);
		final int scaleFactor = QUALITY_HIGH;
		final Session session = context.session;
		// The first building/ground should be the baseImage and is mandatory
		if (buildings.size() > 0) {

			final Building wall = buildings.get(0);
			Bitmap bitmap = loadBitmapFromBuilding(wall, session);

			if (habitatBitmap == null) {
				habitatBitmap = Bitmap.createBitmap(bitmap.getWidth() * scaleFactor, bitmap.getHeight() * scaleFactor, Config.RGB_565);
			}
			final Canvas canvas = new Canvas(habitatBitmap);
			canvas.drawBitmap(bitmap, 0, 0, null);

			// Overlays are drawn in list order, so later buildings cover earlier ones.
			for (int i = 1; i < buildings.size(); i++) {
				final Building building = buildings.get(i);
				bitmap = loadBitmapFromBuilding(building, session);
				if (bitmap != null && !bitmap.isRecycled()) {
					canvas.drawBitmap(bitmap, (building.x * retinaFactor * sampleSize * scaleFactor),
							(building.y * retinaFactor * sampleSize * scaleFactor), null);
					// Each overlay is recycled as soon as it is drawn, so only one overlay is
					// decoded at a time.
					bitmap.recycle();
				}
			}
		}
	}

	private Bitmap loadBitmapFromBuilding(Building building, Session session) throws OutOfMemoryError {
		final GameModel model = session.model;
		final Buildings modelBuildings = model.buildings;
		final String baseIdentifier = building.baseIdentifier;
		final int maxLevel = modelBuildings.getMaxLevel(baseIdentifier);
		final int currentLevel = session.getSelectedHabitat().getBuildings().getCurrentLevel(building.baseIdentifier, model);
		// Spreads the building's levels evenly over its images; with maxLevel 10 and three images
		// the interval is 5, so level 7 picks image 1 and level 10 picks image 2.
		float interval = ((float) maxLevel / (float) (building.imageNameArray.size() - 1));
		int expansionStage = (int) (currentLevel / interval);
		// Image names become drawable names by lowercasing and turning spaces into underscores,
		// e.g. Wood Store becomes wood_store.
		final String imageNameInfo = building.imageNameArray.get(expansionStage).toLowerCase(Locale.ENGLISH).replace(" ", "_");
		int buildingResourceId = context.getResources().getIdentifier(imageNameInfo, "drawable", context.getPackageName());
		return getBitmapOrFail(context, buildingResourceId);
	}

	public static float getBitmapQuality(DeviceProfile deviceProfile) {
		return (float) 1 / (float) getScaleFactor(deviceProfile);
	}

	/**
	 * Thresholds are checked from the lowest upward and the first match wins, so the lowest specs
	 * get the largest divisor; at NORMAL or above the result is 1.
	 */
	public static int getScaleFactor(DeviceProfile deviceProfile) {
		int scaleFactor = QUALITY_HIGH;
		if (deviceProfile.isMemorySpecBelow(MemorySpec.CRITICAL_LOW)) {
			scaleFactor = QUALITY_NONE;
		} else if (deviceProfile.isMemorySpecBelow(MemorySpec.LOW)) {
			scaleFactor = QUALITY_CRITICAL;
		} else if (deviceProfile.isMemorySpecBelow(MemorySpec.NORMAL)) {
			scaleFactor = QUALITY_LOW;
		} 
		return scaleFactor;
	}

	public static Bitmap getBitmap(BkContext context, int resId) {
		Bitmap bitmap;
		try {
			bitmap = getBitmapOrFail(context, resId);
		} catch (OutOfMemoryError e) {
			final MemorySpec memoryProfile = context.deviceProfile.getNextLowerMemoryLevel();
			if (memoryProfile == null) {
				throw e;
			}
			context.deviceProfile.overrideMemorySpec(memoryProfile);
			bitmap = getBitmap(context, resId);
		}
		return bitmap;
	}

	/**
	 * At NORMAL memory or above the resource is decoded at full size; below it, a bounds-only
	 * decode first reads the dimensions so a sample size can be chosen before the real decode.
	 */
	private static Bitmap getBitmapOrFail(BkContext context, int resId) throws OutOfMemoryError {

		final Options options = new Options();
		final DeviceProfile deviceProfile = context.deviceProfile;
		if (deviceProfile.isMemorySpecBelow(MemorySpec.NORMAL)) {

			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), resId, options);

			float sampleSize = getBitmapQuality(deviceProfile);

			int bitmapW = options.outWidth;
			int bitmapH = options.outHeight;

			bitmapW = Math.round(bitmapW * sampleSize);
			bitmapH = Math.round(bitmapH * sampleSize);

			// For example a 400x300 image at quality 0.25 targets 100x75, and
			// calculateInSampleSize returns 4.
			options.inSampleSize = calculateInSampleSize(options, bitmapW, bitmapH);
		}
		// Must be reset because the bounds-only pass above set it, and with it set no pixels would
		// be decoded.
		options.inJustDecodeBounds = false;
		options.inDither = true;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// A 32 KB scratch buffer is allocated for every decode.
		options.inTempStorage = new byte[32 * 1024];
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	/**
	 * Undoes the decode-time reduction by scaling the canvas by the same factor around (x, y), so
	 * a subsampled bitmap covers its full-size area; save and restore are paired only on
	 * low-memory devices.
	 */
	public static void drawScaledBitmap(Canvas canvas, Bitmap b, float x, float y, DeviceProfile deviceProfile) {
		if (b != null && !b.isRecycled()) {
			final boolean isLowMemoryDevice = deviceProfile.isMemorySpecBelow(MemorySpec.NORMAL);
			if (isLowMemoryDevice) {
				final int scaleFactor = BitmapStore.getScaleFactor(deviceProfile);
				canvas.save();
				canvas.scale(scaleFactor, scaleFactor, x, y);
			}

			// Check again right before drawing
			if (!b.isRecycled()) {
				canvas.drawBitmap(b, x, y, null);
			}

			if (isLowMemoryDevice) {
				canvas.restore();
			}
		}
	}

	/**
	 * Uses the shorter side's ratio, rounded, so 300 over 75 gives 4; it returns 1 when the image
	 * already fits within the requested size.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Returns the live array, which clearMapBitmap swaps out; a reference kept across a clear
	 * still holds the recycled bitmaps.
	 */
	public SparseArray<Bitmap> getMapHabitatImageList() {
		return mapHabitatImageList;
	}
}
