/*
 * Fixed set of drawable states, each carrying an integer code from 0 to 6 read through getValue.
 */
package com.dorrefen.bk.util;

public enum DrawableStates {
    STATE_NORMAL(0), STATE_SPEEDEDUP(1), STATE_FINISHED(2), STATE_NOT_STARTED_YET(3), STATE_SELECTED(
            4), STATE_UNSELECTED(5), STATE_NOT_SELECTABLE(6);
    
    private int value;
    
    private DrawableStates(int type) {
        value = type;
    }
    
    public int getValue() {
        return value;
    }
    
}
