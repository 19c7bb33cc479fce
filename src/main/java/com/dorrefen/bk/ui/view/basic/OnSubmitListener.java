package com.dorrefen.bk.ui.view.basic;

/**
 * custom listener to fire/report all types of events of the view.
 * 
 */
public interface OnSubmitListener {
    /**
     * Carries no payload; each implementation decides what the event means.
     */
    public abstract void onFireEvent();
}
