package com.dorrefen.bk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrefen.bk.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Class with custom layout to be used as a highlighted layout root.
 */
public class LayoutHighlighter extends FrameLayout {
    /** Paint to use with a black color. */
    private final Paint mBlackPaint;
    /** Paint to use with a clear color. */
    private transient final Paint mReverseBlackPaint;
    /** Paint to use with a semi transparent black color. */
    private final Paint mSemiTransparentPaint;
    /** Rectangle to be used in view for temporal purposes. */
    private transient final Rect mTemporalRect;
    /** Rectangle to be used for drawing. */
    private transient final Rect mDrawingRect;
    /** Rectangle with the bounds to which the highlighter should focus on. */
    private Rect mHighlightingRect;
    /** Flag for setting to draw a circle around the {@link #mHighlightingRect}. */
    private boolean mShouldDrawCircle;

    /** Reference for the circle drawing used to do long calculations only one time. */
    private transient SoftReference<Bitmap> mCircleReference;
    /** Flag for setting to remove the circle bitmap reference on the next drawing call. */
    private transient boolean mShouldRemoveCircleReference;

    /** List of secondary rectangles to highlight. */
    private List<Rect> mSecondaryRectList;
    /** Reference for the secondary rect list drawing used to do long calculations only one time. */
    private transient SoftReference<Bitmap> mSecondaryRectBitmapReference;
    /** Flag for setting to remove the secondary rect bitmap reference on the next drawing call. */
    private transient boolean mShouldRemoveSecondaryRectBitmapReference;

    /** Offset in pixels that takes account of the status bar. */
    private transient int mStatusBarOffset;

    /**
     * Constructor to be used when creating an object in a code.
     *
     * @param context Activity context in which the view is created.
     */
    public LayoutHighlighter(Context context) {
        // The final paints and rects must exist before initialize configures them; the
        // three-argument constructor repeats the same steps.
        super(context);
        mSemiTransparentPaint = new Paint();
        mBlackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mReverseBlackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTemporalRect = new Rect();
        mDrawingRect = new Rect();
        initialize(context);
    }

    /**
     * Constructor to be used when creating an object in a xml layout.
     *
     * @param context Context in which the view is created.
     * @param attrs   Attributes of the view.
     */
    public LayoutHighlighter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor to be used when creating an object in a xml layout.
     *
     * @param context  Context in which the view is created.
     * @param attrs    Attributes of the view.
     * @param defStyle Default style of the widget.
     */
    public LayoutHighlighter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSemiTransparentPaint = new Paint();
        mBlackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mReverseBlackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTemporalRect = new Rect();
        mDrawingRect = new Rect();
        initialize(context);
    }

    /**
     * Assigns a rectangle to be highlighted and requests re-draw if the old rectangle is not
     * equal to the new one.
     *
     * @param highlightingRect Rectangle which position and bounds will be highlighted.
     */
    public void setHighlightingRect(Rect highlightingRect) {
        // An unchanged rect skips all work. Any change discards the secondary list, whose first
        // entry was the old main rect, and flags both cached bitmaps to be dropped on the next
        // draw. The given instance is stored, not copied.
        if (!isRectEqual(mHighlightingRect, highlightingRect)) {
            mSecondaryRectList = null;
            mShouldRemoveCircleReference = true;
            mShouldRemoveSecondaryRectBitmapReference = true;
            mHighlightingRect = highlightingRect;
            postInvalidate();
        }
    }

    /**
     * Forcefully sets a rectangle to be highlighted as well as sets the given view location and bounds.
     *
     * @param view View to highlight by this highlighter.
     * @return Highlighting rectangle that is used.
     */
    public Rect setViewToHighlight(View view) {
        int[] drawingLocation = new int[2];
        view.getLocationOnScreen(drawingLocation);
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        // Subtracting the offset converts the screen position to this layout's vertical
        // coordinates; the horizontal position is used as is.
        int elementTop = drawingLocation[1] - this.mStatusBarOffset;
        Rect highlightingRect = new Rect(drawingLocation[0], elementTop, drawingLocation[0] + viewWidth, elementTop + viewHeight);
        this.setHighlightingRect(highlightingRect);
        return highlightingRect;
    }

    /**
     * Sets other views to highlight along with the main one.
     *
     * @param viewList List of the views that should also be highlighted.
     */
    public void setSecondaryViewsToHighlight(List<View> viewList) {
        // A null list leaves this null, which turns secondary highlighting off.
        List<Rect> secondaryRectList = null;

        if (viewList != null) {
            // One extra slot for the main rect at index 0, so it is cleared in the overlay along
            // with the others. An empty list still switches drawing to the overlay bitmap, with
            // only the main rect cleared.
            secondaryRectList = new ArrayList<Rect>(viewList.size() + 1);
            // The main rect goes first, so call setHighlightingRect before this; it discards the
            // secondary list whenever the main rect changes.
            secondaryRectList.add(mHighlightingRect);

            int[] drawingLocation = new int[2];

            for (View view : viewList) {
                view.getLocationOnScreen(drawingLocation);
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();
                int elementTop = drawingLocation[1] - this.mStatusBarOffset;
                Rect highlightingRect = new Rect(drawingLocation[0], elementTop, drawingLocation[0] + viewWidth, elementTop + viewHeight);
                secondaryRectList.add(highlightingRect);
            }
        }

        // Lists of equal size are compared element by element and kept, together with their cached
        // bitmap, when every rect matches. In every other case the list is replaced and the cache
        // dropped.
        if (mSecondaryRectList != null && secondaryRectList != null && mSecondaryRectList.size() == secondaryRectList.size()) {
            boolean didChangeList = false;

            int listSize = mSecondaryRectList.size();

            for (int i = 0; i < listSize && !didChangeList; i++) {
                if (!isRectEqual(mSecondaryRectList.get(i), secondaryRectList.get(i))) {
                    didChangeList = true;
                }
            }

            if (didChangeList) {
                mSecondaryRectList = secondaryRectList;
                mShouldRemoveSecondaryRectBitmapReference = true;
            }
        } else {
            mSecondaryRectList = secondaryRectList;
            mShouldRemoveSecondaryRectBitmapReference = true;
        }

        // A redraw is requested even when nothing changed.
        postInvalidate();
    }

    /**
     * Compares two rectangles taking into account possible null values.
     *
     * @param rect1 First rectangle to compare.
     * @param rect2 Second rectangle to compare.
     * @return True is the rectangles are the same.
     */
    private static boolean isRectEqual(Rect rect1, Rect rect2) {
        // Identity covers two nulls; a single null makes the rects unequal.
        boolean isRectEqual = (rect1 == rect2);

        if (!isRectEqual && rect1 != null && rect2 != null) {
            isRectEqual = rect1.left == rect2.left && rect1.top == rect2.top && rect1.right == rect2.right && rect1.bottom == rect2.bottom;
        }

        return isRectEqual;
    }

    /**
     * Sets the flag to set if a circle needs to be drawn around the the {@link #mHighlightingRect}.
     *
     * @param shouldDrawCircle True if the view should draw a circle around the highlighting rectangle.
     */
    public void setShouldDrawCircle(boolean shouldDrawCircle) {
        boolean wasDrawingCircle = this.mShouldDrawCircle;
        this.mShouldDrawCircle = shouldDrawCircle;
        if (wasDrawingCircle != shouldDrawCircle) {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int measuredHeight = this.getMeasuredHeight();
        int measuredWidth = this.getMeasuredWidth();

        // Setters only raise these flags; the cached bitmaps are released here, during the drawing
        // pass.
        if (mShouldRemoveCircleReference) {
            this.mCircleReference = null;
            this.mShouldRemoveCircleReference = false;
        }

        if (mShouldRemoveSecondaryRectBitmapReference) {
            this.mSecondaryRectBitmapReference = null;
            this.mShouldRemoveSecondaryRectBitmapReference = false;
        }

        if (mHighlightingRect != null) {
            //If there is one or more secondary rectangles to highlight,
            //fill them in a bitmap and draw them
            if (mSecondaryRectList != null) {
                // The overlay bitmap replaces the band drawing below, so the circle option has no
                // effect while a secondary list is set.
                drawReverseFillingRectList(canvas, mSecondaryRectList, measuredHeight, measuredWidth);
            } else {
                //Rectangle that will be used for highlighting
                mDrawingRect.set(mHighlightingRect);

                // Set the position and size of the view being highlighted
                // as a circle if needed.
                if (this.mShouldDrawCircle) {
                    final int ovalSize;
                    final int left;
                    final int top;

                    // Grows the rect into a square of its longer side, centred on the shorter
                    // axis. For example, a 100x40 rect at (10, 50) becomes (10, 20, 110, 120).
                    if (this.mDrawingRect.width() < this.mDrawingRect.height()) {
                        ovalSize = this.mDrawingRect.height();
                        top = this.mDrawingRect.top;
                        left = this.mDrawingRect.left - (this.mDrawingRect.height() - this.mDrawingRect.width()) / 2;
                    } else {
                        ovalSize = this.mDrawingRect.width();
                        top = this.mDrawingRect.top - (this.mDrawingRect.width() - this.mDrawingRect.height()) / 2;
                        left = this.mDrawingRect.left;
                    }

                    this.mDrawingRect.set(left, top, left + ovalSize, top + ovalSize);
                }

                // Draw four half-transparent rects around the view
                // we are highlighting.
                if (this.mDrawingRect.top > 0) {
                    canvas.drawRect(
                            0, 0,
                            measuredWidth, this.mDrawingRect.top,
                            this.mSemiTransparentPaint);
                }
                if (this.mDrawingRect.left > 0) {
                    canvas.drawRect(
                            0, this.mDrawingRect.top,
                            this.mDrawingRect.left, this.mDrawingRect.bottom,
                            this.mSemiTransparentPaint);
                }
                if (this.mDrawingRect.right < measuredWidth) {
                    canvas.drawRect(
                            this.mDrawingRect.right, this.mDrawingRect.top,
                            measuredWidth, this.mDrawingRect.bottom,
                            this.mSemiTransparentPaint);
                }
                if (this.mDrawingRect.bottom < measuredHeight) {
                    canvas.drawRect(
                            0, this.mDrawingRect.bottom,
                            measuredWidth, measuredHeight,
                            this.mSemiTransparentPaint);
                }

                // The bands leave the whole square undimmed; the overlay then dims its corners
                // outside the circle.
                if (this.mShouldDrawCircle) {
                    drawReverseFillingOval(canvas, this.mDrawingRect);
                }
            }
        } else {
            // With nothing to highlight, the whole layout is dimmed.
            canvas.drawRect(0,
                    0, measuredWidth, measuredHeight, this.mSemiTransparentPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The offset is this layout's top edge on screen. It is read after every measure and is
        // zero until the first one.
        int previousOffset = mStatusBarOffset;

        // Retrieve the status bar offset.
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        mStatusBarOffset = location[1];

        // If we need to change the position of the rectangle
        // due to the offset then reassign the offset and invalidate.
        if (previousOffset != mStatusBarOffset && this.mHighlightingRect != null) {
            this.mTemporalRect.set(
                    this.mHighlightingRect.left,
                    this.mHighlightingRect.top + previousOffset - mStatusBarOffset,
                    this.mHighlightingRect.right,
                    this.mHighlightingRect.bottom + previousOffset - mStatusBarOffset);
            this.setHighlightingRect(new Rect(this.mTemporalRect));
        }
    }

    /**
     * Draws a circled fill with half transparency (like the rest of the view)
     * on top of a view being highlighted.
     * To do that, a little bitmap with the dimensions of the highlighting rectangle is filled
     * with the {@link #mSemiTransparentPaint} on the whole canvas and then the largest possible
     * circle ({@link #mReverseBlackPaint}) in it.
     * The result bitmap is drawn on the different canvas using the {@link #mBlackPaint}.
     * This is done so then bitmap is reused and so main objects responsible for the drawing
     * aren't created and destroyed each time.
     *
     * @param highlightingCanvas Canvas on which the secondary views will be drawn.
     * @param highlightingRect   Rectangle to highlight.
     */
    private void drawReverseFillingOval(Canvas highlightingCanvas, Rect highlightingRect) {
        Bitmap scaledBitmap = null;

        // The cached bitmap always matches the rect it was built for, because any change to the
        // main rect drops it first. A rect with zero width or height draws nothing, since no
        // bitmap is created for it.
        if (mCircleReference == null || mCircleReference.get() == null) {
            if (highlightingRect.width() > 0 && highlightingRect.height() > 0) {
                Bitmap drawingBitmap = Bitmap.createBitmap(highlightingRect.width(), highlightingRect.height(), Bitmap.Config.ARGB_8888);
                mCircleReference = new SoftReference<Bitmap>(drawingBitmap);
                Canvas bitmapCanvas = new Canvas(drawingBitmap);
                // A semi-transparent fill, then a CLEAR oval punches a fully transparent hole,
                // leaving only the corners dimmed.
                bitmapCanvas.drawRect(0, 0, highlightingRect.width(), highlightingRect.height(), mSemiTransparentPaint);
                RectF boundsRectF = new RectF(0, 0, highlightingRect.width(), highlightingRect.height());
                bitmapCanvas.drawOval(boundsRectF, mReverseBlackPaint);
                scaledBitmap = drawingBitmap;
            }
        } else {
            scaledBitmap = mCircleReference.get();
        }

        if (scaledBitmap != null) {
            // The bitmap is composited with the default source-over mode, so its cleared pixels
            // leave the highlighted view visible.
            highlightingCanvas.drawBitmap(scaledBitmap, highlightingRect.left, highlightingRect.top, mBlackPaint);
        }
    }

    /**
     * Fills a rectangle via a width and height of this layout to highlight and removes secondary
     * ones drawing an overlaying bitmap and drawing transparent rectangles into it and then
     * drawing the bitmap using a black paint. It is needed to make sure that all the secondary
     * rectangles that overlay could be successfully removed without re-drawing.
     *
     * @param highlightingCanvas   Canvas on which the secondary views will be drawn.
     * @param highlightingRectList Rectangles to highlight.
     * @param measuredHeight       Height of the layout.
     * @param measuredWidth        Width of the layout.
     */
    private void drawReverseFillingRectList(
            Canvas highlightingCanvas,
            List<Rect> highlightingRectList, int measuredHeight, int measuredWidth) {

        Bitmap scaledBitmap = null;
        if (mSecondaryRectBitmapReference != null && mSecondaryRectBitmapReference.get() != null) {
            scaledBitmap = mSecondaryRectBitmapReference.get();
        } else {
            // Clearing every rect in one full-size bitmap means overlapping rects are neither
            // dimmed twice nor left partly dimmed. This needs a non-zero measured size, because
            // createBitmap rejects zero dimensions.
            Bitmap drawingBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
            mSecondaryRectBitmapReference = new SoftReference<Bitmap>(drawingBitmap);
            Canvas bitmapCanvas = new Canvas(drawingBitmap);
            bitmapCanvas.drawRect(0, 0, measuredWidth, measuredHeight, mSemiTransparentPaint);

            for (Rect highlightingRect : highlightingRectList) {
                bitmapCanvas.drawRect(highlightingRect, mReverseBlackPaint);
            }

            scaledBitmap = drawingBitmap;
        }

        highlightingCanvas.drawBitmap(scaledBitmap, 0, 0, mBlackPaint);
    }

    /**
     * Acts the same as a constructor and should be called from constructor.
     */
    private void initialize(Context context) {
        // ViewGroups skip onDraw by default; without this, nothing would be dimmed.
        this.setWillNotDraw(false);

        this.mSemiTransparentPaint.setColor(context.getResources().getColor(R.color.black_half_transparent));

        this.mBlackPaint.setColor(Color.BLACK);

        // CLEAR sets the covered pixels to fully transparent, whatever the colour.
        this.mReverseBlackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.mReverseBlackPaint.setColor(Color.BLACK);

        mShouldDrawCircle = false;
        mShouldRemoveCircleReference = false;
        mShouldRemoveSecondaryRectBitmapReference = false;
    }
}
