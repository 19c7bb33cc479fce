package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrefen.bk.BkContext;

public class SwitchView extends LinearLayout implements View.OnClickListener {

    public interface OnSwitchListener {
        /** called just when tab is switched */
        public void onSwitch(View tabView);
    }

    private OnSwitchListener listener;
    /**
     * Zero width with weight 1 makes all buttons share the row width equally.
     */
    private LinearLayout.LayoutParams mButtonLayoutParams = new LinearLayout.LayoutParams(0,
            LayoutParams.WRAP_CONTENT);

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mButtonLayoutParams.weight = 1;
    }

    public Button addButton(BkContext pContext, CharSequence pText) {
        Button newButton = new Button(pContext);
        newButton.setText(pText);

        newButton.setLayoutParams(mButtonLayoutParams);
        newButton.setEllipsize(TextUtils.TruncateAt.END);
        // addView(View) does not pass through the two-argument override below, so the click
        // listener is set here.
        addView(newButton);

        newButton.setOnClickListener(this);

        return newButton;
    }

    /**
     * Registers this container as click listener of every added view.
     * 
     * @see android.view.ViewGroup#addView(android.view.View,
     *      android.view.ViewGroup.LayoutParams)
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        // Also covers children inflated from XML, which are added through this overload.
        child.setOnClickListener(this);
    }

    /**
     * Sets a listener for tab switch event
     * 
     * @param listener
     */
    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    public void select(int viewId) {
        this.onClick(findViewById(viewId));
    }

    /**
     * Tab click event handler. Selects only the clicked view and notifies the listener.
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Clearing every child first keeps at most one view selected. A listener must be set
        // before the first click or select call.
        for (int i = 0; i < getChildCount(); i += 1) {
            getChildAt(i).setSelected(false);
        }
        view.setSelected(true);
        listener.onSwitch(view);
    }
}
