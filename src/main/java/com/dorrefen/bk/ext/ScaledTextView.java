/*
 * Shrinks single-line, end-ellipsized text so it fits the view's width, and refits whenever the
 * view is measured, resized or its text changes. Each refit binary-searches a pixel size between 9
 * and the first text size seen. It also pins the view's height to the line height of that first
 * size, so the view stays the same height as the text shrinks.
 */
package com.dorrefen.bk.ext;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.dorrefen.bk.ui.view.basic.BkTextView;

public class ScaledTextView extends BkTextView {

    private final Paint mTestPaint = new Paint();
    private static final float THRESHOLD = 0.5f;

    public ScaledTextView(Context context) {
        this(context, null);
    }

    public ScaledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Both start at -1 and are filled on the first refit that has a non-zero text size; each later
     * search starts from this first size, so text can grow back after shrinking.
     */
    private float originalSize = -1, originalHeight = -1;

    private void refit() {
        if (getTextSize() == 0 || getText() == null || mTestPaint == null) {
            return;
        }

        if (originalSize == -1) {
            originalSize = getTextSize();
            originalHeight = getPaint().getFontMetrics().bottom
                    - getPaint().getFontMetrics().top;
        }

        // Before layout getWidth() is 0, so this goes negative, every tested size counts as too
        // big and the size falls to 9 until a refit runs with the real width.
        int targetWidth = getWidth() - getCompoundPaddingLeft()
                - getCompoundPaddingRight();

        float hi = originalSize;
        float lo = 9;
        float testSize = 0;

        mTestPaint.set(getPaint());

        // binary search for the largest text size that fits the available width
        while (hi - lo > THRESHOLD) {
            testSize = (hi + lo) / 2.f;

            mTestPaint.setTextSize(testSize);
            if (mTestPaint.measureText(getText().toString()) >= targetWidth) {
                hi = testSize; // too big
            } else {
                lo = testSize; // too small
            }
        }

        // lo is the largest tested size whose width stayed under the target, or 9 if none did;
        // e.g. from 40 the tests run 24.5, then 32.25 or 16.75, until hi and lo are within 0.5.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);

        // keep the height of the original text size
        setHeight((int)Math.ceil(originalHeight) + getCompoundPaddingBottom()
                + getCompoundPaddingTop());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        refit();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
            int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refit();
    }
}
