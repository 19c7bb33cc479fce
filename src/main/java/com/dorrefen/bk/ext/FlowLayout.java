/*
 * Both passes walk the visible children in order with the same wrapping rule, so the size
 * onMeasure reports matches where onLayout puts them. onLayout places children from the sizes
 * onMeasure stored on them, and no spacing is added between children.
 */
package com.dorrefen.bk.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to the next line when a child no longer fits the
 * width. GONE children take no space.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, no line ever wraps and all children sit on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int lineLimit = maxWidth - getPaddingLeft() - getPaddingRight();

        int x = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild takes this view's padding off the parent spec before the child is
            // measured.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // A child starts a new line only when the current line already holds something, so a
            // child wider than lineLimit gets a line of its own. Example: lineLimit 100 and widths
            // 60 then 50: 60 + 50 > 100, so the 50 starts line two.
            if (x > 0 && x + childWidth > lineLimit) {
                usedHeight += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            usedWidth = Math.max(usedWidth, x);
        }
        // The last line is never closed inside the loop, so its height is added here.
        usedHeight += lineHeight;

        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = usedHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Here x counts from the left padding, so the limit is the right inner edge, the same
        // bound as onMeasure's lineLimit.
        int lineLimit = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            if (x > getPaddingLeft() && x + childWidth > lineLimit) {
                y += lineHeight;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
