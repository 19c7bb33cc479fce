/*
 * A frame that inflates a one-text layout into itself and sends text and gravity calls to that
 * inner text view, used as a category label.
 */
package com.dorrefen.bk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;

public class SectionCategoryView extends FrameLayout {

    private final TextView mText;

    public SectionCategoryView(Context context) {
        this(context, null);
    }

    public SectionCategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionCategoryView(Context pContext, AttributeSet pAttr, int pDefaultStyle) {
        super(pContext, pAttr, pDefaultStyle);
        LayoutInflater inflater = LayoutInflater.from(pContext);
        // With attachToRoot true the layout becomes this frame's child, so the text lookup finds
        // it under the returned root.
        View root = inflater.inflate(R.layout.section_cell_category_view, this, true);
        mText = (TextView) root.findViewById(R.id.text);
    }

    public void setText(int pResId) {
        mText.setText(pResId);
    }

    public void setText(CharSequence pText) {
        mText.setText(pText);
    }

    /**
     * Sets the gravity of the inner text view and leaves the frame's own layout unchanged.
     */
    public void setGravity(int pGravity) {
        mText.setGravity(pGravity);
    }
}
