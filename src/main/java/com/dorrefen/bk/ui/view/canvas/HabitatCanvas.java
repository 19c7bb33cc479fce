/*
 * Renders a habitat as a pannable, zoomable bitmap with frame animations, drawn on a SurfaceView
 * by a background RenderThread, and maps taps back to building rectangles to report the selected
 * building. Surface callbacks drive the lifecycle: surfaceCreated builds the animation list and a
 * new thread, and surfaceChanged hands over window and bitmap sizes, calls init and starts the
 * thread once. surfaceDestroyed ends the thread and joins it. Gesture callbacks on the UI thread
 * and the drawing loop share the thread's Matrix, so access to it is synchronized on the thread
 * object. Pausing only stops drawing; finishing ends the thread.
 */
package com.dorrefen.bk.ui.view.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.ext.DeviceProfile;
import com.dorrefen.bk.ext.sound.ISoundManager;
import com.dorrefen.bk.model.game.Buildings;
import com.dorrefen.bk.model.habitat.BkFrameAnimation;
import com.dorrefen.bk.model.habitat.BuildingUpgrade;
import com.dorrefen.bk.model.habitat.BuildingUpgrades;
import com.dorrefen.bk.model.habitat.HabitatAnimation;
import com.dorrefen.bk.util.BitmapStore;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.bk.util.animation.BkSnowAnimation;
import com.dorrefen.bk.util.animation.BkSnowHabitatAnimation;
import com.dorrefen.bk.util.animation.BkTranslationAnimation;
import com.dorrefen.bk.util.animation.BkTranslationHabitatAnimation;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HabitatCanvas extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Listens for movements on our activity and redirects them to our custom View.
     */
    private final GestureDetector mGeneralDetector;

    /**
     * Listens for zoom gestures on our activity and redirects them to the custom View.
     */
    private final ScaleGestureDetector mScaleDetector;

    /**
     * The context of the app
     */
    private final BkContext mContext;

    /**
     * Habitat bitmap height in pixels, read once in the constructor and used as the zoomable
     * content size.
     */
    private final int mMaxHeight;

    private final int mMaxWidth;

    /**
     * Bitmap quality for the device profile; together with RETINA_FACTOR it converts between
     * building coordinates and bitmap pixels.
     */
    private final float mQualityFactor;

    /**
     * Number of random animations addAnimations picks on each call.
     */
    private final int mRandomAnimationCount;

    /**
     * Shared with the render thread, which iterates it while holding its monitor; update swaps its
     * contents under the same lock.
     */
    private final List<HabitatAnimation> mAnimationList = new ArrayList<HabitatAnimation>();

    private List<Building> mBuildingList;

    /**
     * Created anew in each surfaceCreated.
     */
    private RenderThread mThread;

    private OnBuildingSelectionListener mListener;

    public interface OnBuildingSelectionListener {
        public void onBuildingSelected(String baseIdentifier);
    }

    public static class Building {
        public String baseIdentifier;

        public List<String> imageNameArray;

        public int height;

        public int width;

        public int x;

        public int y;

        /**
         * Missing keys keep Java defaults: zero sizes and positions, and a null identifier and
         * image list.
         */
        public static Building instantiateFromNSObject(NSObject pObject) {
            Building data = new Building();
            updateFromNSObject(data, pObject);
            return data;
        }

        public static void updateFromNSObject(Building pData, NSObject pObject) {
            // Objects that are not dictionaries leave pData unchanged.
            if (pObject instanceof NSDictionary) {
                NSDictionary dictionary = (NSDictionary) pObject;

                NSObject field = dictionary.get("height");
                if (field != null) {
                    pData.height = BkServerUtils.getIntFrom(field);
                }
                field = dictionary.get("width");
                if (field != null) {
                    pData.width = BkServerUtils.getIntFrom(field);
                }
                field = dictionary.get("x");
                if (field != null) {
                    pData.x = BkServerUtils.getIntFrom(field);
                }
                field = dictionary.get("y");
                if (field != null) {
                    pData.y = BkServerUtils.getIntFrom(field);
                }
                field = dictionary.get("baseIdentifier");
                if (field != null) {
                    pData.baseIdentifier = BkServerUtils.getStringFrom(field);
                }
                field = dictionary.get("imageNameArray");
                if (field != null) {
                    // The value is cast to NSArray, and the list is presized to its count.
                    NSArray array = (NSArray) field;
                    pData.imageNameArray = new ArrayList<String>(array.count());
                    BkServerUtils.fillListOfStringFrom(array, pData.imageNameArray);
                }
            }
        }
    }

    public static class RenderThread extends Thread {

        /**
         * Scale between building coordinates and habitat image coordinates.
         */
        public static final int RETINA_FACTOR = 2;

        /**
         * Extra divisor applied in touch; surfaceChanged sets it to 1.
         */
        public int scaleFactor;

        private final SurfaceHolder holder;

        private final List<Building> buildings;

        private final Bitmap habitatBitmap;

        private final Paint paint;

        private final HabitatCanvas view;

        /**
         * Cleared by onPause to stop drawing while keeping the thread alive; volatile because
         * UI-thread code writes it.
         */
        public volatile boolean running;

        /**
         * Once set, both loops in run exit and the thread ends.
         */
        private volatile boolean finished;

        /**
         * Lowest zoom, at which the bitmap width fills the window; scaleMax stays 1 unless the
         * window is wider than the bitmap.
         */
        private float scaleMin;

        private float scaleMax;

        /**
         * Bitmap-to-screen transform holding only scale and translation; guarded by this thread's
         * monitor.
         */
        private final Matrix matrix;

        private List<HabitatAnimation> animations;

        public int windowHeight;

        public int windowWidth;

        public int maxHeight;

        public int maxWidth;

        public float qualityFactor;

        private final ISoundManager soundManager;

        /**
         * Scratch objects reused by correctMatrix and scale() so nothing is allocated per frame;
         * both are used only while the lock is held.
         */
        private class DrawingData {

            public final float[] matrixMapping;

            public final RectF border;

            public DrawingData() {
                matrixMapping = new float[9];
                border = new RectF();
            }

        }

        private final DrawingData drawingData;

        public RenderThread(SurfaceHolder holder, List<Building> buildings, Bitmap habitatBitmap,
                List<HabitatAnimation> animations, HabitatCanvas view,
                ISoundManager soundManager) {
            running = true;
            finished = false;
            matrix = new Matrix();
            paint = new Paint();

            this.holder = holder;
            this.buildings = buildings;
            this.habitatBitmap = habitatBitmap;
            this.view = view;
            this.animations = animations;
            this.soundManager = soundManager;
            this.drawingData = new DrawingData();
        }

        public void setAnimations(List<HabitatAnimation> animations) {
            this.animations = animations;
        }

        public void setFinished() {
            finished = true;
        }

        /**
         * Example: a 1080x1920 window and a 2160x1600 bitmap give scaleMin 0.5, so the image
         * becomes 1080x800, and dy = 960 - 400 = 560 centres it vertically.
         */
        public synchronized void init() {
            scaleMax = 1.0f;
            scaleMin = (float) windowWidth / maxWidth;

            // if screen is bigger than allowed, snap to maximum size
            if (scaleMin > 1.0f) {
                scaleMax = scaleMin;
            }

            matrix.postScale(scaleMin, scaleMin);

            float dy = windowHeight / 2 - (scaleMin * maxHeight) / 2;

            matrix.postTranslate(0.0f, dy);
        }

        public void onPause() {
            running = false;

            // Each animation is stopped with the sound manager, so its sounds end with the pause.
            for (HabitatAnimation ha : animations) {
                ha.stop(soundManager);
            }
        }

        public synchronized void move(float dx, float dy) {
            // Gesture distances are the previous position minus the current one, so subtracting
            // them moves the content with the finger.
            matrix.postTranslate(-dx, -dy);
        }

        /**
         * Called before each frame. It first clamps zoom to [scaleMin, scaleMax], then maps the
         * bitmap bounds to the screen and shifts so no gap shows at an edge. Example: a mapped
         * left edge of 20 gives dx = -20; with left at -300 and right at 1000 on a 1080-wide
         * window, dx = 80.
         */
        public synchronized void correctMatrix() {
            float currScale = scale();

            if (currScale > scaleMax) {
                matrix.postScale(scaleMax / currScale, scaleMax / currScale);
            } else if (currScale < scaleMin) {
                matrix.postScale(scaleMin / currScale, scaleMin / currScale);
            }

            RectF border = drawingData.border;
            border.top = 0.0f;
            border.left = 0.0f;
            border.right = maxWidth;
            border.bottom = maxHeight;
            matrix.mapRect(border);

            float dx = 0.0f;

            if (border.left > 0.0f) {
                dx = -border.left;
            } else if (windowWidth - border.right > 0.0f) {
                dx = windowWidth - border.right;
            }

            float dy = 0.0f;

            // Top is checked first, so a bitmap shorter than the window settles pinned to the top
            // edge.
            if (border.top > 0.0f) {
                dy = -border.top;
            } else if (windowHeight - border.bottom > 0.0f) {
                dy = windowHeight - border.bottom;
            }

            matrix.postTranslate(dx, dy);
        }

        private float scale() {
            float[] m = drawingData.matrixMapping;
            matrix.getValues(m);
            // Index 0 is the x scale; it serves as the overall zoom because the matrix holds no
            // rotation or skew.
            return m[0];
        }

        /**
         * Runs on the UI thread; only the matrix inversion holds the lock.
         */
        public void touch(float x, float y) {

            float[] dst = {0.0f, 0.0f};
            float[] src = {x, y};

            Matrix invert = new Matrix();
            synchronized (this) {
                matrix.invert(invert);
            }
            // Maps the screen point to bitmap pixels, then divides by 2, qualityFactor and
            // scaleFactor to reach building coordinates. Example: bitmap point (400, 300) with
            // quality 1 and scaleFactor 1 gives (200, 150).
            invert.mapPoints(dst, src);

            List<Building> reversed = buildings;

            Rect rect = new Rect();

            // Searches from last to first, so where rectangles overlap the later building wins;
            // only the first hit is reported.
            for (int i = reversed.size() - 1; i >= 0; i--) {
                Building building = reversed.get(i);

                rect.left = building.x;
                rect.top = building.y;
                rect.right = building.x + building.width;
                rect.bottom = building.y + building.height;

                if (rect.contains((int) (dst[0] / 2 / qualityFactor / scaleFactor),
                        (int) (dst[1] / 2 / qualityFactor / scaleFactor))) {
                    view.onBuildingSelection(building.baseIdentifier);
                    break;
                }
            }
        }

        /**
         * A step that would leave [scaleMin, scaleMax] is dropped whole rather than clamped.
         * Example: at 0.55 with scaleMin 0.5, a 0.9 step to 0.495 is ignored.
         */
        public synchronized void scale(float scale, float pivotX, float pivotY) {
            float newScale = scale() * scale;

            if (newScale > scaleMax || newScale < scaleMin) {
                // do nothing
            } else {
                matrix.postScale(scale, scale, pivotX, pivotY);
            }
        }

        @Override
        public void run() {

            while (!finished) {
                // The inner loop draws frames while running; the outer loop idles in 50 ms sleeps
                // while paused, until finished is set.
                while (running && !finished) {

                    final long start = System.currentTimeMillis();

                    final Canvas canvas = holder.lockCanvas();
                    // Corrects the matrix before reading it, so each drawn frame shows a clamped
                    // view; this also runs when lockCanvas returns null.
                    correctMatrix();

                    if (canvas == null) {
                        BkLog.e(HabitatCanvas.class.getSimpleName(), "canvas is null!");
                        // A null canvas skips the frame and retries at once.
                        continue;
                    }

                    Matrix copy;
                    synchronized (this) {
                        // Draws with a copy so gestures can change the matrix while the frame
                        // renders.
                        copy = new Matrix(matrix);
                    }
                    canvas.setMatrix(copy);

                    if (habitatBitmap != null) {
                        if (!habitatBitmap.isRecycled()) {
                            canvas.drawBitmap(habitatBitmap, 0, 0, paint);
                        }

                        // Read once into a local and locked, so update cannot change the list in
                        // mid-iteration.
                        final List<HabitatAnimation> current = animations;
                        synchronized (current) {
                            for (int i = 0; i < current.size(); ++i) {
                                HabitatAnimation animation = current.get(i);
                                // Animations are given the bitmap size as their drawing area.
                                animation.play(canvas, soundManager,
                                        habitatBitmap.getWidth(), habitatBitmap.getHeight());
                            }
                        }
                    }

                    holder.unlockCanvasAndPost(canvas);

                    // Paces frames to one per 50 ms: a frame that took 12 ms sleeps 38 ms, and a
                    // slower frame does not sleep.
                    int cycleInMs = 50;
                    long renderTime = start + cycleInMs - System.currentTimeMillis();
                    if (renderTime > 0) {
                        try {
                            RenderThread.this.sleep(renderTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public synchronized void applyMatrixToRect(RectF rect) {
            matrix.mapRect(rect);
        }

        public synchronized void applyMatrixToPoint(float[] point) {
            matrix.mapPoints(point);
        }
    }

    public HabitatCanvas(Context context, List<Building> buildingList) {
        super(context);

        // The context must be a BkContext; the cast fails otherwise.
        this.mContext = (BkContext) context;
        this.mBuildingList = buildingList;
        this.mRandomAnimationCount = 1;

        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        setFocusable(true);

        // Content size comes from the habitat bitmap present at construction; the render thread
        // later draws that same bitmap.
        Bitmap wall = mContext.bitmapStore.habitatBitmap;

        this.mMaxHeight = wall.getHeight();
        this.mMaxWidth = wall.getWidth();
        this.mQualityFactor = BitmapStore.getBitmapQuality(mContext.deviceProfile);

        mGeneralDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
                        mThread.move(distanceX, distanceY);
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                            float velocityY) {
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Single taps confirmed as not part of a double tap select buildings.
                        mThread.touch(e.getX(), e.getY());
                        return true;
                    }
                });

        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float s = detector.getScaleFactor();
                        float px = detector.getFocusX();
                        float py = detector.getFocusY();
                        mThread.scale(s, px, py);
                        return true;
                    }
                });

        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see every event; only the general detector's result is returned.
                mScaleDetector.onTouchEvent(event);
                return mGeneralDetector.onTouchEvent(event);
            }
        });
    }

    public void setOnBuildingSelectionListener(OnBuildingSelectionListener listener) {
        mListener = listener;
    }

    public void onBuildingSelection(String buildingBaseIdentifier) {
        // Requires setOnBuildingSelectionListener to have been called first; runs on the thread
        // that called touch.
        mListener.onBuildingSelected(buildingBaseIdentifier);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the gesture stream coming when the touch listener above returns
        // false.
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // Window size comes from the surface; bitmap size, quality and scaleFactor are copied into
        // the thread before init uses them.
        mThread.windowWidth = width;
        mThread.windowHeight = height;

        mThread.maxHeight = mMaxHeight;
        mThread.maxWidth = mMaxWidth;
        mThread.qualityFactor = mQualityFactor;
        mThread.scaleFactor = 1;

        mThread.init();

        // The thread starts only on the first change; later changes just run init again.
        if (mThread.getState() == Thread.State.NEW) {
            mThread.start();
        }
    }

    public void update() {

        if (mThread != null) {

            final boolean wasRunning = mThread.running;

            // Reloads the habitat images for mBuildingList before the new animations are built.
            mContext.bitmapStore.loadHabitatImages(mBuildingList, 2);

            // Builds the animations in a separate list first, so the render thread, which locks
            // mAnimationList, never sees a half-built set.
            List<HabitatAnimation> newAnimations = new ArrayList<HabitatAnimation>();
            addAnimations(newAnimations);

            synchronized (mAnimationList) {
                mAnimationList.clear();
                mAnimationList.addAll(newAnimations);
            }

            mThread.setAnimations(mAnimationList);

            if (wasRunning) {
                mThread.running = true;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Each new surface rebuilds the animation list and gets a new render thread;
        // surfaceDestroyed has already joined the old one.
        mAnimationList.clear();
        addAnimations(mAnimationList);

        mThread = new RenderThread(holder, mBuildingList, mContext.bitmapStore.habitatBitmap,
                mAnimationList, this, mContext.getSoundManager());
    }

    /**
     * Linear search that returns the first building with an equal baseIdentifier, or null when
     * none matches or there is no list.
     */
    public Building getBuildingForBaseIdentifier(String baseIdentifier) {

        if (mBuildingList != null) {
            for (Building building : mBuildingList) {
                if (building.baseIdentifier.compareTo(baseIdentifier) == 0) {
                    return building;
                }
            }
        }

        return null;
    }

    /**
     * Measures the building rectangle in screen space before the zoom-out; scale may drop that
     * zoom step when it would go below scaleMin.
     */
    public void makeSureBuildingIsVisible(Building building, Rect pVisibleRect) {
        if (mThread != null) {
            Rect buildingRect = getRectForBuilding(building);

            // zoom out slightly

            mThread.scale(.9f, mThread.windowWidth / 2, mThread.windowHeight / 2);

            // make sure the building is positioned in the center of the visible rect

            float centerVisibleY = pVisibleRect.top + (pVisibleRect.bottom - pVisibleRect.top) / 2;
            float centerBuildingY = buildingRect.top + (buildingRect.bottom - buildingRect.top) / 2;

            // move subtracts its arguments, so a positive difference shifts content up. Example: a
            // building centre of 900 and a visible centre of 600 give move(0, 300), lifting the
            // building 300 pixels.
            mThread.move(0, centerBuildingY - centerVisibleY);
        }
    }

    public Rect getRectForBuilding(Building building) {
        // Building coordinates scaled by RETINA_FACTOR and quality reach bitmap space, then the
        // matrix gives screen space. Before the thread exists the result stays in bitmap space.
        float left = building.x * RenderThread.RETINA_FACTOR * mQualityFactor;
        float top = building.y * RenderThread.RETINA_FACTOR * mQualityFactor;
        float right = (building.x + building.width) * RenderThread.RETINA_FACTOR * mQualityFactor;
        float bottom = (building.y + building.height) * RenderThread.RETINA_FACTOR * mQualityFactor;

        RectF rectF = new RectF(left, top, right, bottom);

        if (mThread != null) {
            mThread.applyMatrixToRect(rectF);
        }

        // Example: x 100, width 50 and quality 1.5 give left 300 and right 450 before the matrix;
        // the int cast truncates the mapped edges.
        return new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }

    private void addAnimations(List<HabitatAnimation> animations) {

        // Animations load only when the memory spec is not below NORMAL; otherwise the list is
        // left as passed in.
        if (!mContext.deviceProfile.isMemorySpecBelow(DeviceProfile.MemorySpec.NORMAL)) {
            try {
                List<BkFrameAnimation> bkAnimations = new ArrayList<BkFrameAnimation>();
                // Order: all permanent animations, then at most one event animation for the first
                // queued upgrade, then the random ones.
                bkAnimations.addAll(mContext.animationsPermanent);

                // add building upgrades animations if possible
                BuildingUpgrades bUpgrades = mContext.session.getSelectedHabitat().getUpgrades();
                Buildings buildings = mContext.session.model.buildings;
                if (bUpgrades.size() > 0 && mContext.animationsEvents != null
                        && !mContext.animationsEvents.isEmpty()) {
                    BuildingUpgrade upgrade = bUpgrades.get(0);
                    String buildingName = buildings.findById(upgrade.getBuildingTargetId())
                            .baseIdentifier();
                    BkFrameAnimation frameAnimation = mContext.animationsEvents.get(buildingName);
                    if (frameAnimation != null) {
                        bkAnimations.add(frameAnimation);
                    }
                }

                // load {random count} animations from the random array
                Collections.shuffle(mContext.animationsRandom);
                // Shuffles the shared random list in place, then takes the first
                // mRandomAnimationCount entries; subList needs at least that many.
                bkAnimations.addAll(mContext.animationsRandom.subList(0, mRandomAnimationCount));

                for (BkFrameAnimation bkAnimation : bkAnimations) {
                    HabitatAnimation anim;
                    // Wraps each frame animation by its runtime type; snow and translation
                    // animations have their own habitat versions.
                    if (bkAnimation instanceof BkSnowAnimation) {
                        anim = new BkSnowHabitatAnimation(mContext,
                                (BkSnowAnimation) bkAnimation, mQualityFactor);
                    } else if (bkAnimation instanceof BkTranslationAnimation) {
                        anim = new BkTranslationHabitatAnimation(mContext,
                                (BkTranslationAnimation) bkAnimation,
                                mQualityFactor);
                    } else {
                        anim = new HabitatAnimation(mContext, bkAnimation, mQualityFactor);
                    }
                    animations.add(anim);
                }

            } catch (OutOfMemoryError e) {
                BkLog.e(HabitatCanvas.class.getName(), "Out of memory loading animations",
                        e);

                // On running out of memory, the profile drops one level when possible, so a later
                // call may skip animations entirely, and the partly filled list is emptied.
                DeviceProfile.MemorySpec memoryProfile = mContext.deviceProfile.getNextLowerMemoryLevel();
                if (memoryProfile != null) {
                    mContext.deviceProfile.overrideMemorySpec(memoryProfile);
                }
                animations.clear();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // finished ends both loops in run within about one 50 ms cycle; join then waits so the
        // thread stops using the surface before this callback returns.
        mThread.setFinished();
        // wait for the render thread to end before continuing
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public void onPause() {
        if (mThread != null) {
            // Only stops drawing and animation sound; the thread stays alive for onResume.
            mThread.onPause();
        }
    }

    public void onDestroy() {
        if (mThread != null) {
            // Ends the thread without waiting for it.
            mThread.setFinished();
        }
    }

    public void onResume() {
        if (mThread != null) {
            // Resumes drawing when a thread exists.
            mThread.running = true;
        }
    }
}
